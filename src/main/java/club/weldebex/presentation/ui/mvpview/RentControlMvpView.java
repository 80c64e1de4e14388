/*
 * Mosby view contract for an active rent that also inherits the task callbacks. It covers showing
 * and refreshing orders, car info, station info with a maximum fuel value, navigation to the next
 * target, and releasing the car.
 */
package club.weldebex.presentation.ui.mvpview;

import androidx.core.util.Consumer;

import club.weldebex.rest.entity.CarInfoEntry;
import club.weldebex.rest.entity.station.Order;
import club.weldebex.rest.entity.station.StationInfoEntity;

import com.google.android.gms.maps.model.LatLng;
import com.hannesdorfmann.mosby3.mvp.MvpView;

import java.util.List;

/**
 * Extending TaskMvpView adds all nine task callbacks to this contract.
 */
public interface RentControlMvpView extends MvpView, TaskMvpView {

    void onShowOrder(Order order, StationInfoEntity station);
    void onFailedOrder(String message);

    void showCarInfo(CarInfoEntry carInfoEntry);
    /**
     * Car info failure is an int code, while the order, station and navigation failures below
     * carry string messages.
     */
    void showCarInfoError(int errorCode);
    void updateCarInfo(CarInfoEntry carInfoEntry);

    void refreshOrder(String id);
    /**
     * Hands the view an androidx Consumer that it calls with an Order.
     */
    void setOrdercallback(Consumer<Order> callback);
    void onOrderStateOk(Order order);
    void onOrderStateFailed(String message);

    /**
     * Takes a fuel value and a flag for whether a paid period starts.
     */
    void doReleaseCar(int fuel, boolean isStartPaidPeriod);
    void onStationInfoSuccess(List<StationInfoEntity> stationInfoEntity, int fuelMax);
    void onStationInfoFailed(String message);
    void navigateToNextTarget(LatLng position);
    void navigateToNextFailed(String message);

}
