package club.weldebex.presentation.ui.mvpview;

import club.weldebex.rest.entity.AdFundsEntity;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface AddFundsMvpView extends MvpView {

    /**
     * Failure passes an error code; success passes the whole entity.
     */
    void onErrorAddFunds(int errorCode);
    void onSuccessAddFunds(AdFundsEntity adFunds);

}
