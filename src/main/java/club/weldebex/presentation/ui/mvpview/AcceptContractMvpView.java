package club.weldebex.presentation.ui.mvpview;

import androidx.annotation.StringRes;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface AcceptContractMvpView extends MvpView {
    void showContract(String text);
    void onAcceptedContract();
    void onRejectedContract();
    /**
     * The contract text error is a string resource id, not text.
     */
    void onErrorContractText(@StringRes int res);
    void onSuccessContractText(String text);
    void showError();
}
