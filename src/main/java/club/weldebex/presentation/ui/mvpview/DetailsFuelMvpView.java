package club.weldebex.presentation.ui.mvpview;

import androidx.annotation.StringRes;

import club.weldebex.rest.entity.DetailsFuelEntity;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface DetailsFuelMvpView extends MvpView {

    /**
     * Failure passes a string resource id; success passes the full entity.
     */
    void onErrorFuel(@StringRes int res);
    void onSuccesFuel(DetailsFuelEntity entity);

}
