/*
 * Contract for putting a computed route on a map and removing it.
 */
package club.weldebex.map.route;

import club.weldebex.map.route.data.RoutesData;

/**
 * Интерфейс отрисовщика маршрута
 */
public interface IRouteDrawer {
    void drawRoute(RoutesData data);
    void clearRoute();
}
