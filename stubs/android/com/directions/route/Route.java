// Stand-in for a directions route: straight segments through the waypoints, with the length in
// metres (android.location.Location.distanceBetween) and the time at the travel mode's speed.
package com.directions.route;

import android.location.Location;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.List;

public class Route {
    private final List<LatLng> points;
    private final int distanceMetres;
    private final int durationSeconds;

    Route(List<LatLng> points, AbstractRouting.TravelMode mode) {
        this.points = new ArrayList<>(points);
        double metres = 0;
        float[] result = new float[1];
        for (int i = 1; i < points.size(); i++) {
            LatLng a = points.get(i - 1), b = points.get(i);
            Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, result);
            metres += result[0];
        }
        distanceMetres = (int) Math.round(metres);
        // Unlike the library's durations from the server, time is distance over a fixed speed:
        // 1110 m driving gives 100 s.
        durationSeconds = (int) Math.round(metres / mode.metresPerSecond);
    }

    public List<LatLng> getPoints() { return points; }

    public int getDistanceValue() { return distanceMetres; }

    public int getDurationValue() { return durationSeconds; }
}
