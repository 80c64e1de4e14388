/*
 * Mosby view contract with two outcomes: a failure with its Throwable, or general text lines plus
 * tariff line lists keyed by string.
 */
package club.weldebex.presentation.ui.mvpview;

import com.hannesdorfmann.mosby3.mvp.MvpView;

import java.util.List;
import java.util.Map;

public interface AboutMvpView extends MvpView {

    void onError(Throwable throwable);
    void onSuccess(List<String> generalText, Map<String, List<String>> tariffs);

}
