/*
 * Declares no methods beyond those of Mosby's MvpView.
 */
package club.weldebex.presentation.ui.mvpview;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface WeldebexMainMvpView extends MvpView {

}
