/*
 * Contract for requesting, drawing, cancelling and clearing routes on a map, remembering the last
 * destination so a route to it can be rebuilt.
 */
package club.weldebex.map.route;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Управляющий построением маршрутом
 */
public interface IRouteManager {
    void setMap(GoogleMap map);
    boolean hasLastLocation();
    void clearLastLocation();
    void cancel();
    void buildAndDrawRouteToLastLocation(LatLng startLocation);
    void buildAndDrawRoute(LatLng startLocation, LatLng destinationLocation);
    void clearRoute();

}
