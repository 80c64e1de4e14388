// Stand-in for the Play services maps CameraUpdateFactory, using Web Mercator with 256 dp tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate zoomIn() {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(c.target, c.zoom + 1));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(c.target, c.zoom - 1));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((c, w, h, d) -> {
            double width = w - 2.0 * padding, height = h - 2.0 * padding;
            if (w <= 0 || h <= 0) {
                throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet");
            }
            double x1 = x(bounds.southwest.longitude), x2 = x(bounds.northeast.longitude);
            if (x2 < x1) x2 += 1; // spans the antimeridian
            double y1 = y(bounds.southwest.latitude), y2 = y(bounds.northeast.latitude);
            double world = 256.0 * d; // pixels across the whole world at zoom 0
            double zoom = Math.min(zoomFor(width, world * (x2 - x1)), zoomFor(height, world * (y1 - y2)));
            double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - (y1 + y2) / 2) * 2 * Math.PI))) - 90;
            return new CameraPosition(new LatLng(lat, (x1 + x2) / 2 * 360 - 180), (float) zoom);
        });
    }

    private static double zoomFor(double pixels, double span) {
        if (span <= 0) return GoogleMap.MAX_ZOOM;
        return Math.log(Math.max(pixels, 1) / span) / Math.log(2);
    }

    private static double x(double longitude) { return (longitude + 180) / 360; }

    private static double y(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
