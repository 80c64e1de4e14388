/*
 * Drives a contract screen with three independent requests: plain agreement text for showContract,
 * an acceptance call reported as accepted or rejected, and a contract template filled with
 * passport and address data for onSuccessContractText. Each request reads the account id and key
 * from ApplicationSettings at call time, so it uses whatever account is stored then. No request
 * depends on another having run first. All subscriptions go into one CompositeDisposable disposed
 * in destroy, and view callbacks are skipped when no view is attached.
 */
package club.weldebex.presentation.presenters;

import androidx.annotation.NonNull;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.AcceptContractMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.AcceptTextEntity;
import club.weldebex.rest.entity.ActionResult;
import club.weldebex.rest.entity.AddressEntity;
import club.weldebex.rest.entity.ContractTextEntity;
import club.weldebex.rest.entity.PasportEntity;
import club.weldebex.settings.ApplicationSettings;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.HttpException;

public class AcceptContractPresenter extends MvpBasePresenter<AcceptContractMvpView> {

    private static final Logger log = LoggerFactory.getLogger(AcceptContractPresenter.class);

    /**
     * Collects the subscriptions of all three requests.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final RestService restService = new RestService();

    @Override
    public void destroy() {
        super.destroy();
        disposables.dispose();
    }

    /**
     * Fetches the plain agreement text; unlike getContractText it does no placeholder substitution
     * or newline conversion.
     */
    public void requestAgreementText() {

        WeldebexApplication application = WeldebexApplication.getInstance();
        // The stored account id is an int and is sent as its decimal string.
        String accountId = Integer.toString(ApplicationSettings.getAccountID(application));
        String accountKey = ApplicationSettings.getAccountKey(application);

        // No scheduler is set here, so callbacks run on whatever thread RestService's stream emits
        // on.
        Disposable disposable = restService.agreementText(accountId, accountKey)
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String text) throws Exception {
                        AcceptContractPresenter.this.onSuccessText(text);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        AcceptContractPresenter.this.onErrorText(e);
                    }
                });
        disposables.add(disposable);
    }

    private void onSuccessText(String text) {
        ifViewAttached(new ViewAction<AcceptContractMvpView>() {
            @Override
            public void run(@NonNull AcceptContractMvpView view) {
                view.showContract(text);
            }
        });
    }

    /**
     * Failures of the agreement-text request are only logged; the view gets no callback, so it
     * keeps its current state.
     */
    private void onErrorText(Throwable e) {
        log.error("{}", e);
    }

    public void acceptContract() {

        WeldebexApplication application = WeldebexApplication.getInstance();
        String accountId = Integer.toString(ApplicationSettings.getAccountID(application));
        String accountKey = ApplicationSettings.getAccountKey(application);

        // Any emitted ActionResult is reported as acceptance whatever it holds; its content is
        // only logged.
        Disposable disposable = restService.acceptAgreement(accountId, accountKey)
                .subscribe(new Consumer<ActionResult>() {
                    @Override
                    public void accept(ActionResult actionResult) throws Exception {
                        AcceptContractPresenter.this.onSuccessAccept(actionResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        AcceptContractPresenter.this.onErrorAccept(e);
                    }
                });

        disposables.add(disposable);
    }

    /**
     * Any failure, network or HTTP alike, is shown as a rejection; the view gets no error detail.
     */
    private void onErrorAccept(Throwable e) {
        log.error("{}", e);
        ifViewAttached(new ViewAction<AcceptContractMvpView>() {
            @Override
            public void run(@NonNull AcceptContractMvpView view) {
                view.onRejectedContract();
            }
        });
    }

    private void onSuccessAccept(ActionResult actionResult) {
        log.debug("actionResult={}", actionResult);
        ifViewAttached(new ViewAction<AcceptContractMvpView>() {
            @Override
            public void run(@NonNull AcceptContractMvpView view) {
                view.onAcceptedContract();
            }
        });
    }

    public void getContractText() {

        WeldebexApplication application = WeldebexApplication.getInstance();
        String accountId = Integer.toString(ApplicationSettings.getAccountID(application));
        String accountKey = ApplicationSettings.getAccountKey(application);
        Disposable disposable = restService.contractText(accountId, accountKey)
                .map(new Function<ContractTextEntity, String>() {
                    @Override
                    public String apply(ContractTextEntity contractText) throws Exception {
                        return AcceptContractPresenter.this.mapContract(contractText);
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String contractText) throws Exception {
                        AcceptContractPresenter.this.onSuccessContractText(contractText);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        AcceptContractPresenter.this.onErrorContractText(e);
                    }
                });

        disposables.add(disposable);
    }

    private void onSuccessContractText(String contractText) {
        log.error("onSuccessContractText:{}", contractText);
        ifViewAttached(new ViewAction<AcceptContractMvpView>() {
            @Override
            public void run(@NonNull AcceptContractMvpView view) {
                view.onSuccessContractText(contractText);
            }
        });
    }

    /**
     * HttpException reaches the view with its status code. Other failures, including exceptions
     * thrown in mapContract, reach it with code 0.
     */
    private void onErrorContractText(Throwable e) {
        log.error("onErrorContractText:{}", e);
        final int code = (e instanceof HttpException) ? ((HttpException) e).code() : 0;
        ifViewAttached(new ViewAction<AcceptContractMvpView>() {
            @Override
            public void run(@NonNull AcceptContractMvpView view) {
                view.onErrorContractText(code);
            }
        });


    }

    /**
     * Joins title, text, signature and footer with a newline after each, fills the placeholders,
     * then turns every newline into <br>. Example: title "T", text "Hi {FirstName}", signature
     * "S", footer "F" and first name "Ann" give "T<br>Hi Ann<br>S<br>F<br>".
     */
    private String mapContract(ContractTextEntity entity) {

        AcceptTextEntity acceptText = entity.getAcceptText();
        // A null part is concatenated as the text "null" rather than failing.
        String text = acceptText.getTitle() +
                "\n" +
                acceptText.getText() +
                "\n" +
                acceptText.getSignature() +
                "\n" +
                acceptText.getFooter() +
                "\n";

        // A null passport or address throws NullPointerException, as does a null value passed to
        // replace; either one sends the request down the error path.
        PasportEntity pasport = entity.getPasport();
        AddressEntity address = pasport.getAddress();
        // Each replace swaps every occurrence, in this order, so a substituted value that contains
        // a later placeholder would be filled too; a placeholder absent from the template is
        // ignored.
        String out = text.replace("{LastName}", pasport.getLname());
        out = out.replace("{FirstName}", pasport.getFname());
        out = out.replace("{SecondName}", pasport.getSname());
        out = out.replace("{bdate}", pasport.getBdate());
        out = out.replace("{PaspNumber}", pasport.getNumber());
        out = out.replace("{PaspIssued}", pasport.getIssued());
        out = out.replace("{PaspDate}", pasport.getDate());

        out = out.replace("{PaspCountry}", address.getCountry());
        out = out.replace("{PaspCity}", address.getCity());
        out = out.replace("{PaspStreet}", address.getStreet());
        out = out.replace("{PaspHouse}", address.getHouse());
        out = out.replace("{PaspApartment}", address.getApartment());

        // Runs after substitution, so newlines inside passport or address values also become <br>.
        out = out.replace("\n", "<br>");
        return out;
    }
}
