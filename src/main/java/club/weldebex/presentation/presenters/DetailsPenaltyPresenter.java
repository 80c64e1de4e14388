/*
 * Loads one page of penalty payments for the stored account, sending its id and key, and hands the
 * entity to the view or an error code to onErrorPenalty. Unlike the fuel presenter, it passes the
 * entity on without checking it for a server error field. destroy cancels any running request.
 */
package club.weldebex.presentation.presenters;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.DetailsPenaltyMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.DetailsPenaltyEntity;
import club.weldebex.settings.ApplicationSettings;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import retrofit2.HttpException;

public class DetailsPenaltyPresenter extends MvpBasePresenter<DetailsPenaltyMvpView> {

    private CompositeDisposable disposables = new CompositeDisposable();

    private RestService restService;

    public DetailsPenaltyPresenter() {
        this.restService = new RestService();
    }

    @Override
    public void destroy() {
        super.destroy();
        disposables.dispose();
    }

    public void getDetailsPenaltyPayments(int page) {
        WeldebexApplication weldebexApplication = WeldebexApplication.getInstance();
        String id = Integer.toString(ApplicationSettings.getAccountID(weldebexApplication));
        String key = ApplicationSettings.getAccountKey(weldebexApplication);

        Disposable disposable = restService.detailsPenaltyPayments(id, key, page)
                .subscribe(this::onSuccessDetailsPenalty, this::onErrorDetailsPenalty);
        disposables.add(disposable);
    }

    private void onSuccessDetailsPenalty(DetailsPenaltyEntity detailsPenaltyEntity) {
        ifViewAttached(v -> v.onSuccesPenalty(detailsPenaltyEntity));
    }

    /**
     * The view receives the HTTP status for an HttpException and 0 for every other failure; the
     * final copy exists because the lambda can only capture an effectively final local.
     */
    private void onErrorDetailsPenalty(Throwable throwable) {
        int responseCode = 0;
        if (throwable instanceof HttpException)
            responseCode = ((HttpException) throwable).code();
        int finalResponseCode = responseCode;
        ifViewAttached(v -> v.onErrorPenalty(finalResponseCode));
    }
}
