/*
 * Loads the signed-in account's user info and its bound cards, deletes a card and sets the account
 * email, each through one RestService call. Every request reads the account id and key from
 * ApplicationSettings and keeps its subscription in one shared CompositeDisposable, which destroy
 * cancels as a whole. Results reach the view only through ifViewAttached, so a result that arrives
 * with no view attached is dropped. A successful deletion calls getListCard again, so the view
 * gets the new list through updateListCard. Errors from both listing and deleting go to
 * errorListCard, while the email outcome is only logged.
 */
package club.weldebex.presentation.presenters;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.ProfileMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.BindingsCardsEntity;
import club.weldebex.rest.entity.UnbindingResEntity;
import club.weldebex.rest.entity.UserInfoEntry2;
import club.weldebex.settings.ApplicationSettings;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfilePresenter extends MvpBasePresenter<ProfileMvpView> {

    private static final Logger log = LoggerFactory.getLogger(ProfilePresenter.class);

    /**
     * Holds every request subscription so that destroy can cancel them together; RxJava disposes
     * anything added after that at once.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private RestService restService = new RestService();

    @Override
    public void destroy() {
        super.destroy();

        // Runs after the base teardown and cancels requests still in flight, so their callbacks no
        // longer fire.
        disposables.dispose();
    }

    public void requestUserInfo(){
        WeldebexApplication app = WeldebexApplication.getInstance();
        // The stored id is an int and is sent as its decimal string, e.g. 42 becomes "42".
        String id = Integer.toString(ApplicationSettings.getAccountID(app));
        String key = ApplicationSettings.getAccountKey(app);

        Disposable disposable = restService.getUserInfo2(id, key).
                subscribe(
                        result -> onOkUserInfo(result),
                        throwable -> onFailedUserInfo(throwable)
                );
        disposables.add(disposable);
    }

    private void onOkUserInfo(UserInfoEntry2 userInfoEntry) {
        log.debug("onOkUserInfo result:{}", userInfoEntry);

        // With no view attached the result is only logged.
        ifViewAttached(view -> view.onUserInfoSuccess(userInfoEntry));
    }

    private void onFailedUserInfo(Throwable throwable){
        ifViewAttached(view -> view.onUserInfoError(throwable));
    }

    public void getListCard(){

        WeldebexApplication app = WeldebexApplication.getInstance();
        String id = Integer.toString(ApplicationSettings.getAccountID(app));
        String key = ApplicationSettings.getAccountKey(app);

        // Shares onErrorCard with deleteCard, so the view cannot tell a list failure from a delete
        // failure.
        Disposable disposable = restService.listCards(id, key).
                subscribe(
                        result -> onListCard(result),
                        error -> onErrorCard(error)
                );
        disposables.add(disposable);
    }

    private void onListCard(BindingsCardsEntity bindingsCardsEntity){
        log.debug("onListCard:{}", bindingsCardsEntity);

        ifViewAttached(view -> view.updateListCard(bindingsCardsEntity));
    }

    public void deleteCard(String idCard){

        log.error("deleteCard:{}", idCard);

        WeldebexApplication app = WeldebexApplication.getInstance();
        String id = Integer.toString(ApplicationSettings.getAccountID(app));
        String key = ApplicationSettings.getAccountKey(app);


        Disposable disposable = restService.deleteCard(id, key, idCard).
                subscribe(
                        result -> onCardDeleted(result),
                        error -> onErrorCard(error)
                );
        disposables.add(disposable);
    }

    private void onErrorCard(Throwable throwable){
        log.error("onErrorCard:",throwable);
        ifViewAttached(view -> view.errorListCard(throwable));
    }

    private void onCardDeleted(UnbindingResEntity unbindingResEntity){
        log.debug("onCardDeleted:{}", unbindingResEntity);

        // The delete response itself is never shown; the view learns of the removal only when the
        // reloaded list arrives, and a failed reload goes to onErrorCard.
        getListCard();
    }

    public void sendEmail(String email){


        WeldebexApplication app = WeldebexApplication.getInstance();
        String id = Integer.toString(ApplicationSettings.getAccountID(app));
        String key = ApplicationSettings.getAccountKey(app);


        // Method references are used here; onSuccessEmail takes no argument, so the success signal
        // carries no value.
        Disposable disposable = restService.setEmail(id, key, email).
                subscribe(
                        this::onSuccessEmail,
                        this::onErrorEmail
                );
        disposables.add(disposable);
    }

    /**
     * Neither email callback touches the view, so the user sees no confirmation or error.
     */
    private void onSuccessEmail(){
        log.debug("onSuccessEmail");
    }

    private void onErrorEmail(Throwable throwable){
        log.error("onErrorEmail", throwable);
    }
}
