package club.weldebex.presentation.ui.mvpview;

import androidx.annotation.StringRes;

import club.weldebex.rest.entity.DetailsPenaltyEntity;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface DetailsPenaltyMvpView extends MvpView {

    /**
     * Failure passes a string resource id; success passes the full entity.
     */
    void onErrorPenalty(@StringRes int res);
    void onSuccesPenalty(DetailsPenaltyEntity entity);

}
