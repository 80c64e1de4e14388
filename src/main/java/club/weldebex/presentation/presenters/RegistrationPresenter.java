/*
 * Drives the registration flow by asking the server for the account's state, storing that state
 * with its cause, and either moving the view to the matching RegistrationActivityState or clearing
 * the stored credentials. HTTP failures become error dialogs chosen by status code, and other
 * failures are only logged. Each view update except completion and the network check is posted
 * through Completable.complete().observeOn(mainThread), so it runs on the Android main thread
 * whatever thread delivered the REST result. autoCheckNetState starts a repeating timer that shows
 * or hides the no-connection display according to NetUtils.isOnline. All subscriptions sit in one
 * CompositeDisposable that destroy cancels.
 */
package club.weldebex.presentation.presenters;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.RegistrationMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.InfoEntry;
import club.weldebex.rest.entity.StateEntry;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.ui.activities.utils.RegistrationActivityState;
import club.weldebex.utils.NetUtils;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.HttpException;

public class RegistrationPresenter extends MvpBasePresenter<RegistrationMvpView> {

    private static final Logger log = LoggerFactory.getLogger(RegistrationPresenter.class);

    /**
     * Used as both the first delay and the period of the interval, so the first network check runs
     * 5 seconds after the timer starts.
     */
    private static final long TIMER_INTERVAL_SECONDS = 5;

    private static final String ERROR_HAS_OCCURRED = "Произошла ошибка";
    /**
     * The %d receives the HTTP status, e.g. 523 gives the same text with 523 filled in.
     */
    private static final String ERROR_HAS_OCCURRED_FORMAT = "Произошла ошибка %d. Пожалуйста, повторите попытку позже";

    private CompositeDisposable disposables = new CompositeDisposable();
    private RestService restService;

    public RegistrationPresenter() {
        restService = new RestService();
    }

    /**
     * Uses the given RestService instead of building a new one.
     */
    public RegistrationPresenter(RestService restService) {
        this.restService = restService;
    }

    @Override
    public void destroy() {
        super.destroy();

        disposables.dispose();
    }

    public void requestAccountInfo(){
        log.debug("requestAccountInfo");

        WeldebexApplication app = WeldebexApplication.getInstance();
        String id = Integer.toString(ApplicationSettings.getAccountID(app));
        String key = ApplicationSettings.getAccountKey(app);

        // An id of -1 or a null key counts as no account, so nothing is requested and the view is
        // left unchanged.
        if(id.equals("-1") || key == null){
            log.error("requestAccountInfo no id or key");
            return;
        }

        Disposable disposable = restService.infoAccount(id, key).
                subscribe(
                        result -> onSuccess(result),
                        error -> onError(error)
                );
        disposables.add(disposable);
    }

    private void onSuccess(InfoEntry entry){
        log.debug("onSuccess:{}", entry.toString());
        // Progress is hidden before either branch, so a server-reported error also ends the
        // spinner.
        processDisplayHide();

        if(!entry.hasError()){
            StateEntry resultState = entry.getResult();
            // Integer.parseInt throws NumberFormatException if the state is not a decimal number.
            int code = Integer.parseInt(resultState.getState());

            // The code and cause are stored before the switch, so even an unknown code is
            // persisted.
            saveNewAccountState(code, resultState.getValue());

            String photos = resultState.getDoc();
            // The document flag only picks the log level, debug for exactly "1,1,1,1" and error
            // otherwise, and does not change the flow.
            if(photos != null) {
                switch (photos) {
                    case "1,1,1,1":
                        log.debug("photos: {}", photos);
                        break;
                    default:
                        log.error("photos: {}", photos);
                        break;
                }
            }

            switch (code) {
                case AccountInfoHandler.ACCOUNT_STATE_WAITING_PHONE:
                case AccountInfoHandler.ACCOUNT_STATE_WAITING_CONFIRM:
                    // Clears the stored credentials and resets the state to waiting-phone, so
                    // registration restarts from account creation.
                    deleteAllAccountData();
                    changeActivityState(RegistrationActivityState.CREATE_ACCOUNT);
                    break;
                case AccountInfoHandler.ACCOUNT_STATE_WAITING_DOCUMENTS_PHOTO:
                    // The stored consent flag decides whether the explanation screen comes before
                    // the photo step.
                    if (isUserTakeRightsForGettingHisData()) {
                        changeActivityState(RegistrationActivityState.TAKE_DOCUMENTS_PHOTO);
                    } else {
                        changeActivityState(RegistrationActivityState.BEFORE_TAKE_DOCUMENTS_PHOTO);
                    }
                    break;
                case AccountInfoHandler.ACCOUNT_STATE_WAITING_ACCESS:
                    // The extra true is passed through the varargs to the view's
                    // changeActivityState unchanged.
                    changeActivityState(RegistrationActivityState.WAITING_DOCUMENTS_CONFIRM, true);
                    break;
                case AccountInfoHandler.ACCOUNT_STATE_WAITING_CONTRACT_AGREE:
                    changeActivityState(RegistrationActivityState.ACCEPT_CONTRACTS);
                    break;
                case AccountInfoHandler.ACCOUNT_STATE_DOCUMENTS_REJECTED:
                    // Rejected documents go straight to the photo step without checking the
                    // consent flag.
                    changeActivityState(RegistrationActivityState.TAKE_DOCUMENTS_PHOTO);
                    break;
                case AccountInfoHandler.ACCOUNT_STATE_COMPLETE:
                    // Unlike the other branches, this call is made directly on the callback's
                    // thread rather than being posted to the main thread.
                    ifViewAttached(RegistrationMvpView::registrationComplete);
                    break;
                case AccountInfoHandler.ACCOUNT_STATE_CONTRACT_NOT_AGREED:
                    changeActivityState(RegistrationActivityState.ACCEPT_CONTRACTS);
                    break;
                case AccountInfoHandler.ACCOUNT_STATE_ACCOUNT_BLOCKED:
                    // Clears the credentials the same way as deleteAllAccountData but stores the
                    // blocked state instead of waiting-phone.
                    blockAccountData();
                    changeActivityState(RegistrationActivityState.CREATE_ACCOUNT);
                    break;
                default:
                    log.error("wrong code{}", entry.toString());
                    break;
            }
        } else {
            // The server error is only logged; the view gets no error display.
            int error_id = Integer.parseInt(entry.getError().getId());
            log.error("error: code:{} {}", error_id, entry.getError().toString());
        }
    }

    private void deleteAllAccountData(){
        log.error("deleteAllAccountData");

        WeldebexApplication app = WeldebexApplication.getInstance();

        ApplicationSettings.deleteAccountID(app);
        ApplicationSettings.deleteAccountKey(app);
        ApplicationSettings.deleteEmail(app);
        ApplicationSettings.deletePhone(app);
        AccountInfoHandler.saveNewAccountState(app, AccountInfoHandler.ACCOUNT_STATE_WAITING_PHONE);
    }

    private boolean isUserTakeRightsForGettingHisData(){
        WeldebexApplication app = WeldebexApplication.getInstance();
        return ApplicationSettings.isUserTakeRightsForGettingHisData(app);
    }

    private void blockAccountData(){
        log.error("deleteAllAccountData");

        WeldebexApplication app = WeldebexApplication.getInstance();

        ApplicationSettings.deleteAccountID(app);
        ApplicationSettings.deleteAccountKey(app);
        ApplicationSettings.deleteEmail(app);
        ApplicationSettings.deletePhone(app);
        AccountInfoHandler.saveNewAccountState(app, AccountInfoHandler.ACCOUNT_STATE_ACCOUNT_BLOCKED);
    }

    private void saveNewAccountState(int code, String cause){

        WeldebexApplication app = WeldebexApplication.getInstance();

        AccountInfoHandler.saveNewAccountState(app, code);
        // The cause is the value field of the server's state entry.
        AccountInfoHandler.saveNewAccountStateCouse(app, cause);
    }

    private void onError(Throwable throwable){

        log.error("onError:", throwable);
        processDisplayHide();

        // Errors that are not HTTP errors are only logged, and the view shows no error.
        if(throwable instanceof HttpException){

            final int code = ((HttpException) throwable).code();

            // 519 and any unlisted status show the generic message, e.g. 404 gives the generic
            // title plus the formatted text with 404. Only 520 also wipes the account data and
            // returns to account creation; 523 and 550 give the same generic result as default.
            switch (code){
                case 519:
                default:
                    errorsDisplayShow(code, ERROR_HAS_OCCURRED, String.format(ERROR_HAS_OCCURRED_FORMAT, code));
                    break;
                case 520:
                    deleteAllAccountData();
                    errorsDisplayShow(code, "Неверный аккаунт", String.format("Произошла ошибка %d. Повторите запрос кода", code));
                    changeActivityState(RegistrationActivityState.CREATE_ACCOUNT);
                    break;
                case 523:
                case 550:
                    errorsDisplayShow(code, ERROR_HAS_OCCURRED, String.format(ERROR_HAS_OCCURRED_FORMAT, code));
                    break;
            }
        }
    }

    private void errorsDisplayShow(int code, String title, String details){

        // Completable.complete() finishes at once, and observeOn moves the callback onto the main
        // thread. The disposable is kept so that destroy drops a pending post.
        Disposable disposable = Completable.
            complete()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    () -> ifViewAttached(view -> view.errorsDisplayShow(code, title, details))
            );
        disposables.add(disposable);
    }

    private void processDisplayHide(){

        Disposable disposable = Completable.
            complete()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                () -> ifViewAttached(RegistrationMvpView::processDisplayHide)
            );
        disposables.add(disposable);
    }

    private void processDisplayShow(){

        Disposable disposable = Completable.
                complete()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> ifViewAttached(RegistrationMvpView::processDisplayShow)
                );
        disposables.add(disposable);
    }

    private void changeActivityState(final RegistrationActivityState registrationActivityState, final Object... objects) {

        // The objects array is forwarded as given and is empty when no extras are passed.
        Disposable disposable = Completable.
                complete()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> ifViewAttached(view -> view.changeActivityState(registrationActivityState, objects))
                );
        disposables.add(disposable);
    }

    public void autoCheckNetState(){

        startTimer();
    }

    private Observable<Long> waitCodeTimer() {

        // interval emits 0, 1, 2 and so on every 5 seconds on the io scheduler, and observeOn
        // delivers each tick to the main thread.
        return Observable.interval(TIMER_INTERVAL_SECONDS, TimeUnit.SECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private void startTimer(){

        // The timer runs until destroy, and each call to autoCheckNetState starts another one
        // alongside any earlier timer.
        Disposable disposable = waitCodeTimer().subscribe(
                this::updateTimer
        );
        disposables.add(disposable);
    }

    private void updateTimer(Long tick){

        log.debug("updateTimer:{}", tick);

        ifViewAttached(view -> {
            // The network is checked only while a view is attached, so a tick with no view does
            // nothing.
            if(NetUtils.isOnline()) {
                view.noServerConnectionDisplayHide();
            } else {
                view.noServerConnectionDisplayShow();
            }
        });
    }
}
