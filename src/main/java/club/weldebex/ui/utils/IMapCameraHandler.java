package club.weldebex.ui.utils;

import android.location.Location;

import club.weldebex.entity.CarMarkerInfo;
import club.weldebex.map.user.data.UserPosition;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.Set;

/**
 * Moves the map camera between the user, nearby cars and chosen positions on the map given to
 * setMap.
 */
public interface IMapCameraHandler {

    /**
     * Map such for using
     * @param map target map
     */
    void setMap(GoogleMap map);

    /**
     * Set last user position
     *
     * @param location user position
     */
    void setUserPosition(UserPosition location);

    /**
     * Set info about nearest cars
     *
     * @param carsInfo cars info
     */
    void setCarsInfo(Set<CarMarkerInfo> carsInfo);

    /**
     * Zoom in map
     */
    void zoomIn();

    /**
     * Zoom out map
     */
    void zoomOut();

    /**
     * Zoom to car position from current user position
     *
     * @param carPos car position
     */
    void zoomToCarPosition(LatLng carPos);

    /**
     * Zoom screen of parent activity to next car position
     *
     * @return last result of action
     */
    boolean zoomToNearestCar();

    /**
     * Zooms the camera to frame both locations; returns a result flag in the same way as
     * zoomToNearestCar.
     */
    boolean zoomToPair(Location l1, Location l2);

}
