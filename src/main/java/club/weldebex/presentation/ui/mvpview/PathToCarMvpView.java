/*
 * Mosby view contract for a route-to-car map that also shows stations. Station info and station
 * list calls each have a success callback and a Throwable failure callback, and selecting a
 * station marker passes its code and the Google Maps Marker.
 */
package club.weldebex.presentation.ui.mvpview;

import club.weldebex.entity.CarListEntity;
import club.weldebex.rest.entity.GeoEntry;
import club.weldebex.rest.entity.station.StationEntity;
import club.weldebex.rest.entity.station.StationInfoEntity;
import club.weldebex.rest.entity.support.TasksListEntry;

import com.google.android.gms.maps.model.Marker;
import com.hannesdorfmann.mosby3.mvp.MvpView;

import java.util.List;

/**
 * Extending TaskMvpView adds the task callbacks, two of which are re-declared below.
 */
public interface PathToCarMvpView  extends MvpView, TaskMvpView {

    /**
     * refreshMap is overloaded: this form takes a single car, and the next takes a station list.
     */
    void refreshMap(CarListEntity car);
    void refreshMap(List<StationEntity> stations);

    void onStationInfoSuccess(String description);
    void onStationInfoFailed(Throwable throwable);
    void onStationsSuccess(List<StationEntity> stations);
    void onStationsFailed(Throwable throwable);
    void onStationMarkerSelected(String code, Marker marker);

    @Override
    void showAvailableTasksForCar(TasksListEntry tasksListEntry);
    @Override
    void showAvailableTasksForCarError(int errorCode, String message);

    /**
     * Receives the full station info entity for the fuel dialog, not just a code.
     */
    void showFuelDialog(StationInfoEntity stationInfo);

    void onSuccessGeo(GeoEntry geo);

}
