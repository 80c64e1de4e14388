/*
 * Loads one page of ad payments for the stored account, sending its id and key, and passes the
 * entity to the view or, on failure, an error code. destroy cancels the request if it is still
 * running.
 */
package club.weldebex.presentation.presenters;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.DetailsAdMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.DetailsAdEntity;
import club.weldebex.settings.ApplicationSettings;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import retrofit2.HttpException;

public class DetailsAdPresenter extends MvpBasePresenter<DetailsAdMvpView> {

    private CompositeDisposable disposables = new CompositeDisposable();

    private RestService restService;

    public DetailsAdPresenter() {
        this.restService = new RestService();
    }

    @Override
    public void destroy() {
        super.destroy();
        disposables.dispose();
    }

    public void getDetailsAdPayments(int page) {
        WeldebexApplication weldebexApplication = WeldebexApplication.getInstance();
        String id = Integer.toString(ApplicationSettings.getAccountID(weldebexApplication));
        String key = ApplicationSettings.getAccountKey(weldebexApplication);

        Disposable disposable = restService.detailsAdPayments(id, key, page)
                .subscribe(this::onSuccessDetailsAd, this::onErrorDetailsAd);
        disposables.add(disposable);
    }

    private void onSuccessDetailsAd(DetailsAdEntity detailsAdEntity) {
        ifViewAttached(v -> v.onSuccess(detailsAdEntity));
    }

    /**
     * The view receives the HTTP status for an HttpException and 0 for any other failure; the copy
     * into a final local is needed because the lambda can only capture an effectively final
     * variable.
     */
    private void onErrorDetailsAd(Throwable throwable) {
        int responseCode = 0;
        if (throwable instanceof HttpException)
            responseCode = ((HttpException) throwable).code();
        int finalResponseCode = responseCode;
        ifViewAttached(v -> v.onError(finalResponseCode));
    }
}
