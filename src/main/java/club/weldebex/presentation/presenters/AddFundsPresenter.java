/*
 * Sends a top-up request for the stored account and passes the returned AdFundsEntity, or an error
 * code, to the view. addFunds reads the account id and key from ApplicationSettings on each call,
 * and its subscription is kept in a CompositeDisposable that destroy disposes.
 */
package club.weldebex.presentation.presenters;

import androidx.annotation.NonNull;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.AddFundsMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.AdFundsEntity;
import club.weldebex.settings.ApplicationSettings;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import retrofit2.HttpException;

public class AddFundsPresenter extends MvpBasePresenter<AddFundsMvpView> {

    private RestService restService;
    private CompositeDisposable disposables;

    /**
     * Both fields are set once here and never replaced.
     */
    public AddFundsPresenter() {

        disposables = new CompositeDisposable();
        restService = new RestService();
    }

    @Override
    public void destroy() {
        super.destroy();
        this.disposables.dispose();
    }

    /**
     * onCredit goes to RestService.addFunds unchanged; calls are not deduplicated, so two calls
     * send two requests.
     */
    public void addFunds(int onCredit) {


        WeldebexApplication application = WeldebexApplication.getInstance();
        String accountId = Integer.toString(ApplicationSettings.getAccountID(application));
        String accountKey = ApplicationSettings.getAccountKey(application);
        Disposable disposable = restService.addFunds(accountId, accountKey, onCredit).subscribe(
                new Consumer<AdFundsEntity>() {
                    @Override
                    public void accept(final AdFundsEntity topUpEntry) throws Exception {
                        AddFundsPresenter.this.onSuccessAddFunds(topUpEntry);
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        AddFundsPresenter.this.onErrorAddFunds(e);
                    }
                });

        disposables.add(disposable);
    }

    private void onSuccessAddFunds(final AdFundsEntity model) {

        ifViewAttached(new ViewAction<AddFundsMvpView>() {
            @Override
            public void run(@NonNull AddFundsMvpView view) {
                view.onSuccessAddFunds(model);
            }
        });
    }

    private void onErrorAddFunds(Throwable e) {

        // An HTTP failure passes its status code, so a 500 response gives 500. Any other failure,
        // such as no network, passes 0, so the view must treat 0 as a non-HTTP error.
        final int code = (e instanceof HttpException)
                ? ((HttpException) e).code()
                : 0;

        // If no view is attached, the code is dropped.
        ifViewAttached(new ViewAction<AddFundsMvpView>() {
            @Override
            public void run(@NonNull AddFundsMvpView view) {
                view.onErrorAddFunds(code);
            }
        });
    }

}
