/*
 * Draws the first route of a RoutesData object as a green polyline with a small round marker at
 * each end, and removes all three from the map again. The context is held weakly and the map comes
 * later through setMap, so drawRoute quietly does nothing until a map is set or once the context
 * is gone. Each draw first clears the previous route, so at most one route from this instance is
 * on the map.
 */
package club.weldebex.map.route.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import club.weldebex.R;
import club.weldebex.map.route.IRouteDrawer;
import club.weldebex.map.route.data.RoutesData;

import com.directions.route.Route;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Класс рисования маршрута
 */
public class RouteToCarDrawer implements IRouteDrawer {
    private static final Logger log = LoggerFactory.getLogger(RouteToCarDrawer.class);
    private static final int POLY_COLOR = Color.parseColor("#01c853");
    private static final int POLY_WIDTH = 6;
    private static final int MARKER_DIAMETER = 18;
    private GoogleMap map;
    /**
     * Held weakly so this drawer does not keep the context alive; it is only needed to load the
     * marker image.
     */
    private WeakReference<Context> contextWr;
    /**
     * These three references are the only handles for removing the drawn route; clearRoute nulls
     * them so a second call does nothing.
     */
    private Polyline routePolyline;
    private Marker startMarker;
    private Marker endMarker;

    public RouteToCarDrawer(Context context) {
        contextWr = new WeakReference<>(context);
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    /**
     * Стереть маршрут с карты
     */
    @Override
    public void clearRoute() {
        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (endMarker != null){
            endMarker.remove();
            endMarker = null;
        }
    }

    /**
     * Нарисовать маршрут
     * @param data модель данных маршрутов
     */
    @Override
    public void drawRoute(RoutesData data) {
        Context context = contextWr.get();
        if (context == null) return;

        if (map == null) {
            log.debug("Failed draw route. Map is null");
            return;
        }
        if (data == null) {
            log.debug("Failed draw route. RoutesData is null");
            return;
        }
        // An empty result returns before clearRoute, so any route already drawn stays on the map.
        if (data.getRoutes().isEmpty()) {
            log.debug("Failed draw route. No routes was found!");
            return;
        }
        clearRoute();
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(POLY_COLOR).width(POLY_WIDTH);
        // Only the first route in the list is drawn; its first and last points place the start and
        // end markers below.
        polylineOptions.addAll(data.getRoutes().get(0).getPoints());
        routePolyline = map.addPolyline(polylineOptions);
        // One 18-by-18 pixel bitmap is decoded and shared by both markers, which are centred on
        // their points through the 0.5 anchor.
        final Bitmap markerBitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.route_marker),
                MARKER_DIAMETER, MARKER_DIAMETER,false);
        startMarker = map.addMarker(new MarkerOptions()
                .position(data.getRoutes().get(0).getPoints().get(0))
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));
        endMarker = map.addMarker(new MarkerOptions()
                .position(data.getRoutes().get(0).getPoints().get(
                        data.getRoutes().get(0).getPoints().size() - 1))
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));
    }
}
