package club.weldebex.presentation.ui.mvpview;

import club.weldebex.rest.entity.DetailsPenaltyEntity;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface DetailsPenaltyMvpView extends MvpView {

    /**
     * Failure passes an error code; success passes the full entity.
     */
    void onErrorPenalty(int errorCode);
    void onSuccesPenalty(DetailsPenaltyEntity entity);

}
