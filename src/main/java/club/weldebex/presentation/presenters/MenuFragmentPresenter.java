/*
 * Drives the menu screen's MVP view. Each request method reads the stored account ID and key,
 * subscribes to a RestService call, and sends the outcome to a private handler. That handler
 * passes the result on to the view only while one is attached. Every subscription goes into one
 * CompositeDisposable that destroy() disposes, so results arriving after teardown are dropped.
 * checkUpdate works apart from the REST calls: it asks Play Core whether an immediate in-app
 * update is available and reports a boolean.
 */
package club.weldebex.presentation.presenters;

import androidx.core.util.Pair;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.MenuFragmentMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.BalanceEntry;
import club.weldebex.rest.entity.ConfigEntry;
import club.weldebex.rest.entity.UserInfoEntry;
import club.weldebex.rest.entity.UserInfoEntry2;
import club.weldebex.settings.ApplicationSettings;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuFragmentPresenter extends MvpBasePresenter<MenuFragmentMvpView> {
    private static final Logger log = LoggerFactory.getLogger(MenuFragmentPresenter.class);
    RestService restService;
    /**
     * Tracks every REST subscription; once disposed, any subscription added later is disposed at
     * once, so request methods deliver nothing after destroy().
     */
    CompositeDisposable disposables;

    public MenuFragmentPresenter() {
        disposables = new CompositeDisposable();
        restService = new RestService();
    }

    /**
     * Detaches through the base class first, then cancels all in-flight requests so no handler
     * runs for a torn-down presenter.
     */
    @Override
    public void destroy() {
        super.destroy();
        disposables.dispose();
    }

    /**
     * Builds the (user ID, key) pair from ApplicationSettings; the numeric ID becomes text, e.g.
     * account 42 becomes "42".
     */
    private Pair<String, String> getCredentials() {
        WeldebexApplication app = WeldebexApplication.getInstance();
        String userID = Integer.toString(ApplicationSettings.getAccountID(app));
        String key = ApplicationSettings.getAccountKey(app);
        return new Pair<>(userID, key);
    }

    public void getBalance() {
        Pair<String, String> credentials = getCredentials();
        Disposable disposable =
                restService.getBalance(credentials.first, credentials.second)
                        .subscribe(
                                result -> onSuccess(result),
                                error -> onError(error)
                        );
        disposables.add(disposable);
    }

    /**
     * A response can carry a balance, an error entry, or both, and each part is handled on its
     * own. An error entry is only logged, so with an error and no balance the view hears nothing.
     */
    private void onSuccess(UserInfoEntry result) {
        BalanceEntry balanceEntry = result.getBalanceEntry();
        if (balanceEntry != null) {
            ifViewAttached(view -> view.onSuccessBalance(balanceEntry));
        }
        if (result.getError() != null) {
            String id = result.getError().getId();
            log.error("Error: id={}", id);
        }
    }

    /**
     * Transport and parsing failures arrive here; the view gets only the throwable's message,
     * which can be null.
     */
    private void onError(Throwable error) {
        log.error("", error);
        ifViewAttached(view -> view.onErrorBalance(error.getMessage()));
    }

    public void getImageUrl() {
        // The try catches only exceptions thrown while building or subscribing the call; failures
        // after subscription go to onConfigError instead.
        try {
            Disposable disposable = restService.getConfig()
                    .subscribe(
                            result -> onConfigComplete(result),
                            error -> onConfigError(error)
                    );
            disposables.add(disposable);
        } catch ( Exception e) {
            log.error("in getImageUrl:", e);
        }
    }

    private void onConfigComplete(ConfigEntry result) {
        ifViewAttached(view -> view.onConfigComplete(result));
    }

    private void onConfigError(Throwable error) {
        ifViewAttached(view -> view.onConfigError(error));
    }

    public void getUserInfo() {
        Pair<String, String> credentials = getCredentials();
        Disposable disposable =
                restService.getUserInfo2(credentials.first, credentials.second)
                        .subscribe(
                                result -> onOkUserInfo(result),
                                error -> onFailedUserInfo(error)
                        );
        disposables.add(disposable);
    }

    private void onOkUserInfo(UserInfoEntry2 result) {
        log.debug("onOkUserInfo result:{}", result);
        ifViewAttached(view -> view.onUserInfoSuccess(result));
    }

    private void onFailedUserInfo(Throwable error) {
        ifViewAttached(view -> view.onUserInfoError(error));
    }

    /**
     * A new AppUpdateManager is created on each call, and its lookup is not tracked in
     * disposables, so destroy() does not cancel it.
     */
    public void checkUpdate() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(WeldebexApplication.getInstance());

        // Tells the view whether an immediate update is available
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // Both conditions must hold: an update that exists but may not be installed as
            // IMMEDIATE still reports false. Only a success listener is set, so if the lookup
            // fails the view receives no call.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                ifViewAttached(view -> {
                    view.onUpdateAvailable(true);
                });
            } else {
                ifViewAttached(view -> {
                    view.onUpdateAvailable(false);
                });
            }
        });
    }


}
