/*
 * Mosby view contract that receives a payments entity, or a failure signal with no details.
 */
package club.weldebex.presentation.ui.mvpview;

import club.weldebex.rest.entity.PaymentsEntity;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface UserTransactionsMvpView extends MvpView {

    void onSuccessPayments(PaymentsEntity entity);
    void onErrorPayments();

}
