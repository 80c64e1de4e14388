/*
 * Drives a damage photo capture screen. The presenter runs the camera into cameraView and hands
 * each shot back through onPhotoReady, which swaps the camera layer for a previewer. Rejecting the
 * shot returns to the camera. Confirming it checks connectivity, then a worker thread saves the
 * bitmap to a file and passes that file to the presenter's sendDamagePhoto; onSuccessDamage and
 * onErrorDamage send the host an end event and a result and return to the camera. The host
 * activity must implement InteractListener, and takenDamagePhoto carries the shot from the UI
 * thread to the worker.
 */
package club.weldebex.presentation.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import club.weldebex.R;
import club.weldebex.files.IDocumentsPhotoManager;
import club.weldebex.files.exceptions.SaveDocumentPhotoException;
import club.weldebex.files.impl.DocumentsPhotoManager;
import club.weldebex.presentation.presenters.CameraPresenter;
import club.weldebex.presentation.ui.mvpview.CameraMvpView;
import club.weldebex.ui.fragments.registration.utils.IDocumentPhotoPreviewer;
import club.weldebex.ui.fragments.registration.utils.impl.DocumentPhotoPreviewer;
import club.weldebex.utils.NetUtils;

import com.crashlytics.android.Crashlytics;
import com.hannesdorfmann.mosby3.mvp.MvpFragment;

import io.fotoapparat.view.CameraView;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TakeDamagePhotoFragment extends MvpFragment<CameraMvpView, CameraPresenter> implements CameraMvpView,
        IDocumentPhotoPreviewer.DocumentPhotoPreviewerInteractionListener {

    private static final Logger log = LoggerFactory.getLogger(TakeDamagePhotoFragment.class);
    /**
     * This code is passed both when offline and when the save fails; onErrorDamage passes 0
     * instead, so the host can tell a send failure from these two.
     */
    private static final int ERROR_CODE_SAVE_PHOTO_FAILED = 701;

    private View rootView;
    private CameraView cameraView;

    /**
     * Set by onPhotoReady and read later on the worker thread; each new capture replaces it.
     */
    private Bitmap takenDamagePhoto;

    private IDocumentsPhotoManager documentsPhotoManager;
    private IDocumentPhotoPreviewer documentPhotoPreviewer;

    private InteractListener interactListener;

    public static TakeDamagePhotoFragment newInstance() {
        return new TakeDamagePhotoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_take_damage_photo, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A failure in the custom action bar setup, such as a layout that lacks txt_title, is
        // logged and reported to Crashlytics while the rest of the view setup still runs.
        try {
            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            if (appCompatActivity != null) {
                ActionBar actionBar = appCompatActivity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setCustomView(R.layout.action_bar_custom);
                    TextView title = actionBar.getCustomView().findViewById(R.id.txt_title);
                    title.setText(getString(R.string.damage_photo));
                    ImageView imageBack = actionBar.getCustomView().findViewById(R.id.btn_back);
                    imageBack.setOnClickListener(view1 -> {
                        log.debug("imageBack.setOnClickListene");
                        goBack();
                    });
                    actionBar.setDisplayShowCustomEnabled(true);
                }
            }
        } catch (Exception e) {
            log.error("", e);
            Crashlytics.logException(e);
        }

        rootView = view.findViewById(R.id.take_document_photo_view_root);
        cameraView = view.findViewById(R.id.camera_view);

        ImageView buttonTakePhoto = view.findViewById(R.id.take_document_photo_btn_take_photo);
        buttonTakePhoto.setOnClickListener(view1 -> getPresenter().takePhoto());

        ImageView buttonSwitchCamera = view.findViewById(R.id.take_document_photo_btn_switch_camera);
        buttonSwitchCamera.setOnClickListener(view1 -> getPresenter().switchCamera());

        // cameraView is assigned above, so getCameraView already returns it during this setup
        // call.
        getPresenter().setupFotoapparat(getContext(), false);

        documentsPhotoManager = new DocumentsPhotoManager(getActivity());
        documentPhotoPreviewer = new DocumentPhotoPreviewer(view);
        documentPhotoPreviewer.setDocumentPhotoPreviewerInteractionListener(this);

        showCameraPreview();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host doesn't implement InteractListener; onDetach sets
        // it back to null, and the result callbacks check for that.
        interactListener = (InteractListener) getActivity();
    }

    private void goBack() {

        // The Handler posts to the looper of the calling thread, here the main thread that handled
        // the click. After the 100 ms delay getActivity is checked again, because the fragment may
        // have detached.
        new Handler().postDelayed(() -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }, 100);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactListener = null;
    }

    @Override
    public void onDocumentPhotoRejected() {
        documentPhotoPreviewer.hide();
        showCameraPreview();
    }

    @Override
    public void onDocumentPhotoConfirmed() {
        // An offline confirm reports error 701 and returns to the camera without any Start event,
        // so no End is sent either and nothing is saved.
        if (!NetUtils.isOnline()) {
            interactListener.onTakeDamagePhotoFragmentInteractOnSendPhotoError(ERROR_CODE_SAVE_PHOTO_FAILED,
                    getString(R.string.damage_error), getString(R.string.damage_error_send));
            documentPhotoPreviewer.hide();
            showCameraPreview();
            return;
        }
        interactListener.onTakeDamagePhotoFragmentInteractOnSendPhotoStart();
        // A plain thread keeps the file write off the main thread; each confirm starts a thread of
        // its own.
        new Thread(this::onDocumentPhotoConfirmedSync).start();
    }

    private void onDocumentPhotoConfirmedSync() {

        log.debug("onDocumentPhotoConfirmed");

        File damageFile;
        try {
            // Both the save and the presenter's send call run on this worker thread, not on the
            // main thread.
            damageFile = documentsPhotoManager.saveDamagePhoto(takenDamagePhoto);
            presenter.sendDamagePhoto(damageFile);

        } catch (SaveDocumentPhotoException e) {
            log.error("SaveDocumentPhotoException ", e);
            Crashlytics.logException(e);
            // If the fragment is already detached, the save failure is only logged and reported.
            // A detach before the posted task runs skips the listener calls, as onErrorDamage does.
            if (getActivity() != null) {
                // View and listener work is posted back to the main thread; End is sent before
                // Error to close the Start sent in onDocumentPhotoConfirmed.
                getActivity().runOnUiThread(() -> {
                    if (interactListener != null) {
                        interactListener.onTakeDamagePhotoFragmentInteractOnSendPhotoEnd();
                        interactListener.onTakeDamagePhotoFragmentInteractOnSendPhotoError(ERROR_CODE_SAVE_PHOTO_FAILED,
                                getString(R.string.damage_error_save), getString(R.string.damage_try_again));
                    }
                    documentPhotoPreviewer.hide();
                    showCameraPreview();
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set again on every start, after the custom view set in onViewCreated.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (appCompatActivity != null) {
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.damage_photo));
            }
        }

        // The presenter's onStart and onStop are driven by the fragment's start and stop, so its
        // work follows the screen's visibility.
        getPresenter().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        getPresenter().onStop();
    }

    @Override
    public CameraPresenter createPresenter() {
        log.debug("createPresenter");
        return new CameraPresenter();
    }

    @Override
    public CameraView getCameraView() {
        return cameraView;
    }

    @Override
    public void showCameraPreview() {
        // The camera layer and the previewer take turns: this root is visible while the camera is
        // shown and GONE while a photo is previewed.
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCameraPreview() {
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void onPhotoReady(Bitmap bitmap, int rotation) {
        // The bitmap is stored before the preview is shown, so that a later confirm saves this
        // exact shot.
        takenDamagePhoto = bitmap;
        hideCameraPreview();
        documentPhotoPreviewer.show(bitmap, rotation);
    }

    @Override
    public void onSuccessDamage() {

        // The null checks cover a result that arrives after onDetach has cleared the listener, or
        // before onViewCreated has created the previewer.
        if (interactListener != null) {
            interactListener.onTakeDamagePhotoFragmentInteractOnSendPhotoEnd();
            interactListener.onTakeDamagePhotoFragmentInteractOnPhotoSent();
        }
        if (documentPhotoPreviewer != null) {
            documentPhotoPreviewer.hide();
        }
        showCameraPreview();
    }

    @Override
    public void onErrorDamage() {
        if (interactListener != null) {
            interactListener.onTakeDamagePhotoFragmentInteractOnSendPhotoEnd();
            interactListener.onTakeDamagePhotoFragmentInteractOnSendPhotoError(0,
                    getString(R.string.damage_error), getString(R.string.damage_error_send));
        }
        if (documentPhotoPreviewer != null) {
            documentPhotoPreviewer.hide();
        }
        showCameraPreview();
    }

    /**
     * Host contract: a send starts with Start, followed by End and then either PhotoSent or Error;
     * an offline confirm sends only Error.
     */
    public interface InteractListener {

        void onTakeDamagePhotoFragmentInteractOnSendPhotoError(int errorCode, String message, String message1);

        void onTakeDamagePhotoFragmentInteractOnPhotoSent();

        void onTakeDamagePhotoFragmentInteractOnSendPhotoStart();

        void onTakeDamagePhotoFragmentInteractOnSendPhotoEnd();
    }

}
