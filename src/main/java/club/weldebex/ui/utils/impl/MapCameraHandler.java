/*
 * Moves the Google Map camera in response to zoom requests: plain zoom steps, or an animated fit
 * of two points such as the user and a car. The map, the car set and the user position arrive
 * through setters and are only read here, so each operation checks them for null and does nothing,
 * or returns false, until they are set. Every two-point fit goes through the same bounds builder,
 * the same padding and a one-second animation. The nearest-car variant first picks the car by
 * straight-line distance from the user's location.
 */
package club.weldebex.ui.utils.impl;

import android.location.Location;

import club.weldebex.entity.CarMarkerInfo;
import club.weldebex.map.user.data.UserPosition;
import club.weldebex.ui.utils.IMapCameraHandler;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapCameraHandler implements IMapCameraHandler {
    private static final Logger log = LoggerFactory.getLogger(MapCameraHandler.class);
    /**
     * Padding in pixels kept clear around the fitted bounds, so markers at the corners are not
     * drawn on the map edge.
     */
    private static final int CAMERA_ZOOM_BOUNDS_PADDING = 100;

    private Set<CarMarkerInfo> carsInfo;
    private GoogleMap map;
    private UserPosition userPosition;

    @Override
    public void setMap(GoogleMap map) {
        this.map = map;
    }

    @Override
    public void setCarsInfo(Set<CarMarkerInfo> carsInfo) {
        this.carsInfo = carsInfo;
    }

    @Override
    public void setUserPosition(UserPosition userPosition) {
        this.userPosition = userPosition;
    }

    @Override
    public void zoomIn() {
        if (map != null)
            map.animateCamera(CameraUpdateFactory.zoomIn());
    }

    @Override
    public void zoomOut() {
        if (map != null)
            map.animateCamera(CameraUpdateFactory.zoomOut());
    }

    @Override
    public boolean zoomToPair(Location a, Location b) {
        try {
            log.debug("zoomToPair");
            if (map != null) {
                LatLngBounds latLngBounds = calculateLatLngBoundsForCameraNearestCar(a, b);
                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(latLngBounds, CAMERA_ZOOM_BOUNDS_PADDING);
                // Animates for 1000 ms with no completion callback. Any exception is caught below
                // and reported as false, including the IllegalStateException that newLatLngBounds
                // raises before the map has a size.
                map.animateCamera(update, 1000, null);
                return true;
            }
        } catch (Exception e){log.error("{}",e);}
        return false;
    }

    @Override
    public boolean zoomToNearestCar() {
        try {
            log.debug("zoomToNearestCar");
            // All three inputs must be set; otherwise the method returns false without moving the
            // camera.
            if (map != null && userPosition != null && carsInfo != null) {
                Location nearestCarLocation = getNearestCarLocation(userPosition.getLocation(), carsInfo);
                // Null here means the car set was empty.
                if (nearestCarLocation != null) {
                    LatLngBounds latLngBounds = calculateLatLngBoundsForCameraNearestCar(userPosition.getLocation(), nearestCarLocation);
                    CameraUpdate update = CameraUpdateFactory.newLatLngBounds(latLngBounds, CAMERA_ZOOM_BOUNDS_PADDING);
                    map.animateCamera(update, 1000, null);
                    return true;
                }
            }
        }catch (Exception e){log.error("{}",e);}
        return false;
    }

    @Override
    public void zoomToCarPosition(LatLng carPosition) {
        // Wraps the LatLng in a Location so the shared bounds builder, which takes Locations, can
        // be reused; the provider name is left empty.
        Location carLocation = new Location("");
        carLocation.setLatitude(carPosition.latitude);
        carLocation.setLongitude(carPosition.longitude);
        if (userPosition != null && map != null) {
            try {
                LatLngBounds latLngBounds = calculateLatLngBoundsForCameraNearestCar(userPosition.getLocation(), carLocation);
                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(latLngBounds, CAMERA_ZOOM_BOUNDS_PADDING);
                map.animateCamera(update, 1000, null);
            } catch (IllegalStateException ise) {
                // map is not laid out yet, retry once it has loaded
                map.setOnMapLoadedCallback(() -> {
                    // The callback reads userPosition when it fires, so it fits the position
                    // current at load time rather than at the call.
                    LatLngBounds latLngBounds = calculateLatLngBoundsForCameraNearestCar(userPosition.getLocation(), carLocation);
                    CameraUpdate update = CameraUpdateFactory.newLatLngBounds(latLngBounds, CAMERA_ZOOM_BOUNDS_PADDING);
                    map.animateCamera(update, 1000, null);
                });
            }
        }
    }

    /**
     * Builds the bounds by ordering each coordinate pair: the smaller latitude and longitude form
     * the south-west corner and the larger ones the north-east. Example: user at (55.75, 37.62)
     * and car at (55.70, 37.65) give south-west (55.70, 37.62) and north-east (55.75, 37.65). Two
     * equal points give a zero-size box.
     */
    private LatLngBounds calculateLatLngBoundsForCameraNearestCar(Location userLocation, Location nearestCarLocation) {
        LatLng southwest, northeast;
        double longitudeA, longitudeB;
        if (userLocation.getLongitude() > nearestCarLocation.getLongitude()) {
            longitudeA = userLocation.getLongitude();
            longitudeB = nearestCarLocation.getLongitude();
        } else {
            longitudeB = userLocation.getLongitude();
            longitudeA = nearestCarLocation.getLongitude();
        }
        double latitudeA, latitudeB;
        if (userLocation.getLatitude() > nearestCarLocation.getLatitude()) {
            latitudeA = userLocation.getLatitude();
            latitudeB = nearestCarLocation.getLatitude();
        } else {
            latitudeB = userLocation.getLatitude();
            latitudeA = nearestCarLocation.getLatitude();
        }
        southwest = new LatLng(latitudeB, longitudeB);
        northeast = new LatLng(latitudeA, longitudeA);
        return new LatLngBounds(southwest, northeast);
    }

    /**
     * Linear scan using Location.distanceTo, in metres. The first car seeds the minimum, and a
     * later car replaces it only when strictly closer, so on a tie the car met first in the set's
     * iteration order wins. An empty set returns null.
     */
    private Location getNearestCarLocation(Location userLocation, Set<CarMarkerInfo> carsInfo) {
        Location nearestCarLocation = null;
        double nearestRange = Double.MAX_VALUE;
        for (CarMarkerInfo info : carsInfo) {
            if (nearestCarLocation == null) {
                nearestCarLocation = info.getLastCarPoint().getLocation();
                nearestRange = userLocation.distanceTo(nearestCarLocation);
            } else {
                if (userLocation.distanceTo(info.getLastCarPoint().getLocation()) < nearestRange) {
                    nearestRange = userLocation.distanceTo(info.getLastCarPoint().getLocation());
                    nearestCarLocation = info.getLastCarPoint().getLocation();
                }
            }
        }

        return nearestCarLocation;
    }
}
