/*
 * Runs two background jobs that never call the view. The first loads tariffs into the application
 * object; the second checks the stored account against the server. When the account check gets
 * code 520, either as an HTTP status or as a response error ID, it deletes the stored account ID,
 * key, email and phone. It then resets the account state to waiting for a phone number.
 */
package club.weldebex.presentation.presenters;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.WeldebexMainMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.InfoEntry;
import club.weldebex.rest.entity.tarifs.TarifsEntry;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.settings.ApplicationSettings;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.HttpException;

public class WeldebexMainPresenter extends MvpBasePresenter<WeldebexMainMvpView> {
    private static final Logger log = LoggerFactory.getLogger(WeldebexMainPresenter.class);
    private CompositeDisposable disposables = new CompositeDisposable();
    private RestService restService = new RestService();

    @Override
    public void destroy() {
        super.destroy();
        disposables.dispose();
    }

    public void requestTarifs() {
        log.debug("requestTarifs");
        WeldebexApplication application = WeldebexApplication.getInstance();
        int accountID = ApplicationSettings.getAccountID(application);
        String accountKey = ApplicationSettings.getAccountKey(application);
        Disposable dis = restService.getTarifs(Integer.toString(accountID), accountKey)
                .subscribe(this::onSuccessTarifs, this::onErrorTarifs);
        disposables.add(dis);
    }

    private void onSuccessTarifs(TarifsEntry tarifsEntry) {
        log.debug("onSuccessTarifs:{}", tarifsEntry);
        // The tariffs are kept on the application singleton, where other code holding the
        // application can read them.
        WeldebexApplication.getInstance().setTarifsEntry(tarifsEntry);
    }

    private void onErrorTarifs(Throwable throwable) {
        // Failures are only logged, so the tariffs already stored on the application stay as they
        // were.
        log.error("onErrorTarifs:{}", throwable);
    }


    public void requestAccountInfo() {
        log.debug("requestAccountInfo");

        WeldebexApplication application = WeldebexApplication.getInstance();
        int accountID = ApplicationSettings.getAccountID(application);
        String accountKey = ApplicationSettings.getAccountKey(application);

        // Without a stored ID and key no request is made; the method just logs.
        if (accountID != ApplicationSettings.ACCOUNT_ID_NO_VALUE && accountKey != null) {
            Disposable disposable = restService.infoAccount(Integer.toString(accountID), accountKey)
                    .subscribe(this::onSuccessAccount, this::onErrorAccount);
            disposables.add(disposable);
        } else {
            log.error("requestAccountInfo no id or key");
        }
    }



    private void onErrorAccount(Throwable throwable) {
        log.debug("",throwable);
        // Non-HTTP failures, such as network errors, are logged and otherwise ignored, so stored
        // data is kept.
        if(throwable instanceof HttpException){
            int code = ((HttpException)throwable).code();
            codeProcess(code);
        }
    }

    private void codeProcess(int code) {
        log.debug("codeProcess {}",code);
        // 520: the stored account key is no longer valid
        if(code == 520){
            deleteAllAccountData();
        }
    }

    private void onSuccessAccount(InfoEntry infoEntry) {
        log.debug("all good {}", infoEntry);
        if(infoEntry.hasError()){
            // The error ID is a string parsed to an int, so a server error takes the same
            // codeProcess path as an HTTP status.
            int code = Integer.parseInt(infoEntry.getError().getId());
            codeProcess(code);
        }
    }

    /**
     * Clears the ID, key, email and phone, then sets the account state to
     * ACCOUNT_STATE_WAITING_PHONE.
     */
    private void deleteAllAccountData() {
        log.error("deleteAllAccountData");
        WeldebexApplication application = WeldebexApplication.getInstance();
        ApplicationSettings.deleteAccountID(application);
        ApplicationSettings.deleteAccountKey(application);
        ApplicationSettings.deleteEmail(application);
        ApplicationSettings.deletePhone(application);
        AccountInfoHandler.saveNewAccountState(application,AccountInfoHandler.ACCOUNT_STATE_WAITING_PHONE);
    }
}
