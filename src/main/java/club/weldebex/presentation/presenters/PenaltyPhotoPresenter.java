/*
 * Fetches a penalty's photos and shows them. requestPenaltyPhoto sends the stored account ID and
 * key with the penalty ID. The success handler decodes four Base64 images into Bitmaps before
 * passing the list to the view. A transport failure or an error entry in the response ends in the
 * view's showError. destroy() disposes the CompositeDisposable that tracks the request.
 */
package club.weldebex.presentation.presenters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.PenaltyPhotoView;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.PenaltyPhotoEntry;
import club.weldebex.settings.ApplicationSettings;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PenaltyPhotoPresenter extends MvpBasePresenter<PenaltyPhotoView> {
    private static final Logger log = LoggerFactory.getLogger(PenaltyPhotoPresenter.class);
    RestService restService;
    CompositeDisposable disposables;

    public PenaltyPhotoPresenter() {
        restService = new RestService();
        disposables = new CompositeDisposable();
    }

    /**
     * Detaches through the base class, then cancels a pending photo request so neither handler
     * runs afterwards.
     */
    @Override
    public void destroy() {
        super.destroy();
        disposables.dispose();
    }

    public void requestPenaltyPhoto(String id) {
        WeldebexApplication app = WeldebexApplication.getInstance();
        String userID = Integer.toString(ApplicationSettings.getAccountID(app));
        String key = ApplicationSettings.getAccountKey(app);
            Disposable disposable =
                    restService.detailsPenaltyPhoto(userID, key, id)
                            .subscribe(
                                    result -> onSuccessPhoto(result),
                                    error -> onErrorPhoto(error)
                            );
            disposables.add(disposable);
    }

    /**
     * Logs at debug level and tells the view without passing the error on.
     */
    private void onErrorPhoto(Throwable error) {
        log.debug("onErrorPhoto:{}", error);
        ifViewAttached(view->view.showError());
    }

    /**
     * An error entry in the response is sent to onErrorPhoto with a generic exception, so the view
     * shows the error and no photos.
     */
    private void onSuccessPhoto(PenaltyPhotoEntry result) {
        log.debug("onSuccessPhoto:{}", result);
        if (result.getError() != null) {
            onErrorPhoto(new Exception("eerror"));
            return;
        }
        List<Bitmap> listBitmap = new ArrayList<>();
        // Images are decoded in fixed order, img0 to img3. An exception at any step skips the
        // rest, and the view still gets whatever was decoded before it, possibly an empty list.
        // decodeByteArray returns null for bytes that are not an image, so the list can hold
        // nulls.
        try {
            byte[] decodedString = Base64.decode(result.getPhotos().getImg0(), Base64.DEFAULT);
            listBitmap.add(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
            decodedString = Base64.decode(result.getPhotos().getImg1(), Base64.DEFAULT);
            listBitmap.add(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
            decodedString = Base64.decode(result.getPhotos().getImg2(), Base64.DEFAULT);
            listBitmap.add(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
            decodedString = Base64.decode(result.getPhotos().getImg3(), Base64.DEFAULT);
            listBitmap.add(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
        }catch (Exception e) {
            log.debug("");
        }
        ifViewAttached(view->view.showPhoto(listBitmap));
    }
}
