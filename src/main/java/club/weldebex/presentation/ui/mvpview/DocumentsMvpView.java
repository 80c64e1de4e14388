/*
 * Single-method Mosby view contract that receives contract text to show.
 */
package club.weldebex.presentation.ui.mvpview;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface DocumentsMvpView extends MvpView {
    void showContract(String text);
}
