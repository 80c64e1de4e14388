package club.weldebex.presentation.ui.mvpview;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface AcceptContractMvpView extends MvpView {
    void showContract(String text);
    void onAcceptedContract();
    void onRejectedContract();
    /**
     * The contract text error is a code, not text.
     */
    void onErrorContractText(int errorCode);
    void onSuccessContractText(String text);
    void showError();
}
