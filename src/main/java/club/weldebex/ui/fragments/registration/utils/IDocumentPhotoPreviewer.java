package club.weldebex.ui.fragments.registration.utils;

import android.graphics.Bitmap;

/**
 * Preview of a taken document photo that the user confirms or rejects. photoRotation is an angle
 * in degrees, as Matrix.postRotate takes it.
 */
public interface IDocumentPhotoPreviewer {
    /**
     * Show photo (bitmap) preview
     * @param photo document photo
     */
    void show(Bitmap photo, int photoRotation);

    /**
     * Hide preview
     */
    void hide();

    void setDocumentPhotoPreviewerInteractionListener(DocumentPhotoPreviewerInteractionListener documentPhotoPreviewerInteractionListener);

    /**
     * Callback for return user decision for document photo
     */
    interface DocumentPhotoPreviewerInteractionListener {
        void onDocumentPhotoConfirmed();
        void onDocumentPhotoRejected();
    }
}
