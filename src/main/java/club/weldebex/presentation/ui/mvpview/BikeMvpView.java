/*
 * Mosby view contract that lends its Fotoapparat CameraView to the presenter and receives the
 * resulting QR code string.
 */
package club.weldebex.presentation.ui.mvpview;

import com.hannesdorfmann.mosby3.mvp.MvpView;

import io.fotoapparat.view.CameraView;

public interface BikeMvpView  extends MvpView {

    CameraView getCameraView();
    void onCompleteQR(String qr_code);

}
