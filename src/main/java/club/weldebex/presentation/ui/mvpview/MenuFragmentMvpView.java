/*
 * Mosby view contract for the menu screen, with paired success and error callbacks for config,
 * user info and balance, plus an update-available flag.
 */
package club.weldebex.presentation.ui.mvpview;

import club.weldebex.rest.entity.BalanceEntry;
import club.weldebex.rest.entity.ConfigEntry;
import club.weldebex.rest.entity.UserInfoEntry2;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface MenuFragmentMvpView extends MvpView {
    void onConfigComplete(ConfigEntry configEntry);
    void onConfigError(Throwable throwable);
    void onUserInfoSuccess(UserInfoEntry2 userInfo);
    void onUserInfoError(Throwable throwable);
    void onUpdateAvailable(boolean is_upgrade);

    void onSuccessBalance(BalanceEntry entry);
    /**
     * Unlike the config and user info errors, which carry a Throwable, the balance error arrives
     * as a plain string.
     */
    void onErrorBalance(String error);

}
