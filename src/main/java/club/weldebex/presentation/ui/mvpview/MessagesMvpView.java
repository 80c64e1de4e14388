/*
 * Mosby view contract that receives chat history, or a failure signal with no error details.
 */
package club.weldebex.presentation.ui.mvpview;

import club.weldebex.rest.entity.ChatEntry;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface MessagesMvpView  extends MvpView {

    void onSuccessHistory(ChatEntry chatEntry);
    void onErrorHistory();

}
