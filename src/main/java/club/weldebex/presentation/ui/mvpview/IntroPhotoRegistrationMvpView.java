/*
 * Single-method Mosby view contract that moves the view on to taking document photos.
 */
package club.weldebex.presentation.ui.mvpview;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface IntroPhotoRegistrationMvpView extends MvpView {
    void toTakeDocumentsPhoto();
}
