package club.weldebex.presentation.ui.mvpview

import android.graphics.Bitmap

import com.hannesdorfmann.mosby3.mvp.MvpView

import io.fotoapparat.view.CameraView

/*
   CallBack для PhotoActivity. позволяет активити взаимодействовать с PhotoActivityPresenter
 */

interface PhotoActivityView : MvpView {

    /**
     * Gives the presenter the view for the camera preview; it may be null.
     */
    fun getCameraView(): CameraView?

    fun onPhotoReady(photo: Bitmap)
    fun onSuccessSend()
    fun onErrorSend()

}
