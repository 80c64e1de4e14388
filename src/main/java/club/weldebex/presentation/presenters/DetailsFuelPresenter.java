/*
 * Loads one page of fuel payments for the stored account using its id and key. Both
 * server-reported errors and call failures are routed to the view's onErrorFuel, so the view gets
 * one error callback that carries a code. destroy cancels a running request.
 */
package club.weldebex.presentation.presenters;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.DetailsFuelMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.DetailsFuelEntity;
import club.weldebex.settings.ApplicationSettings;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import retrofit2.HttpException;

public class DetailsFuelPresenter extends MvpBasePresenter<DetailsFuelMvpView> {

    private CompositeDisposable disposables = new CompositeDisposable();

    private RestService restService;

    public DetailsFuelPresenter() {
        this.restService = new RestService();
    }

    @Override
    public void destroy() {
        super.destroy();
        disposables.dispose();
    }

    public void getDetailsFuelPayments(int page) {
        WeldebexApplication weldebexApplication = WeldebexApplication.getInstance();
        String id = Integer.toString(ApplicationSettings.getAccountID(weldebexApplication));
        String key = ApplicationSettings.getAccountKey(weldebexApplication);

        Disposable disposable = restService.detailsFuelPayments(id, key, page)
                .subscribe(this::onSuccessDetailsFuel, this::onErrorDetailsFuel);
        disposables.add(disposable);
    }

    private void onSuccessDetailsFuel(DetailsFuelEntity detailsFuelEntity) {
        // A non-null err field marks the reply as failed even though the call succeeded; the text
        // must parse as an integer, which the view then receives as the error code.
        if(detailsFuelEntity.getErr() != null) {
            int errorCode = Integer.parseInt(detailsFuelEntity.getErr());
            ifViewAttached(v -> v.onErrorFuel(errorCode));
        } else {
            ifViewAttached(v -> v.onSuccesFuel(detailsFuelEntity));
        }
    }

    /**
     * HTTP failures pass their status code and any other failure passes 0; the final copy lets the
     * lambda capture it.
     */
    private void onErrorDetailsFuel(Throwable throwable) {
        int responseCode = 0;
        if (throwable instanceof HttpException)
            responseCode = ((HttpException) throwable).code();
        int finalResponseCode = responseCode;
        ifViewAttached(v -> v.onErrorFuel(finalResponseCode));
    }
}
