/*
 * Loads one page of rent payments for the stored account and, on a reply without an error,
 * remembers that reply's rent id before passing the entity to the view. A reply carrying an error
 * and a failed call both end in onErrorRent. destroy cancels any running request.
 */
package club.weldebex.presentation.presenters;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.DetailsRentMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.DetailsRentEntity;
import club.weldebex.settings.ApplicationSettings;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.HttpException;

public class DetailsRentPresenter extends MvpBasePresenter<DetailsRentMvpView> {

    private static final Logger log = LoggerFactory.getLogger(DetailsRentPresenter.class);

    private CompositeDisposable disposables = new CompositeDisposable();

    private RestService restService;

    /**
     * Stays -1 until a reply without an error arrives; after that it holds the rent id of the
     * latest such page, which getRentId exposes.
     */
    private int rentId = -1;

    public DetailsRentPresenter() {
        this.restService = new RestService();
    }

    public int getRentId() {
        return rentId;
    }

    @Override
    public void destroy() {
        super.destroy();
        disposables.dispose();
    }

    public void getDetailsRentPayments(int page) {
        WeldebexApplication weldebexApplication = WeldebexApplication.getInstance();
        String id = Integer.toString(ApplicationSettings.getAccountID(weldebexApplication));
        String key = ApplicationSettings.getAccountKey(weldebexApplication);

        Disposable disposable = restService.detailsRentPayments(id, key, page)
                .subscribe(this::onSuccessDetailsRent, this::onErrorDetailsRent);
        disposables.add(disposable);
    }

    private void onSuccessDetailsRent(DetailsRentEntity detailsRentEntity) {
        if (detailsRentEntity.getError() == null) {
            rentId = detailsRentEntity.getRent_id();
            ifViewAttached(v -> v.onSuccesRent(detailsRentEntity));
        } else {
            // A server-reported error is turned into a plain Exception, so the view gets code 0
            // for it, just as for a non-HTTP failure.
            onErrorDetailsRent(new Exception("error"));
        }
    }

    /**
     * An HttpException gives its status code and anything else gives 0.
     */
    private void onErrorDetailsRent(Throwable throwable) {
        log.error("{}", throwable);
        int responseCode = 0;
        if (throwable instanceof HttpException)
            responseCode = ((HttpException) throwable).code();
        int finalResponseCode = responseCode;
        ifViewAttached(v -> v.onErrorRent(finalResponseCode));
    }
}
