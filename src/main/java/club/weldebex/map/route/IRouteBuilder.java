/*
 * Contract for computing a route between two points and reporting its start, result or failure to
 * one registered listener.
 */
package club.weldebex.map.route;

import club.weldebex.map.route.data.RoutesData;

import com.google.android.gms.maps.model.LatLng;

/**
 * Интерфейс построителя маршрута
 */
public interface IRouteBuilder {
    void buildRoute(LatLng start, LatLng end);

    interface RouteBuilderActionListener {
        void onStartBuildRoute();

        void onRouteBuilt(RoutesData data);

        void onRouteBuildFailed();
    }

    void setRouteBuilderActionListener(RouteBuilderActionListener routeBuilderActionListener);
}
