package club.weldebex.ui.fragments.registration.utils;

import android.view.View;

/**
 * Switches the account creation UI between phone entry and SMS code entry for a given registration
 * state.
 */
public interface ICreateAndConfirmAccountRegistrationFragmentStateUIChanger {
    /**
     * Sets sms input code view
     * @param inputCodeView
     */
    void setInputCodeView(View inputCodeView);

    /**
     * Sets phone number input view
     * @param inputPhoneView
     */
    void setInputPhoneView(View inputPhoneView);

    /**
     * Change UI for registration state
     * @param registrationState
     */
    void changeForState(int registrationState);
}
