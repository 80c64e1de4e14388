package club.weldebex.presentation.ui.mvpview;

import com.hannesdorfmann.mosby3.mvp.MvpView;

/**
 * Each error kind has its own method taking an error code. A new kind needs a new method
 * here and in every implementation.
 */
public interface ConfirmAccountMvpView extends MvpView {

    void showProcessDisplay();
    void hideProcessDisplay();
    void showTimeExpiredError(int errorCode);
    void showNetError(int errorCode);
    void showWrongCodeError(int errorCode);
    void showUnclosedRentError(int errorCode);
    void updateTimer(long remainder);
    void backToCreate();
    void complete();

}
