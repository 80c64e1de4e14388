/*
 * Mosby view contract for a camera screen. The presenter reads the CameraView and visibility,
 * toggles the preview, receives a bitmap with its rotation, and gets a success or error signal for
 * the damage call.
 */
package club.weldebex.presentation.ui.mvpview;

import android.graphics.Bitmap;

import com.hannesdorfmann.mosby3.mvp.MvpView;

import io.fotoapparat.view.CameraView;

public interface CameraMvpView extends MvpView {

    CameraView getCameraView();
    boolean isVisible();
    void showCameraPreview();
    void hideCameraPreview();
    void onPhotoReady(Bitmap photo, int rotation);
    void onSuccessDamage();
    void onErrorDamage();

}
