package club.weldebex.presentation.ui.mvpview;

import androidx.annotation.StringRes;

import com.hannesdorfmann.mosby3.mvp.MvpView;

/**
 * Each error kind has its own method taking a string resource id. A new kind needs a new method
 * here and in every implementation.
 */
public interface ConfirmAccountMvpView extends MvpView {

    void showProcessDisplay();
    void hideProcessDisplay();
    void showTimeExpiredError(@StringRes int messageRes);
    void showNetError(@StringRes int messageRes);
    void showWrongCodeError(@StringRes int messageRes);
    void showUnclosedRentError(@StringRes int messageRes);
    void updateTimer(long remainder);
    void backToCreate();
    void complete();

}
