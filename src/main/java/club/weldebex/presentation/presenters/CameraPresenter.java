/*
 * Controls a Fotoapparat camera on a view's CameraView: it builds the camera, starts and stops it,
 * switches lenses, captures photos and uploads damage photo files. setupFotoapparat must run while
 * a view is attached before takePhoto, switchCamera, onStart or onStop, since those all use the
 * fotoapparat field it fills. A captured photo goes from Fotoapparat's callback through whenDone
 * onto the main thread and then to view.onPhotoReady. Upload results go to onSuccessDamage or
 * onErrorDamage. The upload subscription is held in the CompositeDisposable disposed in destroy.
 */
package club.weldebex.presentation.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.CameraMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.PhotoDamageEntry;
import club.weldebex.settings.ApplicationSettings;

import com.crashlytics.android.Crashlytics;
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.preview.Frame;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.result.transformer.ResolutionTransformersKt;
import io.fotoapparat.selector.AspectRatioSelectorsKt;
import io.fotoapparat.selector.FlashSelectorsKt;
import io.fotoapparat.selector.FocusModeSelectorsKt;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.selector.PreviewFpsRangeSelectorsKt;
import io.fotoapparat.selector.SelectorsKt;
import io.fotoapparat.selector.SensorSensitivitySelectorsKt;
import io.fotoapparat.view.CameraView;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

import kotlin.jvm.functions.Function1;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CameraPresenter extends MvpBasePresenter<CameraMvpView> {

    private static final Logger log = LoggerFactory.getLogger(CameraPresenter.class);

    /**
     * Together these set the pixel-count threshold for photo resolution, 2048 × 1536 = 3,145,728
     * pixels; only the product is compared, not each side.
     */
    private static final int PHOTO_MAX_WIDTH = 2048;
    private static final int PHOTO_MAX_HEIGHT = 1536;

    private Fotoapparat fotoapparat;
    /**
     * Tracks the lens in use; setupFotoapparat sets it and switchCamera flips it.
     */
    private boolean frontPosition = true;
    private CompositeDisposable disposables;
    private RestService restService;
    /**
     * Runs the delayed camera start, so onStop can cancel a start that is still pending.
     */
    private final Handler startHandler = new Handler(Looper.getMainLooper());

    /**
     * Applied through switchTo, not the builder, which sets only lens, scale type, frame processor
     * and error callback. Focus and flash take the first mode the device supports in the listed
     * order, so auto focus is used when continuous picture focus is unavailable.
     */
    private CameraConfiguration cameraConfiguration = CameraConfiguration.builder()
            .photoResolution(AspectRatioSelectorsKt.standardRatio(
                    new Function1<Iterable<Resolution>, Resolution>() {
                        @Override
                        public Resolution invoke(Iterable<Resolution> resolutions) {
                            return optimalResolution(resolutions);

                        }
                    }
            ))
            .focusMode(SelectorsKt.firstAvailable(
                    FocusModeSelectorsKt.continuousFocusPicture(),
                    FocusModeSelectorsKt.autoFocus(),
                    FocusModeSelectorsKt.fixed(),
                    FocusModeSelectorsKt.macro(),
                    FocusModeSelectorsKt.infinity(),
                    FocusModeSelectorsKt.edof()
            ))
            .flash(SelectorsKt.firstAvailable(
                    FlashSelectorsKt.autoFlash(),
                    FlashSelectorsKt.autoRedEye(),
                    FlashSelectorsKt.torch(),
                    FlashSelectorsKt.off(),
                    FlashSelectorsKt.on()
            ))
            .previewFpsRange(PreviewFpsRangeSelectorsKt.highestFps())
            .sensorSensitivity(SensorSensitivitySelectorsKt.highestSensorSensitivity())
            .frameProcessor(new SampleFrameProcessor())
            .build();

    public CameraPresenter() {
        log.debug("CameraPresenter");

        disposables = new CompositeDisposable();
        restService = new RestService();
    }

    @Override
    public void destroy() {
        log.debug("destroy");
        super.destroy();
        disposables.dispose();
    }

    /*
    * Настройка камеры
    * */
    public void setupFotoapparat(final Context context, final boolean front) {

        log.debug("setupFotoapparat");

        this.frontPosition = front;

        // If no view is attached nothing is built and fotoapparat keeps its previous value, null
        // before the first setup, while frontPosition is still updated.
        ifViewAttached(new ViewAction<CameraMvpView>() {
            @Override
            public void run(@NonNull CameraMvpView view) {

                fotoapparat = createFotoapparat(context, view.getCameraView(), front);

                // switchTo applies cameraConfiguration, so photo resolution, focus, flash, fps
                // range and sensitivity take effect here.
                fotoapparat.switchTo(
                        front ? LensPositionSelectorsKt.front() : LensPositionSelectorsKt.back(), cameraConfiguration
                );
            }
        });
    }

    public void takePhoto() {

        log.debug("takePhoto");

        // The bitmap keeps the photo resolution the configuration chose; the result goes to
        // whenDone, which also handles a null photo.
        fotoapparat
                .takePicture()
                .toBitmap(ResolutionTransformersKt.originalResolution())
                .whenDone(bitmapPhoto -> CameraPresenter.this.whenDone(bitmapPhoto));
    }

    private void whenDone(final BitmapPhoto bitmapPhoto) {

        log.debug("whenDone");

        if (bitmapPhoto != null) {
            // observeOn moves onSuccessPhoto to the main thread, whatever thread delivered the
            // photo.
            Single.just(bitmapPhoto)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BitmapPhoto>() {
                        @Override
                        public void accept(BitmapPhoto bitmapPhoto) throws Exception {
                            CameraPresenter.this.onSuccessPhoto(bitmapPhoto);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            log.error("", e);
                        }
                    });

        } else {
            // A null photo is only logged to Crashlytics and the logger; the view gets no
            // onPhotoReady.
            String message = "whenDone( bitmapPhoto == null )";
            Crashlytics.log(message);
            log.error(message);
        }
    }

    private void onSuccessPhoto(final BitmapPhoto bitmapPhoto) {
        log.debug("onSuscessPhoto");

        ifViewAttached(new ViewAction<CameraMvpView>() {
            @Override
            public void run(@NonNull CameraMvpView view) {
                // The view gets the rotation negated, so 90 degrees arrives as -90.
                view.onPhotoReady(bitmapPhoto.bitmap, -bitmapPhoto.rotationDegrees);
            }
        });
    }

    public void switchCamera() {
        log.debug("switchCamera");

        // Flips, then switches with the same configuration, so two calls return to the starting
        // lens.
        frontPosition = !frontPosition;
        fotoapparat.switchTo(
                frontPosition ? LensPositionSelectorsKt.front() : LensPositionSelectorsKt.back(), cameraConfiguration
        );
    }

    public void onStart() {
        log.debug("onStart");

        // Start is delayed 200 ms on the main looper, but onStop is not. An onStop within 200 ms
        // of onStart cancels the pending start.
        startHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        fotoapparat.start();
                    }
                },
                200
        );
    }

    public void onStop() {
        log.debug("onStop");
        // Only the start runnable is posted to this handler, so clearing all its messages cancels
        // just a pending start; stop is then called whether or not the start ran.
        startHandler.removeCallbacksAndMessages(null);
        fotoapparat.stop();
    }

    private Fotoapparat createFotoapparat(Context context, CameraView cameraView, boolean front) {

        log.debug("createFotoapparat");

        // The lens set here is only the initial one; setupFotoapparat then calls switchTo with the
        // same lens and the full configuration.
        return Fotoapparat.with(context)
                .into(cameraView)
                .previewScaleType(ScaleType.CenterCrop)
                .lensPosition(front ? LensPositionSelectorsKt.front() : LensPositionSelectorsKt.back())
                .frameProcessor(new SampleFrameProcessor())
                .cameraErrorCallback(e -> {
                    CameraPresenter.this.onCameraError(e);
                })
                .build();
    }

    private void onCameraError(final CameraException e) {
        Crashlytics.logException(e);
        log.error("CameraException ", e);
    }

    /**
     * Called by the standardRatio selector with candidate resolutions. Returns null for null
     * input; an empty iterable makes iterator().next() throw NoSuchElementException.
     */
    private static Resolution optimalResolution(Iterable<Resolution> resolutions) {

        log.debug("optimalResolution");

        if (resolutions == null) {
            return null;
        }


        // Pick the smallest resolution that is not below PHOTO_MAX_WIDTH x PHOTO_MAX_HEIGHT pixels
        Resolution optimalSize = resolutions.iterator().next();
        // A candidate below the threshold is skipped. The pick is replaced when it is itself
        // below, or above with a smaller candidate; a pick exactly at the threshold is kept, and
        // if all are below the first is returned. Example: 1280x720, 4000x3000, 2592x1944 starts
        // at 1280x720, then takes 4000x3000 (12,000,000 pixels), then 2592x1944 (5,038,848,
        // smaller).
        for (Resolution resolution : resolutions) {
            log.debug("Supported Size  width: {} height: {}", resolution.width, resolution.height);
            if (resolution.width * resolution.height < PHOTO_MAX_WIDTH * PHOTO_MAX_HEIGHT) {
                continue;
            }
            if ((optimalSize.width * optimalSize.height < PHOTO_MAX_WIDTH * PHOTO_MAX_HEIGHT)
                    || ((optimalSize.width * optimalSize.height > PHOTO_MAX_WIDTH * PHOTO_MAX_HEIGHT)
                    && (resolution.width * resolution.height < optimalSize.width * optimalSize.height))) {
                optimalSize = resolution;
            }
        }
        log.debug("selectedSize Size: width: {} height: {}", optimalSize.width, optimalSize.height);
        return optimalSize;
    }

    /**
     * Only logs each preview frame at debug level; the builder and cameraConfiguration each get
     * their own instance.
     */
    private class SampleFrameProcessor implements FrameProcessor {

        @Override
        public void process(@NonNull Frame frame) {
            log.debug("process...");
        }
    }

    /**
     * Uploads the file with the account id and key read at call time; the view hears only success
     * or failure, with no result data or error code.
     */
    public void sendDamagePhoto(File file) {

        log.debug("sendDamagePhoto");

        WeldebexApplication application = WeldebexApplication.getInstance();
        String accountId = String.valueOf(ApplicationSettings.getAccountID(application));
        String accountKey = ApplicationSettings.getAccountKey(application);
        Disposable disposable = restService.uploadDamagePhoto(accountId, accountKey, file)
                .subscribe(
                        new Consumer<PhotoDamageEntry>() {
                            @Override
                            public void accept(PhotoDamageEntry photoDamageEntry) throws Exception {
                                CameraPresenter.this.onSuccessDamage(photoDamageEntry);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                CameraPresenter.this.onErrorDamage(e);
                            }
                        });
        disposables.add(disposable);
    }

    private void onSuccessDamage(PhotoDamageEntry entry) {

        log.error("onSuccessDamage {}", entry);
        ifViewAttached(new ViewAction<CameraMvpView>() {
            @Override
            public void run(@NonNull CameraMvpView view) {
                view.onSuccessDamage();
            }
        });
    }

    private void onErrorDamage(Throwable e) {

        log.error("onErrorDamage ", e);
        ifViewAttached(new ViewAction<CameraMvpView>() {
            @Override
            public void run(@NonNull CameraMvpView view) {
                view.onErrorDamage();
            }
        });
    }
}
