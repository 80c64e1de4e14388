/*
 * Fetches the agreement text for the stored account, using its id and key, and asks the view to
 * show it as the contract. destroy cancels the request if it is still running.
 */
package club.weldebex.presentation.presenters;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.DocumentsMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.settings.ApplicationSettings;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentsPresenter extends MvpBasePresenter<DocumentsMvpView> {

    private static final Logger log = LoggerFactory.getLogger(DocumentsPresenter.class);

    private CompositeDisposable disposables = new CompositeDisposable();

    private RestService restService;

    public DocumentsPresenter() {
        this.restService = new RestService();
    }

    @Override
    public void destroy() {
        super.destroy();
        disposables.dispose();
    }

    /**
     * Needs an account id and key already saved in ApplicationSettings; both are read at the
     * moment of the call.
     */
    public void requestAgreementText() {
        WeldebexApplication weldebexApplication = WeldebexApplication.getInstance();
        String id = Integer.toString(ApplicationSettings.getAccountID(weldebexApplication));
        String key = ApplicationSettings.getAccountKey(weldebexApplication);

        Disposable restDisposable =
                restService.agreementText(id, key)
                        .subscribe(this::onSuccessText, this::onErrorText);
        disposables.add(restDisposable);
    }

    private void onSuccessText(String text) {
        ifViewAttached(v -> v.showContract(text));
    }

    /**
     * A failure is only logged: the view gets no callback and this presenter shows no error.
     */
    private void onErrorText(Throwable throwable) {
        log.error("{}", throwable);
    }
}
