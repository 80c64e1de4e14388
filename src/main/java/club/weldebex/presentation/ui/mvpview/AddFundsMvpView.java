package club.weldebex.presentation.ui.mvpview;

import androidx.annotation.StringRes;

import club.weldebex.rest.entity.AdFundsEntity;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface AddFundsMvpView extends MvpView {

    /**
     * Failure passes a string resource id; success passes the whole entity.
     */
    void onErrorAddFunds(@StringRes int res);
    void onSuccessAddFunds(AdFundsEntity adFunds);

}
