package club.weldebex.presentation.ui.mvpview;

import club.weldebex.rest.entity.DetailsFuelEntity;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface DetailsFuelMvpView extends MvpView {

    /**
     * Failure passes an error code; success passes the full entity.
     */
    void onErrorFuel(int errorCode);
    void onSuccesFuel(DetailsFuelEntity entity);

}
