/*
 * Runs the registration flow as one fragment container. onCreate picks a start step from stored
 * account settings, and changeActivityState turns each RegistrationActivityState into a fragment
 * swap, ignoring a repeat of the current step. Fragments report back through the listener
 * callbacks here, and the presenter drives the screen through the RegistrationMvpView methods.
 * Both lead to step changes, error or progress display, or a finish with RESULT_OK or
 * RESULT_CANCELED. Camera and phone actions pass through
 * RegistrationActivityPermissionsDispatcher, which calls back makePhotoOne, makePhotoAll or
 * callSupport once the permission is held.
 */
package club.weldebex.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import club.weldebex.R;
import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.presenters.RegistrationPresenter;
import club.weldebex.presentation.ui.fragments.ConfirmAccountFragment;
import club.weldebex.presentation.ui.fragments.CreateAccountFragment;
import club.weldebex.presentation.ui.fragments.IntroPhotoRegistrationFragment;
import club.weldebex.presentation.ui.fragments.TakeDocumentsPhotoFragment;
import club.weldebex.presentation.ui.fragments.WaitingDocumentsConfirmFragment;
import club.weldebex.presentation.ui.mvpview.RegistrationMvpView;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.ui.activities.utils.IRegistrationActivityFragmentsChanger;
import club.weldebex.ui.activities.utils.RegistrationActivityState;
import club.weldebex.ui.activities.utils.impl.DefaultRegistrationActivityFragmentsChanger;
import club.weldebex.ui.displays.IErrorsDisplay;
import club.weldebex.ui.displays.IProcessDisplay;
import club.weldebex.ui.displays.impl.ActivityErrorsDisplay;
import club.weldebex.ui.displays.impl.ActivityProcessDisplay;
import club.weldebex.ui.displays.impl.NoServerConnectionDisplay;
import club.weldebex.ui.fragments.registration.AcceptContractRegistrationFragment;
import club.weldebex.ui.listeners.IBackButtonHandler;
import club.weldebex.v2.utils.ErrorDescription;

import com.hannesdorfmann.mosby3.mvp.MvpActivity;
import com.squareup.leakcanary.RefWatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistrationActivity
        extends MvpActivity<RegistrationMvpView, RegistrationPresenter>
        implements RegistrationMvpView,
        TakeDocumentsPhotoFragment.OnTakeDocumentsPhotoListener,
        WaitingDocumentsConfirmFragment.FragmentInteractListener,
        AcceptContractRegistrationFragment.FragmentInteractListener {

    private static final Logger log = LoggerFactory.getLogger(RegistrationActivity.class);

    /**
     * Public request code for starting this activity for a result; the activity reports RESULT_OK
     * when registration completes and RESULT_CANCELED when the user backs out or rejects the
     * contract.
     */
    public static final int REGISTRATION_ACTIVITY_REQUEST_CODE = 101;

    private IErrorsDisplay errorsDisplay;
    private IProcessDisplay processDisplay;
    private NoServerConnectionDisplay noServerConnectionDisplay;
    /**
     * Current step, starting as UNKNOWN; it is not written to the saved-state bundle, so a
     * recreated activity starts from UNKNOWN and onCreate chooses the step again.
     * changeActivityState compares against it to skip repeats, and the error listener branches on
     * it.
     */
    private RegistrationActivityState registrationActivityState = RegistrationActivityState.UNKNOWN;
    /**
     * Swaps fragments in the single container; it needs its fragment manager and container ID from
     * onCreate before the first replaceTo.
     */
    private IRegistrationActivityFragmentsChanger registrationActivityFragmentsChanger =
            new DefaultRegistrationActivityFragmentsChanger();

    @Override
    public RegistrationPresenter createPresenter() {
        return new RegistrationPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        // The changer must be wired before any changeActivityState call below, since every step
        // that shows a fragment calls replaceTo.
        registrationActivityFragmentsChanger.setFragmentManager(getSupportFragmentManager());
        registrationActivityFragmentsChanger.setFragmentsContainerID(R.id.registration_activity_fragments_container);

        // The displays are built before the start step is chosen, because requestAccountInfo and
        // several steps use the progress display straight away.
        errorsDisplay = new ActivityErrorsDisplay(this);
        errorsDisplay.setOnErrorsDisplayActionListener(errorsDisplayActionListener);

        processDisplay = new ActivityProcessDisplay(this);

        noServerConnectionDisplay = new NoServerConnectionDisplay(this);

        presenter.autoCheckNetState();

        // Start step: no account ID gives CREATE_ACCOUNT; an ID without a key gives
        // CONFIRM_ACCOUNT; an ID and key with stored state WAITING_CONFIRM also give
        // CONFIRM_ACCOUNT; any other stored state leaves the step UNKNOWN and asks for account
        // info.
        if (ApplicationSettings.hasAccountID(this)){
            if (ApplicationSettings.hasAccountKey(this)){
                log.debug("requestAccountInfo");
                log.debug("AccountInfoHandler.getAccountState(this)={}", AccountInfoHandler.getAccountState(this));
                if (AccountInfoHandler.getAccountState(this) != AccountInfoHandler.ACCOUNT_STATE_WAITING_CONFIRM) {
                    requestAccountInfo();
                } else {
                    changeActivityState(RegistrationActivityState.CONFIRM_ACCOUNT);

                }
            } else {
                log.debug("to CONFIRM_ACCOUNT");
                changeActivityState(RegistrationActivityState.CONFIRM_ACCOUNT);
            }
        } else {
            log.debug("to CREATE_ACCOUNT");
            changeActivityState(RegistrationActivityState.CREATE_ACCOUNT);
        }
    }

    @Override
    protected void onDestroy() {
        log.debug("onDestroy");
        super.onDestroy();
        // After the superclass teardown, the destroyed activity is handed to LeakCanary's
        // RefWatcher when the application provides one, so a lingering reference to it is reported
        // as a leak.
        RefWatcher refWatcher = WeldebexApplication.getRefWatcher(this);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.registration_activity_fragments_container);

        // A visible error counts as confirmed: Back runs the same step-dependent reaction as
        // confirming the error, then hides it, without leaving the screen.
        if (errorsDisplay.isVisible()) {
            errorsDisplayActionListener.onErrorConfirmed(errorsDisplay.getErrorCode());
            errorsDisplay.hide();
        } else if ( !(f instanceof IBackButtonHandler)
                || !((IBackButtonHandler)f).onBackButtonPressed() ) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Reacts to a confirmed error by current step and code. As a field initializer it exists from
     * construction, so it is ready when onCreate registers it; onBackPressed also calls it
     * directly.
     */
    IErrorsDisplay.OnErrorsDisplayActionListener errorsDisplayActionListener = new IErrorsDisplay.OnErrorsDisplayActionListener() {
        @Override
        public void onErrorConfirmed(int code) {
            log.debug("onErrorConfirmed code:{}", code);
            // In UNKNOWN the step still waits on account info. Code 520 wipes the stored ID, key,
            // email and phone, resets the stored state to WAITING_PHONE and starts account
            // creation. Any other code retries the request, so confirming a failed load sends it
            // again.
            if (RegistrationActivity.this.registrationActivityState == RegistrationActivityState.UNKNOWN) {
                if (code == 520) {
                    deleteRegistrationData();
                    AccountInfoHandler.saveNewAccountState(RegistrationActivity.this, AccountInfoHandler.ACCOUNT_STATE_WAITING_PHONE);
                    RegistrationActivity.this.changeActivityState(RegistrationActivityState.CREATE_ACCOUNT);
                } else {
                    log.error("errorCode={}",code);
                    requestAccountInfo();
                }
            } else if (RegistrationActivity.this.registrationActivityState == RegistrationActivityState.CREATE_ACCOUNT
                    ||RegistrationActivity.this.registrationActivityState == RegistrationActivityState.CONFIRM_ACCOUNT) {

                // Codes 522, 400, 500 and 215 leave the step unchanged. Code 216 deletes the
                // registration data and calls ApplicationSettings.deleteAll, also without a step
                // change. Code 217 places a support call after the CALL_PHONE check.
                switch (code) {
                    case 521:
                        // Only the account ID is removed here, so the key, email and phone
                        // survive. The fragment is replaced and the state set to CREATE_ACCOUNT,
                        // so the next account creation can switch to CONFIRM_ACCOUNT again.
                        deleteAccountId();
                        AccountInfoHandler.saveNewAccountState(RegistrationActivity.this, AccountInfoHandler.ACCOUNT_STATE_WAITING_PHONE);
                        registrationActivityState = RegistrationActivityState.CREATE_ACCOUNT;
                        registrationActivityFragmentsChanger.replaceTo(new CreateAccountFragment());
                        break;
                    case 522:
                         break;
                    case 400:
                        log.debug("ERROR_CODE_BAD_ACTION: {}", code);
                        break;
                    case 500:
                        log.debug("ERROR_CODE_SMS_ERROR: {}", code);
                        break;
                    case 215:
                        log.debug("ERROR_CODE_WRONG_PHONE_NUMBER: {}", code);
                        break;
                    case 216:
                        deleteRegistrationDataAll();
                        break;
                    case 217:
                        RegistrationActivityPermissionsDispatcher.callSupportWithPermissionCheck(RegistrationActivity.this);
                        break;
                    default:
                        log.debug("Unknown code: {}", code);
                        break;
                }
            } else if (RegistrationActivity.this.registrationActivityState == RegistrationActivityState.TAKE_DOCUMENTS_PHOTO
                    || RegistrationActivity.this.registrationActivityState == RegistrationActivityState.BEFORE_TAKE_DOCUMENTS_PHOTO) {
                // Photo steps only log the code. WAITING_DOCUMENTS_CONFIRM and ACCEPT_CONTRACTS
                // have no branch, so confirming an error there does nothing beyond the first log
                // line.
                log.debug("Unknown photo code: {}", code);
            }
        }

        @Override
        public void onSubButtonClicked(int code) {
            log.debug("onSubButtonClicked code:{}", code);
        }
    };
    private void deleteAccountId(){
        ApplicationSettings.deleteAccountID(RegistrationActivity.this);
    }
    /**
     * Removes the four stored registration values; the 520 path uses it, while 521 removes only
     * the ID.
     */
    private void deleteRegistrationData(){
        ApplicationSettings.deleteAccountID(RegistrationActivity.this);
        ApplicationSettings.deleteAccountKey(RegistrationActivity.this);
        ApplicationSettings.deleteEmail(RegistrationActivity.this);
        ApplicationSettings.deletePhone(RegistrationActivity.this);
    }
    /**
     * Used for code 216: the four registration values first, then ApplicationSettings.deleteAll.
     */
    private void deleteRegistrationDataAll(){
        deleteRegistrationData();
        ApplicationSettings.deleteAll(RegistrationActivity.this);
    }

    @Override
    public void onAllPhotoSaved() {
        log.debug("onTakeDocumentsPhotoFragmentInteractOnAllPhotoSaved");
        // The extra false becomes params[0], which the WAITING_DOCUMENTS_CONFIRM branch casts to
        // Boolean for the fragment.
        changeActivityState(RegistrationActivityState.WAITING_DOCUMENTS_CONFIRM, false);
    }
    @Override
    public void onSavePhotoError(int errorCode, String title, String description) {
        log.debug("onSavePhotoError");
        errorsDisplay.show(errorCode, title, description);
    }
    @Override
    public void onWaitingDocumentsConfirmFragmentInteractOnDocumentsConfirmed() {
        log.debug("onWaitingDocumentsConfirmFragmentInteractOnDocumentsConfirmed");
        // With the offer already accepted, the account is stored as complete and the activity
        // finishes with RESULT_OK. Otherwise the stored state becomes WAITING_CONTRACT_AGREE and
        // ACCEPT_CONTRACTS opens in offer mode, since that branch checks the same flag.
        if (ApplicationSettings.isOfferAccepted(this)) {
            AccountInfoHandler.saveNewAccountState(this, AccountInfoHandler.ACCOUNT_STATE_COMPLETE);
            setResult(RESULT_OK);
            finish();
        } else {
            AccountInfoHandler.saveNewAccountState(this, AccountInfoHandler.ACCOUNT_STATE_WAITING_CONTRACT_AGREE);
            changeActivityState(RegistrationActivityState.ACCEPT_CONTRACTS);
        }
    }
    @Override
    public void onWaitingDocumentsConfirmFragmentInteractOnFotofailed() {
        log.debug("onWaitingDocumentsConfirmFragmentInteractOnFotofailed");
        // The data-rights flag decides whether to retake photos at once or pass through the
        // pre-photo step first, which itself skips its intro when the creation code is 3.
        if(ApplicationSettings.isUserTakeRightsForGettingHisData(this)) {
            changeActivityState(RegistrationActivityState.TAKE_DOCUMENTS_PHOTO);
        } else  {
            changeActivityState(RegistrationActivityState.BEFORE_TAKE_DOCUMENTS_PHOTO);
        }
        // The message goes up after the step change, so its later confirmation is handled under
        // the new photo step.
        errorsDisplay.show(0,
                "Фотографии не отправлены",
                "Пожалуйста, попробуйте еще раз.");
    }
    @Override
    public void onWaitingDocumentsConfirmFragmentInteractOnDocumentsRejected() {
        log.debug("onWaitingDocumentsConfirmFragmentInteractOnDocumentsRejected");
        if(ApplicationSettings.isUserTakeRightsForGettingHisData(this)) {
            changeActivityState(RegistrationActivityState.TAKE_DOCUMENTS_PHOTO);
        } else  {
            changeActivityState(RegistrationActivityState.BEFORE_TAKE_DOCUMENTS_PHOTO);
        }
    }
    @Override
    public void onAcceptContractFragmentInteractOnContractRejected() {
        setResult(RESULT_CANCELED);
        finish();
    }
    @Override
    public void onAcceptContractFragmentInteractOnStartRequestConfirmContract() {
        // Progress stays up until the contract-confirmed or confirm-error callback hides it.
        processDisplay.show();
    }
    @Override
    public void onAcceptContractFragmentInteractOnContractConfirmed() {
        AccountInfoHandler.saveNewAccountState(this, AccountInfoHandler.ACCOUNT_STATE_COMPLETE);
        processDisplay.hide();
        setResult(RESULT_OK);
        finish();
    }
    @Override
    public void onAcceptContractFragmentInteractOnContractConfirmError(ErrorDescription errorDescription) {
        processDisplay.hide();
        errorsDisplay.show(errorDescription.getErrorCode(),
                errorDescription.getTitle(),
                errorDescription.getMessage());
    }
    @Override
    public void onAcceptContractFragmentInteractOnStartRequestContract() {
        processDisplay.show();
    }
    @Override
    public void onAcceptContractFragmentInteractOnRequestContractFinished() {
        processDisplay.hide();
    }
    @Override
    public void onAcceptContractFragmentInteractOnRequestContractError(ErrorDescription errorDescription) {
        errorsDisplay.show(errorDescription.getErrorCode(),
                errorDescription.getTitle(),
                errorDescription.getMessage());
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can resume the action tied to the request code
        // once the permission is granted.
        RegistrationActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
    /**
     * Package-private so the dispatcher can call it after the CAMERA check. The progress display
     * is hidden before the photo fragment takes the container in
     * TAKE_PHOTO_MODE_DRIVING_LICENSE_ONLY.
     */
    void makePhotoOne() {
        processDisplay.hide();
        registrationActivityFragmentsChanger.replaceTo(TakeDocumentsPhotoFragment.newInstance(TakeDocumentsPhotoFragment.TAKE_PHOTO_MODE_DRIVING_LICENSE_ONLY));
    }
    /**
     * Same as makePhotoOne but in TAKE_PHOTO_MODE_ALL_DOCUMENTS; reached from TAKE_DOCUMENTS_PHOTO
     * when the creation code is not 3.
     */
    void makePhotoAll() {
        processDisplay.hide();
        registrationActivityFragmentsChanger.replaceTo(TakeDocumentsPhotoFragment.newInstance(TakeDocumentsPhotoFragment.TAKE_PHOTO_MODE_ALL_DOCUMENTS));
    }
    private void requestAccountInfo(){
        log.debug("requestAccountInfo()");
        // Progress is shown before the presenter request. This method never hides it;
        // processDisplayHide, makePhotoOne, makePhotoAll or a step change that hides it does.
        processDisplay.show();
        presenter.requestAccountInfo();
    }
    /**
     * The lint check is suppressed because callSupportWithPermissionCheck checks CALL_PHONE before
     * this runs. ACTION_CALL dials the number directly instead of opening the dialer.
     */
    @SuppressLint("MissingPermission")
    void callSupport() {
        log.debug("callSupport");

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:+70000000000"));
        startActivity(callIntent);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // A fixed entry is added before the superclass saves, so the bundle is never empty.
        outState.putString( "WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE" );

        super.onSaveInstanceState( outState );
    }
    @Override
    public RegistrationActivityState getRegistrationActivityState(){
        return registrationActivityState;
    }
    @Override
    public void registrationComplete(){
        setResult(RESULT_OK);
        finish();
    }
    @Override
    public void processDisplayShow() {
        if (processDisplay != null) {
            processDisplay.show();
        }
    }
    @Override
    public void processDisplayHide() {
        if (processDisplay != null) {
            processDisplay.hide();
        }
    }
    @Override
    public void errorsDisplayShow(int errorCode, String localizedTitle, String localizedMessage) {
        if (errorsDisplay != null) {
            errorsDisplay.show(errorCode, localizedTitle, localizedMessage);
        }
    }
    @Override
    public void changeActivityState(RegistrationActivityState newState, Object... params){
        log.debug("changeActivityState");
        final String str = newState.name() + " " + newState.toString() + " " + newState.ordinal();
        log.debug("newState= {}", str);
        log.debug("newState= {}, {}", str, Integer.parseInt("24"));
        log.debug("newState= {} {}", str, 34);
        if(newState == registrationActivityState) {
            return;
        }
        registrationActivityState = newState;

        switch (registrationActivityState){
            case CREATE_ACCOUNT:
                registrationActivityFragmentsChanger.replaceTo(new CreateAccountFragment());
                break;
            case CONFIRM_ACCOUNT:
                registrationActivityFragmentsChanger.replaceTo(new ConfirmAccountFragment());
                break;
            case BEFORE_TAKE_DOCUMENTS_PHOTO:
                processDisplayHide();
                // Creation code 3 skips the intro and goes straight to the licence-only camera
                // step; any other code shows IntroPhotoRegistrationFragment.
                if (ApplicationSettings.getAccountCreationCode(this)==3){
                    RegistrationActivityPermissionsDispatcher.makePhotoOneWithPermissionCheck(this);
                } else {
                    registrationActivityFragmentsChanger.replaceTo(IntroPhotoRegistrationFragment.newInstance());
                }
                break;
            case TAKE_DOCUMENTS_PHOTO:
                // Code 3 keeps to the licence-only photo, and any other code asks for all
                // documents; both pass the CAMERA check first.
                if (ApplicationSettings.getAccountCreationCode(this)==3){
                    RegistrationActivityPermissionsDispatcher.makePhotoOneWithPermissionCheck(this);
                } else {
                    RegistrationActivityPermissionsDispatcher.makePhotoAllWithPermissionCheck(this);
                }
                break;
            case WAITING_DOCUMENTS_CONFIRM:
                processDisplay.hide();
                registrationActivityFragmentsChanger.replaceTo(WaitingDocumentsConfirmFragment.newInstance((Boolean) params[0]));
                break;
            case ACCEPT_CONTRACTS:
                // The mode follows the stored offer flag: accepted gives
                // START_MODE_ACCEPT_CONTRACT, not accepted gives START_MODE_ACCEPT_OFFER.
                if (ApplicationSettings.isOfferAccepted(this)) {
                    log.debug("isOfferAccepted = true");
                    registrationActivityFragmentsChanger.replaceTo(AcceptContractRegistrationFragment
                            .newInstance(AcceptContractRegistrationFragment.START_MODE_ACCEPT_CONTRACT));
                } else {
                    log.debug("isOfferAccepted = false");
                    registrationActivityFragmentsChanger.replaceTo(AcceptContractRegistrationFragment
                        .newInstance(AcceptContractRegistrationFragment.START_MODE_ACCEPT_OFFER));
                }
                break;
            // UNKNOWN lands here; the step is set but the container keeps its current fragment.
            default:
                log.debug("==UNKNOWN STATE==");

                break;
        }
    }
    @Override
    public void noServerConnectionDisplayHide() {
        // Unlike the other display methods there is no null check here, so this relies on onCreate
        // having run.
        noServerConnectionDisplay.hide();
    }
    @Override
    public void noServerConnectionDisplayShow() {
        noServerConnectionDisplay.show();
    }
    @Override
    public void toCreateAccount() {
        changeActivityState(RegistrationActivityState.CREATE_ACCOUNT);
    }
    @Override
    public void toConfirmAccount() {
        changeActivityState(RegistrationActivityState.CONFIRM_ACCOUNT);
    }
    @Override
    public void toBeforeTakePhoto() {
        changeActivityState(RegistrationActivityState.BEFORE_TAKE_DOCUMENTS_PHOTO);
    }
    @Override
    public void toTakeDocumentsPhoto() {
        changeActivityState(RegistrationActivityState.TAKE_DOCUMENTS_PHOTO);
    }
}
