/*
 * Drives account confirmation: sendConfirmationCode hashes the entered code, sends it with the
 * stored account id, and turns the reply into either a saved car key and new account state or one
 * of several view errors. startTimer runs a separate countdown that ticks the view each second.
 * When the countdown runs out, it reports an expired key and sends the view back to account
 * creation. Both the request and the timer live in one CompositeDisposable that destroy disposes.
 */
package club.weldebex.presentation.presenters;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.ConfirmAccountMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.ErrorEntry;
import club.weldebex.rest.entity.ResultEntry;
import club.weldebex.rest.entity.SigningEntry;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.utils.Encryptor;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.HttpException;

public class ConfirmAccountPresenter extends MvpBasePresenter<ConfirmAccountMvpView> {

    private static final Logger log = LoggerFactory.getLogger(ConfirmAccountPresenter.class);

    private static final long TIMEOUT_SECONDS = 300;

    /**
     * Error ids the server puts in a SigningEntry; onError also compares 500 and 217 with HTTP
     * status codes.
     */
    private static final int ERROR_CODE_SMS_ERROR = 500;
    private static final int ERROR_CODE_MISSING_ID = 519;
    private static final int ERROR_CODE_BAD_ACCOUNT = 520;
    private static final int ERROR_CODE_KEY_EXPIRED = 521;
    private static final int ERROR_CODE_BAD_CONFIRMATION_KEY = 522;
    private static final int ERROR_HAS_UNCLOSED_RENT = 217;

    /**
     * Once destroy has disposed it, anything added to it later is disposed at once.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private RestService restService;

    public ConfirmAccountPresenter() {
        this.restService = new RestService();
    }

    public ConfirmAccountPresenter(RestService restService) {
        this.restService = restService;
    }

    @Override
    public void destroy() {
        super.destroy();
        disposables.dispose();
    }


    public void sendConfirmationCode(String code) {
        log.debug("sendConfirmationCode");

        WeldebexApplication weldebexApplication = WeldebexApplication.getInstance();
        String id = Integer.toString(ApplicationSettings.getAccountID(weldebexApplication));
        // The code is sent as the upper-cased Encryptor.md5 of what was typed, not as typed.
        String confirmationKey = Encryptor.md5(code).toUpperCase();
        log.debug("id: {} md5Key: ", id, confirmationKey);

        Disposable restDisposable = restService.confirmAccount(id, confirmationKey)
                .subscribe(this::onSuccess, this::onError);
        disposables.add(restDisposable);
    }


    private void onSuccess(SigningEntry signingEntry) {
        log.debug("onSuccess: {}", signingEntry);

        ifViewAttached(ConfirmAccountMvpView::hideProcessDisplay);

        if (!signingEntry.hasError()) {
            saveCarKeyAndAccountState(signingEntry.getResult());
            ifViewAttached(ConfirmAccountMvpView::complete);
        } else {
            ErrorEntry error = signingEntry.getError();
            // The error id arrives as text and must parse as an integer; 519, 520, 522 and 500
            // count as a wrong code, 521 as an expired key and 217 as an unclosed rent, while any
            // other id reaches showNetError unchanged.
            int errorCode = Integer.parseInt(error.getId());

            switch (errorCode) {
                case ERROR_CODE_BAD_ACCOUNT:
                case ERROR_CODE_MISSING_ID:
                case ERROR_CODE_BAD_CONFIRMATION_KEY:
                case ERROR_CODE_SMS_ERROR:
                    ifViewAttached(v -> v.showWrongCodeError(errorCode));
                    break;

                case ERROR_CODE_KEY_EXPIRED:
                    ifViewAttached(v -> v.showTimeExpiredError(errorCode));
                    break;

                case ERROR_HAS_UNCLOSED_RENT:
                    ifViewAttached(v -> v.showUnclosedRentError(errorCode));
                    break;

                default:
                    ifViewAttached(v -> v.showNetError(errorCode));
            }
        }
    }

    /**
     * Failures of the call itself: HTTP 500 shows a wrong code and HTTP 217 an unclosed rent; any
     * other status and any non-HTTP failure reach showNetError with 0.
     */
    private void onError(Throwable throwable) {
        log.debug("onError: ", throwable);
        ifViewAttached(ConfirmAccountMvpView::hideProcessDisplay);

        if (throwable instanceof HttpException) {
            int code = ((HttpException) throwable).code();

            if (code == ERROR_CODE_SMS_ERROR) {
                ifViewAttached(v -> v.showWrongCodeError(code));
                return;
            }
            if (code == ERROR_HAS_UNCLOSED_RENT) {
                ifViewAttached(v -> v.showUnclosedRentError(code));
                return;
            }
        }
        ifViewAttached(v -> v.showNetError(0));
    }

    /**
     * Runs before complete, so the car key and the documents-photo state are stored by the time
     * the view is told to finish.
     */
    private void saveCarKeyAndAccountState(ResultEntry resultEntry) {
        WeldebexApplication weldebexApplication = WeldebexApplication.getInstance();
        String carKey = resultEntry.getCarKey();
        ApplicationSettings.setCryptBT(weldebexApplication, carKey);
        AccountInfoHandler.saveNewAccountState(weldebexApplication, AccountInfoHandler.ACCOUNT_STATE_WAITING_DOCUMENTS_PHOTO);
    }

    public void startTimer() {
        Disposable disposable = waitCodeTimer()
                .subscribe(this::updateTimer, this::errorTimer, this::completeTimer);
        disposables.add(disposable);
    }

    /**
     * interval emits 0, 1, 2, ... a second apart; take(300) keeps 300 ticks and the map turns tick
     * l into 300 - l, so the view sees 300 after one second and 1 after 300 seconds, then
     * completion, all delivered on the main thread.
     */
    private Observable<Long> waitCodeTimer() {
        return Observable.interval(1, TimeUnit.SECONDS, Schedulers.single())
                .take(TIMEOUT_SECONDS)
                .map(l -> TIMEOUT_SECONDS - l)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void updateTimer(long time) {
        ifViewAttached(v -> v.updateTimer(time));
    }

    private void errorTimer(Throwable e) {
        log.error("", e);
    }

    /**
     * Reached only after all 300 ticks have been delivered; it reports code 521 as expired and
     * sends the view back to account creation.
     */
    private void completeTimer() {
        log.error("completeTimer");
        ifViewAttached(v -> {
            v.hideProcessDisplay();
            v.showTimeExpiredError(ERROR_CODE_KEY_EXPIRED);
            v.backToCreate();
        });
    }
}
