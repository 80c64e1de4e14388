/*
 * Coordinates building and drawing a walking route: buildAndDrawRoute throttles requests and asks
 * GoogleRouteBuilder for a route. When onRouteBuilt arrives, RouteToCarDrawer replaces the old
 * route on the map. The destination of each call that passes the null checks is kept as
 * lastLocation, so buildAndDrawRouteToLastLocation can rebuild a route to it from a new start.
 * cancel only stops a route still in flight from being drawn; the next build call lifts it again.
 */
package club.weldebex.map.route.impl;

import android.content.Context;

import club.weldebex.R;
import club.weldebex.map.route.IRouteBuilder;
import club.weldebex.map.route.IRouteManager;
import club.weldebex.map.route.data.RoutesData;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Управляющий построением маршрутом
 */
public class RouteManager implements IRouteManager, IRouteBuilder.RouteBuilderActionListener {
    private static final Logger log = LoggerFactory.getLogger(RouteManager.class);
    /**
     * Squared threshold, so no square root is needed: a start moved 0.000003 degrees in latitude
     * only gives 0.000000000009, below this value, and is ignored.
     */
    private static final double EPSILON_SQUARE = 0.000000000016;
    /**
     * Milliseconds; timeSaved starts at 0, so the first call passes the time check.
     */
    private static final double EPSILON_TIME = 15000.;

    private LatLng lastLocation;
    private LatLng startLocationSaved;
    private LatLng destinationLocationSaved;
    private long timeSaved = 0;
    private boolean canceled;
    private GoogleRouteBuilder googleRouteBuilder;
    private RouteToCarDrawer routeDrawer;

    public RouteManager(Context context) {
        final String googleMapsKey = context.getResources().getString(R.string.google_maps_key);
        googleRouteBuilder = new GoogleRouteBuilder(googleMapsKey);
        googleRouteBuilder.setRouteBuilderActionListener(this);
        routeDrawer = new RouteToCarDrawer(context);
    }

    @Override
    public void setMap(GoogleMap map) {
        routeDrawer.setMap(map);
    }

    @Override
    public boolean hasLastLocation() {
        return lastLocation != null;
    }

    @Override
    public void clearLastLocation() {
        lastLocation = null;
    }

    @Override
    public void clearRoute() {
        routeDrawer.clearRoute();
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public void buildAndDrawRouteToLastLocation(LatLng startLocation) {
        if (startLocation == null) {
            log.debug("Build and draw route to last location failed. Start location is null");
            return;
        }
        if (lastLocation == null) {
            log.debug("Build and draw route to last location failed. Last location is null");
            return;
        }
        canceled = false;
        buildAndDrawRoute(startLocation, lastLocation);
    }

    @Override
    public void buildAndDrawRoute(LatLng startLocation, LatLng destinationLocation) {
        if (startLocation == null) {
            log.debug("Build and draw route failed. Start location is null");
            return;
        }
        if (destinationLocation == null) {
            log.debug("Build and draw route failed. End location is null");
            return;
        }
        canceled = false;
        // Stored before the throttling checks, so even an ignored call updates the destination
        // used by buildAndDrawRouteToLastLocation.
        lastLocation = destinationLocation;
        //Не чаще 1 раза в 15 сек
        long newTime = System.currentTimeMillis();
        // Example: a request sent at t=100000 ms makes any call before t=115000 return here; a
        // call rejected here does not move timeSaved.
        if (Math.abs(newTime - timeSaved) < EPSILON_TIME) {
            log.debug("ignore new position by time");
            return;
        }
        //Дистанция
        if (startLocationSaved != null && destinationLocation.equals(destinationLocationSaved) &&
                (((startLocationSaved.latitude - startLocation.latitude) *
                        (startLocationSaved.latitude - startLocation.latitude) +
                        (startLocationSaved.longitude - startLocation.longitude) *
                                (startLocationSaved.longitude - startLocation.longitude)
                ) < EPSILON_SQUARE)) {
            // For the same destination, the start must move more than about 0.000004 degrees since
            // the last request that was sent.
            log.debug( "ignore new position");
            return;
        }
        log.debug("update position");
        // Saved only when a request is actually sent, so both checks compare against the last sent
        // request.
        timeSaved = newTime;
        startLocationSaved = startLocation;
        destinationLocationSaved = destinationLocation;
        googleRouteBuilder.buildRoute(startLocation, destinationLocation);
    }

    @Override
    public void onRouteBuilt(RoutesData data) {
        // The previous route is removed even when canceled is set, so a cancelled build leaves the
        // map without a route.
        this.routeDrawer.clearRoute();
        if (!canceled) routeDrawer.drawRoute(data);
    }

    @Override
    public void onStartBuildRoute() {
        log.debug("Start build route");
    }

    @Override
    public void onRouteBuildFailed() {
        log.debug("Build route failed");
        // Forgetting the saved start lets the next call retry once the time window has passed,
        // even if the start has not moved.
        startLocationSaved = null;
    }
}
