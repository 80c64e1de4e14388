/*
 * Mosby view contract for a car map screen: car info or its error code, marker selection by car
 * id, map refresh with optional animation, geo results and the filter icon state.
 */
package club.weldebex.presentation.ui.mvpview;

import club.weldebex.rest.entity.CarInfoEntry;
import club.weldebex.rest.entity.GeoEntry;

import com.hannesdorfmann.mosby3.mvp.MvpView;

/**
 * Extending TaskMvpView means every implementation must also supply all nine task callbacks.
 */
public interface CarListMvpView extends MvpView, TaskMvpView {

    void saveCarKey(String key);
    void onCarMarkerSelected(int carId);
    void showCarInfo(CarInfoEntry carInfoEntry);
    void showCarInfoError(int errorCode);
    void refreshFailed();
    void refreshMap(boolean animated);
    void onSuccessGeo(GeoEntry geo);
    void updateFilterImage(boolean is_filter);
    void onMapLoaded();
}
