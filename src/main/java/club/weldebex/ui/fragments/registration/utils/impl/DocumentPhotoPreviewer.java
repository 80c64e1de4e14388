/*
 * Shows a document photo preview, rotated by the given angle, with confirm and reject buttons. The
 * buttons report to a DocumentPhotoPreviewerInteractionListener. RotateBitmap builds the rotated
 * copy through a Matrix and returns null on failure, and show then falls back to the unrotated
 * photo.
 */
package club.weldebex.ui.fragments.registration.utils.impl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import club.weldebex.R;
import club.weldebex.ui.fragments.registration.utils.IDocumentPhotoPreviewer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentPhotoPreviewer implements IDocumentPhotoPreviewer{
    private final static Logger log = LoggerFactory.getLogger(DocumentPhotoPreviewer.class);

    //region Views
    private View rootView;
    private ImageView photoPreviewImg;
    private Button rejectPhotoBtn;
    private Button confirmPhotoBtn;
    //endregion

    private DocumentPhotoPreviewerInteractionListener documentPhotoPreviewerInteractionListener;

    public DocumentPhotoPreviewer(View parentView) {
        this.rootView = parentView.findViewById(R.id.document_photo_preview_template_view_root);

        this.photoPreviewImg = parentView.findViewById(R.id.document_photo_preview_template_img_photo);

        this.rejectPhotoBtn = parentView.findViewById(R.id.document_photo_preview_template_btn_reject);
        this.confirmPhotoBtn = parentView.findViewById(R.id.document_photo_preview_template_btn_confirm);

        // Both buttons forward to whatever listener is set at click time, and clicks are ignored
        // while it is null.
        rejectPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(documentPhotoPreviewerInteractionListener != null) documentPhotoPreviewerInteractionListener.onDocumentPhotoRejected();
            }
        });

        confirmPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(documentPhotoPreviewerInteractionListener != null) documentPhotoPreviewerInteractionListener.onDocumentPhotoConfirmed();
            }
        });
    }

    //region IDocumentPhotoPreviewer impl
    @Override
    public void show(Bitmap photo, int photoRotation) {

        // If rotation fails, the original photo is shown instead; both branches use CENTER_CROP,
        // which fills the view and crops the overflow.
        Bitmap rotatedPhoto = RotateBitmap(photo, photoRotation);
        if (rotatedPhoto != null) {
            photoPreviewImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoPreviewImg.setImageBitmap(rotatedPhoto);
        } else {
            photoPreviewImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoPreviewImg.setImageBitmap(photo);
        }

        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void setDocumentPhotoPreviewerInteractionListener(DocumentPhotoPreviewerInteractionListener documentPhotoPreviewerInteractionListener) {
        this.documentPhotoPreviewerInteractionListener = documentPhotoPreviewerInteractionListener;
    }

    //endregion

    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {

        // Stays null if any step throws; the exception is logged, and callers must handle the null
        // result, as show does.
        Bitmap out = null;

        try {
            Matrix matrix = new Matrix();
            // Rotates in degrees, and createBitmap works out the new bounds, so 90 on a 400x300
            // photo gives 300x400; filter=true smooths the resampled pixels.
            matrix.postRotate(angle);
            int width = source.getWidth();
            int height = source.getHeight();
            out = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
        } catch (Exception e) {
            log.error("{}", e);
        }

        return out;
    }
}
