/*
 * Holds a list of routes that starts empty. setRoutes keeps the caller's list itself, so later
 * changes to that list show through getRoutes, and setting null makes getRoutes return null.
 */
package club.weldebex.map.route.data;

import com.directions.route.Route;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes found by the route builder. The first one is the one drawn.
 */
public class RoutesData {

    private List<Route> routes = new ArrayList<>();

    public List<Route> getRoutes() {
        return routes;
    }

    public void setRoutes(List<Route> routes) {
        this.routes = routes;
    }
}
