/*
 * Calls ApplicationSettings.saveUserTakeRightsForGettingHisData, then tells the attached view to
 * go on to taking document photos; the setting is written before the view moves on.
 */
package club.weldebex.presentation.presenters;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.IntroPhotoRegistrationMvpView;
import club.weldebex.settings.ApplicationSettings;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

public class IntroPhotoRegistrationPresenter extends MvpBasePresenter<IntroPhotoRegistrationMvpView> {

    public void saveUserTakeRightsForGettingHisData() {
        ApplicationSettings.saveUserTakeRightsForGettingHisData(WeldebexApplication.getInstance());
        ifViewAttached(IntroPhotoRegistrationMvpView::toTakeDocumentsPhoto);
    }
}
