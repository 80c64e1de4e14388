package club.weldebex.presentation.ui.mvpview;

import club.weldebex.rest.entity.DetailsAdEntity;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface DetailsAdMvpView extends MvpView {

    /**
     * Failure passes an error code; success passes the full entity.
     */
    void onError(int errorCode);
    void onSuccess(DetailsAdEntity entity);

}
