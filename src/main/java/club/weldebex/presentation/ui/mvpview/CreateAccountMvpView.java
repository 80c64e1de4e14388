/*
 * Mosby view contract for account creation: progress display, blocked-account or network errors,
 * and completion.
 */
package club.weldebex.presentation.ui.mvpview;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface CreateAccountMvpView extends MvpView {

    void showProcessDisplay();
    void hideProcessDisplay();
    void showAccountBlockedError();
    void showNetError();
    /**
     * Overload carrying a message string, so implementations must provide both forms.
     */
    void showNetError(String message);
    void complete();

}
