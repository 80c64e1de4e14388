/*
 * Walks the user through photographing a fixed sequence of documents, one per step, and saves each
 * confirmed photo. onCreate builds the step list from the mode argument, and
 * currentTakeDocumentsStep is the index into it. Each step goes from the example view, to the
 * camera preview, to the taken photo in the previewer. The presenter drives the camera and hands
 * photos back through onPhotoReady, while the example view and the previewer call back through the
 * listener interfaces. Confirming a photo saves it and advances the step, and after the last step
 * the host activity is told through onAllPhotoSaved.
 */
package club.weldebex.presentation.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.weldebex.R;
import club.weldebex.application.WeldebexApplication;
import club.weldebex.files.IDocumentsPhotoManager;
import club.weldebex.files.exceptions.SaveDocumentPhotoException;
import club.weldebex.files.impl.DocumentsPhotoManager;
import club.weldebex.presentation.presenters.CameraPresenter;
import club.weldebex.presentation.ui.mvpview.CameraMvpView;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.ui.CouseDialog;
import club.weldebex.ui.fragments.registration.utils.IDocumentPhotoExampleView;
import club.weldebex.ui.fragments.registration.utils.IDocumentPhotoPreviewer;
import club.weldebex.ui.fragments.registration.utils.impl.DocumentPhotoExampleView;
import club.weldebex.ui.fragments.registration.utils.impl.DocumentPhotoPreviewer;
import club.weldebex.ui.listeners.IBackButtonHandler;
import club.weldebex.utils.LogEvent;

import com.crashlytics.android.Crashlytics;
import com.hannesdorfmann.mosby3.mvp.MvpFragment;
import com.jakewharton.rxbinding2.view.RxView;

import io.fotoapparat.view.CameraView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TakeDocumentsPhotoFragment extends MvpFragment<CameraMvpView, CameraPresenter>
        implements CameraMvpView
        , IDocumentPhotoExampleView.OnDocumentPhotoExampleViewInteractListener
        , IDocumentPhotoPreviewer.DocumentPhotoPreviewerInteractionListener
        , IBackButtonHandler {

    /**
     * Implemented by the host activity. onAllPhotoSaved fires once the step index reaches the end
     * of the step list. onSavePhotoError fires when saving one photo throws
     * SaveDocumentPhotoException, and it carries code 701.
     */
    public interface OnTakeDocumentsPhotoListener {
        void onAllPhotoSaved();

        void onSavePhotoError(int code, String title, String description);
    }

    /**
     * Set in onAttach by casting the activity, so the host activity must implement
     * OnTakeDocumentsPhotoListener.
     */
    private OnTakeDocumentsPhotoListener onTakeDocumentsPhotoFragmentInteractListener;
    private static final String ARGUMENT_TAKE_PHOTO_MODE = "ARGUMENT_TAKE_PHOTO_MODE";
    /**
     * Ordered documents to photograph. It is filled in onCreate and only read afterwards, with
     * currentTakeDocumentsStep as the index of the document being photographed now.
     */
    private List<IDocumentsPhotoManager.DocumentType> takeDocumentsSteps;
    private int currentTakeDocumentsStep;
    /**
     * Last photo from the presenter. It is held between onPhotoReady and the user's confirm or
     * reject, and a reject recycles it.
     */
    private Bitmap takenDocumentPhoto;
    private static final Logger log = LoggerFactory.getLogger(TakeDocumentsPhotoFragment.class);
    /**
     * Passed as the code argument of onSavePhotoError.
     */
    private static final int ERROR_CODE_SAVE_PHOTO_FAILED = 701;

    /**
     * Holds the two click subscriptions made in onCreateView.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @BindView(R.id.camera_view)
    CameraView cameraView;
    @BindView(R.id.take_document_photo_view_root)
    View rootView;
    @BindView(R.id.take_document_photo_btn_take_photo)
    ImageView takePhotoBtn;

    @BindView(R.id.take_document_photo_btn_switch_camera)
    ImageView switchCameraBtn;

    private IDocumentPhotoExampleView documentPhotoExampleView;
    private IDocumentPhotoPreviewer documentPhotoPreviewer;
    private IDocumentsPhotoManager documentsPhotoManager;

    public TakeDocumentsPhotoFragment() {
        log.debug("TakeDocumentsPhotoFragment");
        takeDocumentsSteps = new ArrayList<>();
    }

    public static final int TAKE_PHOTO_MODE_ALL_DOCUMENTS = 1;
    public static final int TAKE_PHOTO_MODE_DRIVING_LICENSE_ONLY = 2;

    /**
     * Stores the mode in the fragment arguments, where onCreate reads it. Pass
     * TAKE_PHOTO_MODE_ALL_DOCUMENTS or TAKE_PHOTO_MODE_DRIVING_LICENSE_ONLY.
     */
    public static TakeDocumentsPhotoFragment newInstance(int takePhotoMode) {
        log.debug("newInstance {}", takePhotoMode);
        TakeDocumentsPhotoFragment fragment = new TakeDocumentsPhotoFragment();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_TAKE_PHOTO_MODE, takePhotoMode);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log.debug("onCreate");
        super.onCreate(savedInstanceState);
        // Without arguments the fragment falls back to the all-documents mode.
        int takePhotoMode = TAKE_PHOTO_MODE_ALL_DOCUMENTS;

        if (getArguments() != null) {
            takePhotoMode = getArguments().getInt(ARGUMENT_TAKE_PHOTO_MODE);
        }
        log.debug("takePhotoMode=" + takePhotoMode);
        // Mode 1 builds four steps in the order PASSPORT_MAIN, PASSPORT_SECOND, DRIVING_LICENSE,
        // BANK_CARD. Mode 2 builds only the DRIVING_LICENSE step. Any other value is only logged
        // as an error.
        switch (takePhotoMode) {
            case TAKE_PHOTO_MODE_ALL_DOCUMENTS:
                takeDocumentsSteps.clear();
                takeDocumentsSteps.add(IDocumentsPhotoManager.DocumentType.DOCUMENT_TYPE_PASSPORT_MAIN);
                takeDocumentsSteps.add(IDocumentsPhotoManager.DocumentType.DOCUMENT_TYPE_PASSPORT_SECOND);
                takeDocumentsSteps.add(IDocumentsPhotoManager.DocumentType.DOCUMENT_TYPE_DRIVING_LICENSE);
                takeDocumentsSteps.add(IDocumentsPhotoManager.DocumentType.DOCUMENT_TYPE_BANK_CARD);
                break;
            case TAKE_PHOTO_MODE_DRIVING_LICENSE_ONLY:
                takeDocumentsSteps.clear();
                takeDocumentsSteps.add(IDocumentsPhotoManager.DocumentType.DOCUMENT_TYPE_DRIVING_LICENSE);
                break;
            default:
                log.error("unknown mode");
        }

        // Each creation restarts the sequence at the first document.
        currentTakeDocumentsStep = 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        log.debug("onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // отображает текущ фото камеры
        getPresenter().setupFotoapparat(getContext(), true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        log.debug("onCreateView");
        final View view = inflater.inflate(R.layout.fragment_take_documents_photo, container, false);
        ButterKnife.bind(this, view);
        // Both buttons are debounced by 500 ms, so a burst of taps yields one call, made 500 ms
        // after the last tap. The handler then runs on an IO scheduler thread, not the main
        // thread. An error is logged and ends that subscription.
        disposables.add(
                RxView.clicks(takePhotoBtn)
                        .debounce(500, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(Schedulers.io())
                        .subscribe(o -> takePhoto(),
                                e -> log.error("", e))
        );

        disposables.add(
                RxView.clicks(switchCameraBtn)
                        .debounce(500, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(Schedulers.io())
                        .subscribe(o -> switchCamera(),
                                e -> log.error("", e))
        );
        // The photo manager and both helper views are built from this view, so each new view gets
        // new ones.
        documentsPhotoManager = new DocumentsPhotoManager(getActivity());

        documentPhotoPreviewer = new DocumentPhotoPreviewer(view);
        documentPhotoPreviewer.setDocumentPhotoPreviewerInteractionListener(this);

        documentPhotoExampleView = new DocumentPhotoExampleView(getContext(), view);
        documentPhotoExampleView.setOnDocumentPhotoExampleViewInteractListener(this);
        // Each new view opens on the example for the current document. The camera preview appears
        // only after the user presses OK in it.
        documentPhotoExampleView.show(takeDocumentsSteps.get(currentTakeDocumentsStep), true);

        return view;
    }

    /**
     * Called from the click subscription, so it runs off the main thread. The photo comes back
     * later through onPhotoReady.
     */
    private void takePhoto() {
        log.debug("takePhoto");
        getPresenter().takePhoto();
    }

    private void switchCamera() {
        log.debug("switchCamera");
        getPresenter().switchCamera();
    }

    /**
     * Returns an empty string unless the application instance exists and the account is in the
     * documents-rejected state. onResume shows the dialog only when the result is non-empty.
     */
    private String getStateCouse() {
        log.debug("getStateCouse");

        String c = "";
        WeldebexApplication a = WeldebexApplication.getInstance();
        if (null != a) {
            // only account state 5 comes with a reason to show
            if (AccountInfoHandler.getAccountState(a) == AccountInfoHandler.ACCOUNT_STATE_DOCUMENTS_REJECTED) {
                c = AccountInfoHandler.getAccountStateCouse(a);
            }
        }
        return c;
    }

    @Override
    public void onDestroyView() {
        log.debug("onDestroyView");
        super.onDestroyView();
        // The click subscriptions of this view are released here. clear, unlike dispose, keeps the
        // container usable for the next view's subscriptions.
        disposables.clear();
    }

    @Override
    public void onAttach(Context context) {
        log.debug("onAttach");
        super.onAttach(context);
        // The cast throws ClassCastException if the activity does not implement
        // OnTakeDocumentsPhotoListener.
        onTakeDocumentsPhotoFragmentInteractListener = (OnTakeDocumentsPhotoListener) getActivity();
    }

    //--START-<IDocumentPhotoExampleView.OnDocumentPhotoExampleViewInteractListener>---

    @Override
    public void onDocumentPhotoExampleViewOKBtnClicked() {
        // Leaves the example and shows the camera so the user can take the photo for the current
        // step.
        log.debug("onDocumentPhotoExampleViewOKBtnClicked");
        documentPhotoExampleView.hide();
        showCameraPreview();
    }


    //--END-----<IDocumentPhotoExampleView.OnDocumentPhotoExampleViewInteractListener>----

    //--START-<IDocumentPhotoPreviewer.DocumentPhotoPreviewerInteractionListener>--

    @Override
    public void onDocumentPhotoRejected() {
        log.debug("onDocumentPhotoRejected");
        // Recycling frees the bitmap's pixel memory at once, and the field is cleared so no
        // recycled bitmap stays referenced. The step index is unchanged, so the camera returns for
        // the same document.
        if (takenDocumentPhoto != null) {
            takenDocumentPhoto.recycle();
            takenDocumentPhoto = null;
        }
        documentPhotoPreviewer.hide();
        showCameraPreview();
    }

    @Override
    public void onDocumentPhotoConfirmed() {
        log.debug("onDocumentPhotoConfirmed");
        documentPhotoPreviewer.hide();
        try {
            // The step advances only after a successful save. For example, in all-documents mode
            // the list has 4 entries. Confirming the fourth photo takes the index from 3 to 4,
            // which equals the size, so onAllPhotoSaved is called. At any earlier step the example
            // for the next document is shown instead.
            documentsPhotoManager.saveDocumentPhoto(takenDocumentPhoto, takeDocumentsSteps.get(currentTakeDocumentsStep));
            currentTakeDocumentsStep++;
            log.debug("currentTakeDocumentsStep=" + currentTakeDocumentsStep);
            // LogEvent receives the number of photos saved so far, not the zero-based index.
            LogEvent.makePhoto(currentTakeDocumentsStep);

            if (currentTakeDocumentsStep == takeDocumentsSteps.size()) {
                onTakeDocumentsPhotoFragmentInteractListener.onAllPhotoSaved();
            } else {
                documentPhotoExampleView.show(takeDocumentsSteps.get(currentTakeDocumentsStep), false);
            }
        } catch (SaveDocumentPhotoException e) {
            // On a failed save the index stays the same, so the example for the same document is
            // shown again and the user retakes it. The host receives code 701 with a fixed title
            // and description.
            Crashlytics.logException(e);
            onTakeDocumentsPhotoFragmentInteractListener.onSavePhotoError(ERROR_CODE_SAVE_PHOTO_FAILED,
                    "Фотография не сохранена",
                    "Пожалуйста, попробуйте еще раз.");
            documentPhotoExampleView.show(takeDocumentsSteps.get(currentTakeDocumentsStep), false);
        } catch (Exception e) {
            // Any other failure is only reported and logged.
            Crashlytics.logException(e);
            log.error("currentTakeDocumentsStep: {} ", currentTakeDocumentsStep, e);
        }
    }

    //-- END--<IDocumentPhotoPreviewer.DocumentPhotoPreviewerInteractionListener>--

    @Override
    public boolean onBackButtonPressed() {


        // Always returns true, whatever the current step.
        Log.d("TakeDocumentsP_Fragment", "TakeDocumentsPhotoFragment.onBackButtonPressed()");
        return true;
    }


    @Override
    public void onStart() {
        log.debug("onStart");
        super.onStart();
        // The presenter's start and stop follow the fragment's own start and stop.
        getPresenter().onStart();
    }

    @Override
    public void onStop() {
        log.debug("onStop");
        super.onStop();
        getPresenter().onStop();
    }

    @Override
    public void onResume() {
        log.debug("onResume");
        super.onResume();

        // Checked on every resume, so the reason dialog is shown again each time the fragment
        // returns while the state stays rejected.
        String c = getStateCouse();
        if (null != c && c.length() > 0) {

            FragmentManager fm = getFragmentManager();
            if (null != fm) {
                CouseDialog d = CouseDialog.newInstance(c);
                // Shown through a new transaction with an empty tag.
                d.show(fm.beginTransaction(), "");
            }
        }
    }

    @NonNull
    @Override
    public CameraPresenter createPresenter() {
        log.debug("createPresenter");
        return new CameraPresenter();
    }

    @Override
    public CameraView getCameraView() {
        log.debug("getCameraView");
        return cameraView;
    }

    @Override
    public void showCameraPreview() {
        log.debug("showCameraPreview");
        // showCameraPreview and hideCameraPreview switch the whole bound root view between VISIBLE
        // and GONE.
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCameraPreview() {
        log.debug("hideCameraPreview");
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void onPhotoReady(Bitmap photo, int cameraOrientation) {
        log.debug("onPhotoReady");
        // The bitmap is kept until a confirm saves it or a reject recycles it. The camera root is
        // hidden while the previewer shows the photo with the camera orientation.
        takenDocumentPhoto = photo;
        hideCameraPreview();
        documentPhotoPreviewer.show(photo, cameraOrientation);
    }

    @Override
    public void onSuccessDamage() {
        // Only logged; neither damage callback changes this screen.
        log.debug("onSuccessDamage");
    }

    @Override
    public void onErrorDamage() {
        log.debug("onErrorDamage");
    }

}
