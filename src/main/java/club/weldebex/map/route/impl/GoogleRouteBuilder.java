/*
 * Requests walking routes through the directions library and forwards its callbacks to a
 * RouteBuilderActionListener. One Routing.Builder, configured with the key and with this object as
 * listener, is reused: buildRoute sets new waypoints and starts a fresh request. The outcome comes
 * back through onRoutingStart, onRoutingSuccess, onRoutingFailure or onRoutingCancelled. Results
 * are stored in a single RoutesData object that is refilled and handed on after every success.
 */
package club.weldebex.map.route.impl;

import club.weldebex.map.route.IRouteBuilder;
import club.weldebex.map.route.data.RoutesData;

import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Сервис получения маршрутов от google
 */
public class GoogleRouteBuilder implements IRouteBuilder, RoutingListener {

    private static final Logger log = LoggerFactory.getLogger(GoogleRouteBuilder.class);

    private Routing.Builder routingBuilder;
    private RouteBuilderActionListener routeBuilderActionListener;
    /**
     * The same instance is passed to the listener on each success, so a consumer holding it will
     * see its routes replaced by the next result.
     */
    private RoutesData lastRoutesData;

    public GoogleRouteBuilder(String googleMapsKey) {
        this.routingBuilder = new Routing.Builder()
                .travelMode(AbstractRouting.TravelMode.WALKING)
                .withListener(this)
                .key(googleMapsKey);
        this.lastRoutesData = new RoutesData();
    }

    @Override
    public void buildRoute(LatLng start, LatLng end) {
        // A missing endpoint is reported as a failure right away, without any request, and only if
        // a listener is set.
        if (start == null) {
            log.debug("Build route failed. Start location is null");
            if (routeBuilderActionListener != null) routeBuilderActionListener.onRouteBuildFailed();
            return;
        }
        if (end == null) {
            log.debug("Build route failed. End location is null");
            if (routeBuilderActionListener != null) routeBuilderActionListener.onRouteBuildFailed();
            return;
        }
        // Replaces the waypoints of the previous request; build() creates a new request object
        // each time.
        routingBuilder.waypoints(start, end);
        routingBuilder.build().execute();
    }

    @Override
    public void setRouteBuilderActionListener(RouteBuilderActionListener routeBuilderActionListener) {
        this.routeBuilderActionListener = routeBuilderActionListener;
    }

    @Override
    public void onRoutingFailure(RouteException e) {
        log.debug("{}", e);
        routeBuilderActionListener.onRouteBuildFailed();
    }

    @Override
    public void onRoutingStart() {
        routeBuilderActionListener.onStartBuildRoute();
    }

    /**
     * Вызывается в случае успеха построения маршрута
     * @param route список маршрутов
     * @param shortestRouteIndex номер эл списка самого короткого маршрута
     */
    @Override
    public void onRoutingSuccess(List<Route> route, int shortestRouteIndex) {
        lastRoutesData.setRoutes(route);
        routeBuilderActionListener.onRouteBuilt(lastRoutesData);
    }

    @Override
    public void onRoutingCancelled() {
        routeBuilderActionListener.onRouteBuildFailed();
    }
}
