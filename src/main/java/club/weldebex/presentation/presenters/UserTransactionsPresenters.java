/*
 * Loads the account's payment list on each getPayments call and passes either the result or a bare
 * failure signal to the view. The subscription is tracked in a CompositeDisposable that destroy()
 * disposes, so a reply after destruction is dropped.
 */
package club.weldebex.presentation.presenters;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.UserTransactionsMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.PaymentsEntity;
import club.weldebex.settings.ApplicationSettings;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserTransactionsPresenters extends MvpBasePresenter<UserTransactionsMvpView> {
    private static final Logger log = LoggerFactory.getLogger(UserTransactionsPresenters.class);
    private CompositeDisposable disposables = new CompositeDisposable();
    private RestService restService = new RestService();

    @Override
    public void destroy() {
        super.destroy();
        disposables.dispose();
    }

    public void getPayments(){
        log.debug("getPayments");
        WeldebexApplication application = WeldebexApplication.getInstance();
        String id = Integer.toString(ApplicationSettings.getAccountID(application));
        String key = ApplicationSettings.getAccountKey(application);

        // The third argument is fixed at 0 on every call.
        Disposable disposable = restService.listPayments(id,key,0)
                .subscribe(this::onSuccess, this::onError);
        disposables.add(disposable);
    }

    /**
     * The view is told only that loading failed; the throwable stays in the log.
     */
    private void onError(Throwable throwable) {
        log.error("onError:",throwable);
        ifViewAttached(v->v.onErrorPayments());
    }

    private void onSuccess(PaymentsEntity paymentsEntity) {
        log.debug("onSuccess:{}",paymentsEntity);
        // The entry goes to the view as received, with no error-field check.
        ifViewAttached(v->v.onSuccessPayments(paymentsEntity));
    }
}
