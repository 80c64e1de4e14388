// Stand-in for the directions library's Routing (routes from Google's servers can't be had here):
// execute() builds one straight-segment Route through the waypoints locally and reports to the
// listener on the main thread (onRoutingStart, then onRoutingSuccess or onRoutingFailure).
package com.directions.route;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Routing extends AbstractRouting {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final RoutingListener listener;
    private final TravelMode mode;
    private final List<LatLng> waypoints;

    private Routing(Builder b) {
        listener = b.listener;
        mode = b.mode;
        waypoints = new ArrayList<>(b.waypoints);
    }

    @Override
    public void execute() {
        if (listener == null) return;
        MAIN.post(() -> {
            listener.onRoutingStart();
            if (waypoints.size() < 2 || waypoints.contains(null)) {
                listener.onRoutingFailure(new RouteException("A route needs at least two waypoints"));
            } else {
                ArrayList<Route> routes = new ArrayList<>();
                routes.add(new Route(waypoints, mode));
                // Always one route at index 0, whereas the library returns alternatives when the
                // builder asks for them.
                listener.onRoutingSuccess(routes, 0);
            }
        });
    }

    public static class Builder {
        private TravelMode mode = TravelMode.DRIVING;
        private RoutingListener listener;
        private List<LatLng> waypoints = new ArrayList<>();

        public Builder travelMode(TravelMode mode) { this.mode = mode; return this; }

        public Builder withListener(RoutingListener listener) { this.listener = listener; return this; }

        public Builder key(String key) { return this; } // no server is asked, so the key goes unused

        public Builder waypoints(LatLng... points) { waypoints = Arrays.asList(points); return this; }

        public Routing build() { return new Routing(this); }
    }
}
