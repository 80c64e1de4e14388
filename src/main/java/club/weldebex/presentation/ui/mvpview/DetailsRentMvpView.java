package club.weldebex.presentation.ui.mvpview;

import club.weldebex.rest.entity.DetailsRentEntity;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface DetailsRentMvpView extends MvpView {

    /**
     * Failure passes an error code; success passes the full entity.
     */
    void onErrorRent(int errorCode);
    void onSuccesRent(DetailsRentEntity entity);

}
