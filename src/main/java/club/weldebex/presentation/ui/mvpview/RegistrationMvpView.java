/*
 * Mosby view contract for the registration flow. It moves the view between steps, toggles the
 * no-connection and progress displays, shows errors and signals completion, and it also exposes
 * the current step state back to the presenter.
 */
package club.weldebex.presentation.ui.mvpview;

import club.weldebex.ui.activities.utils.RegistrationActivityState;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface RegistrationMvpView extends MvpView {

    void toBeforeTakePhoto();
    void toTakeDocumentsPhoto();
    void toCreateAccount();
    void toConfirmAccount();
    /**
     * Varargs params let each state carry its own arguments, so callers and implementations must
     * agree on their count and types per state.
     */
    void changeActivityState(RegistrationActivityState activityState, Object... params);
    void noServerConnectionDisplayShow();
    void noServerConnectionDisplayHide();
    void processDisplayShow();
    void processDisplayHide();
    /**
     * Errors arrive as a numeric code plus separate error and description strings.
     */
    void errorsDisplayShow(int errorCode,
                           String error,
                           String error_description);
    void registrationComplete();
    /**
     * Lets the presenter read which step the view is on before choosing the next one.
     */
    RegistrationActivityState getRegistrationActivityState();

}
