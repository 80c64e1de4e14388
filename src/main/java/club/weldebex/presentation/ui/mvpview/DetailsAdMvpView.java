package club.weldebex.presentation.ui.mvpview;

import androidx.annotation.StringRes;

import club.weldebex.rest.entity.DetailsAdEntity;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface DetailsAdMvpView extends MvpView {

    /**
     * Failure passes a string resource id; success passes the full entity.
     */
    void onError(@StringRes int res);
    void onSuccess(DetailsAdEntity entity);

}
