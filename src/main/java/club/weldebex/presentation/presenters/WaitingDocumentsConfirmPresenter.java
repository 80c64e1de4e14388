/*
 * Uploads the account's document photos and then polls the server until the account leaves the
 * waiting states. sendAllDocumentsPhotos fills filesQueue and sendNextUserImage uploads its head;
 * onSuccess and onError remove or retry that head and chain to the next upload, so only one upload
 * is in flight at a time. startWaitConfirmAccount runs a repeating timer whose every tick calls
 * infoAccount; onSuccessInfo saves the returned state and maps it to a view callback. All
 * subscriptions share one CompositeDisposable, which destroy disposes.
 */
package club.weldebex.presentation.presenters;

import android.content.Context;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.WaitingDocumentsConfirmMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.InfoEntry;
import club.weldebex.rest.entity.StateEntry;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.settings.ApplicationFilesSettings;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.utils.LogEvent;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaitingDocumentsConfirmPresenter extends MvpBasePresenter<WaitingDocumentsConfirmMvpView> {
    private final static Logger log = LoggerFactory.getLogger(WaitingDocumentsConfirmPresenter.class);
    /**
     * Collects the upload, timer and account-info subscriptions so destroy can cancel them
     * together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private RestService restService;
    /**
     * Period of the account-info polling timer in seconds; REQUEST_TIMEOUT_INITIAL_DELAY is the
     * wait before the first tick, also in seconds.
     */
    private final static int REQUEST_TIMEOUT_SECONDS = 30;
    private final static int REQUEST_TIMEOUT_INITIAL_DELAY = 1;

    private final static int ATTEMPTS_LIMIT = 5;
    /**
     * When the stored account creation code equals this value only photo 1 is uploaded; any other
     * code uploads photos 1 to 4.
     */
    private final static int CODE_REGISTRATION_INCOMPLETE_HAS_SUBSCRIBED_OFFER = 3;
    /**
     * Photo indexes still to upload. The head is the photo being uploaded, and it is removed only
     * on success, once the retry limit is passed, or when its file is missing.
     */
    private Queue<Integer> filesQueue;
    private String filesDir;
    /**
     * Counts consecutive upload failures of the head. onSuccess and dropping the head reset it to
     * zero.
     */
    private int errorsCount;


    public WaitingDocumentsConfirmPresenter() {
        filesQueue = new ArrayDeque<>();
        restService = new RestService();
    }

    public void sendAllDocumentsPhotos() {
        Context context = WeldebexApplication.getInstance();

        // Kept in a field because sendNextUserImage builds each photo path from it, so it must be
        // set before the first upload starts.
        filesDir = ApplicationFilesSettings.getUserAccountPhotosFolder(context).getAbsolutePath();
        String s1 = ApplicationFilesSettings.getUserAccountPhotosFolder(context).getName();
        String s2 = ApplicationFilesSettings.getUserAccountPhotosFolder(context).getParent();
        String s3 = ApplicationFilesSettings.getUserAccountPhotosFolder(context).getPath();
        log.debug("s1={}\n s2={}\n s3={}, s4={},", s1, s2, s3, filesDir);

        int accountCreationCode = ApplicationSettings.getAccountCreationCode(context);
        // The queue is not cleared first, so a second call appends these indexes behind any still
        // pending.
        if (accountCreationCode != CODE_REGISTRATION_INCOMPLETE_HAS_SUBSCRIBED_OFFER) {
            filesQueue.add(1);
            filesQueue.add(2);
            filesQueue.add(3);
            filesQueue.add(4);
        } else {
            filesQueue.add(1);
        }

        sendNextUserImage();
    }

    private void sendNextUserImage() {
        log.debug("sendNextUserImage");
        // An empty queue ends the chain without a view callback; those are sent from onSuccess and
        // sendNextOrReportFailure instead.
        if (filesQueue.isEmpty()) {
            log.debug("filesQueue.isEmpty");
            return;
        }
        log.debug("left to send:{}", filesQueue.size());

        // peek, not poll: the head stays queued so onError can retry it, and onSuccess removes it.
        int i = filesQueue.peek();
        // Photo index i maps to the file i.jpg in filesDir; for example index 2 gives 2.jpg.
        File f = new File(filesDir, String.format(Locale.getDefault(), "%d.jpg", i));
        if (f.exists()) {


            Context context = WeldebexApplication.getInstance();
            int id = ApplicationSettings.getAccountID(context);
            String key = ApplicationSettings.getAccountKey(context);
            // Returning here leaves the queue untouched and sends no view callback, so the chain
            // stops until sendAllDocumentsPhotos is called again.
            if (id == ApplicationSettings.ACCOUNT_ID_NO_VALUE || key == null) {
                log.error("the account is not valid. photo canceled");
                return;
            }
            // The next upload starts only from onSuccess or onError, which keeps uploads strictly
            // one after another in queue order.
            Disposable d = restService
                    .uploadDocumentsPhoto(id, key, i, f)
                    .subscribe(() -> onSuccess(), e -> onError(e));

            disposables.add(d);
        } else {
            log.error("File not found:{}", f.getAbsoluteFile());
            // A missing photo is dropped, and reported like one that failed past the retry limit.
            filesQueue.poll();
            errorsCount = 0;
            sendNextOrReportFailure();
        }
    }

    private void onError(Throwable e) {
        log.error("errorsCount:{} {}", errorsCount, e);
        errorsCount++;
        // With ATTEMPTS_LIMIT 5 the counter reaches 6 on the sixth straight failure, so a photo
        // gets one attempt plus five immediate retries before it is dropped.
        if(errorsCount>ATTEMPTS_LIMIT){
            filesQueue.poll();
            errorsCount = 0;
        }
        // Both a retry of the same head and a move to the next photo go through here; the failure
        // callback fires only when the dropped photo was the last one queued.
        sendNextOrReportFailure();
    }

    private void sendNextOrReportFailure() {
        // The queue is empty here only after a photo was dropped, so the view hears
        // onSendDocumentPhotoFailed even if earlier photos were sent.
        if (filesQueue.isEmpty()) {
            ifViewAttached(v -> v.onSendDocumentPhotoFailed());
        } else {
            sendNextUserImage();
        }
    }

    /**
     * Resets the retry counter, removes the uploaded head, and either reports that every queued
     * photo was sent or starts the next upload.
     */
    private void onSuccess() {
        log.debug("onSuccess. left to send:{}", filesQueue.size());
        errorsCount = 0;
        filesQueue.poll();
        if (filesQueue.isEmpty()) {
            ifViewAttached(v -> v.onAllDocumentsPhotoSent());
        } else {
            sendNextUserImage();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Disposing cancels pending uploads and stops the polling timer; a disposed
        // CompositeDisposable also disposes anything added later, so new uploads or polls do
        // nothing after destroy.
        disposables.dispose();
    }

    /**
     * None of the state branches in onSuccessInfo stops this timer; polling runs until destroy.
     */
    public void startWaitConfirmAccount() {
        log.debug("startWaitConfirmAccount");
        Disposable timerDisposable = waitConfirmTimer()
                .subscribe(
                        t -> updateTimer(t), e -> errorTimer(e)
                );
        disposables.add(timerDisposable);
    }

    private Observable<Long> waitConfirmTimer() {
        // Emits 0, 1, 2 and so on, first after 1 second and then every 30 seconds, on the io
        // scheduler, so updateTimer and each request start off the main thread.
        return Observable.interval(REQUEST_TIMEOUT_INITIAL_DELAY, REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS, Schedulers.io());
    }

    private void updateTimer(long h) {
        log.debug("updateTimer:{}", h);
        requestAccountInfo();
    }

    private void errorTimer(Throwable e) {
        log.error("errorTimer:", e);
    }


    private void requestAccountInfo() {
        log.debug("requestAccountInfo");

        Context context = WeldebexApplication.getInstance();
        // infoAccount takes the account id as a string, unlike uploadDocumentsPhoto, which takes
        // the int.
        String id = Integer.toString(ApplicationSettings.getAccountID(context));
        String key = ApplicationSettings.getAccountKey(context);

        Disposable d = restService
                .infoAccount(id, key)
                .subscribe(r -> onSuccessInfo(r), e -> onErrorInfo(e))
        ;
        disposables.add(d);
    }

    /**
     * Called before the state switch so the stored state and its cause are current when a view
     * callback runs.
     */
    private void saveNewAccountState(int state, String cause) {
        Context context = WeldebexApplication.getInstance();
        AccountInfoHandler.saveNewAccountState(context, state);
        AccountInfoHandler.saveNewAccountStateCouse(context, cause);
    }

    private void onSuccessInfo(InfoEntry r) {
        log.debug("onSuccessInfo");
        // A response flagged as an error is skipped without a view callback; the next timer tick
        // asks again.
        if(r.hasError()){return;}

        StateEntry result  = r.getResult();
        int state = Integer.parseInt(result.getState());
        saveNewAccountState(state,result.getValue());
        log.debug("onSuccessInfo state={}",state);

        String doc = result.getDoc();
        if (doc != null ) {


            // doc is only logged, the value "1,1,1,1" at debug level and anything else at error
            // level; it does not affect the state handling below.
            switch (doc) {
                default:
                    log.error("=2=>photos: {}", doc);
                    break;
                case "1,1,1,1":
                    log.debug("=2=>photos: {}", doc);
                    break;
            }
        }

        // Each known state maps to one view callback; WAITING_ACCESS and unknown states only log,
        // so the screen keeps waiting for the next poll.
        switch (state) {
            case AccountInfoHandler.ACCOUNT_STATE_WAITING_PHONE:
            // Back in an early registration state: the stored credentials are wiped and the state
            // reset to WAITING_PHONE before the view is told fatal.
            case AccountInfoHandler.ACCOUNT_STATE_WAITING_CONFIRM: {
                deleteAllAccountData();
                ifViewAttached(WaitingDocumentsConfirmMvpView::fatal);
            }
            break;
            case AccountInfoHandler.ACCOUNT_STATE_WAITING_DOCUMENTS_PHOTO: {

                log.error("TODO: ACCOUNT_STATE_WAITING_DOCUMENTS_PHOTO");
                ifViewAttached(WaitingDocumentsConfirmMvpView::onSendDocumentPhotoFailed);
            }
            break;
            case AccountInfoHandler.ACCOUNT_STATE_WAITING_ACCESS:
                log.debug("ACCOUNT_STATE_WAITING_ACCESS");
                break;
            case AccountInfoHandler.ACCOUNT_STATE_WAITING_CONTRACT_AGREE: {
                ifViewAttached(WaitingDocumentsConfirmMvpView::onDocumentsConfirmed);
            }
            break;
            // Analytics events are logged for rejection and completion only;
            // WAITING_CONTRACT_AGREE also calls onDocumentsConfirmed but logs no event.
            case AccountInfoHandler.ACCOUNT_STATE_DOCUMENTS_REJECTED: {
                ifViewAttached(WaitingDocumentsConfirmMvpView::onDocumentsRejected);
                LogEvent.rejectRegistration();
            }
            break;
            case AccountInfoHandler.ACCOUNT_STATE_COMPLETE: {
                ifViewAttached(WaitingDocumentsConfirmMvpView::onDocumentsConfirmed);
                LogEvent.confirmRegistration();
            }
            break;
            case AccountInfoHandler.ACCOUNT_STATE_CONTRACT_NOT_AGREED: {
                log.error("TODO: ACCOUNT_STATE_CONTRACT_NOT_AGREED");
                ifViewAttached(WaitingDocumentsConfirmMvpView::fatal);
            }
            break;
            // Credentials are cleared and the state is saved as blocked, overwriting the value
            // saveNewAccountState stored above.
            case AccountInfoHandler.ACCOUNT_STATE_ACCOUNT_BLOCKED: {
                log.error("TODO: ACCOUNT_STATE_ACCOUNT_BLOCKED");
                blockAccountData();
                ifViewAttached(WaitingDocumentsConfirmMvpView::fatal);
            }
            break;
            default:
                log.error("unknown state={}", state);
                break;
        }
    }

    private void onErrorInfo(Throwable e) {
        log.error("onErrorInfo:{}", e);
    }

    /**
     * Clears the same four settings as deleteAllAccountData but records
     * ACCOUNT_STATE_ACCOUNT_BLOCKED instead of WAITING_PHONE.
     */
    private void blockAccountData() {
        log.error("deleteAllAccountData");
        Context context = WeldebexApplication.getInstance();

        ApplicationSettings.deleteAccountID(context);
        ApplicationSettings.deleteAccountKey(context);
        ApplicationSettings.deleteEmail(context);
        ApplicationSettings.deletePhone(context);

        AccountInfoHandler.saveNewAccountState(context, AccountInfoHandler.ACCOUNT_STATE_ACCOUNT_BLOCKED);
    }

    /**
     * Clears the account id, key, email and phone and sets the stored state to WAITING_PHONE, the
     * phone step of registration.
     */
    private void deleteAllAccountData() {
        log.error("deleteAllAccountData");
        Context context = WeldebexApplication.getInstance();

        ApplicationSettings.deleteAccountID(context);
        ApplicationSettings.deleteAccountKey(context);
        ApplicationSettings.deleteEmail(context);
        ApplicationSettings.deletePhone(context);

        AccountInfoHandler.saveNewAccountState(context, AccountInfoHandler.ACCOUNT_STATE_WAITING_PHONE);
    }

}
