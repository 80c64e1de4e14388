package club.weldebex.presentation.ui.mvpview;

import androidx.annotation.StringRes;

import club.weldebex.rest.entity.DetailsRentEntity;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface DetailsRentMvpView extends MvpView {

    /**
     * Failure passes a string resource id; success passes the full entity.
     */
    void onErrorRent(@StringRes int res);
    void onSuccesRent(DetailsRentEntity entity);

}
