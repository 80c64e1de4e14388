// Stand-in for the Play services GoogleMap (its host, the Play services app, is absent here): keeps
// markers, polylines, polygons and the camera in memory, stores the listeners and calls them when
// the related thing happens. Nothing is drawn. Tests in this package can read the fields below and
// simulate taps with performMarkerClick / performInfoWindowClick.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    final List<Polygon> polygons = new ArrayList<>();
    View infoWindow; // the adapter's view for the marker whose info window was shown last
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private View view;
    private boolean loaded;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnInfoWindowLongClickListener infoWindowLongClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;

    GoogleMap() {}

    /** The map counts as loaded once its view has been laid out with a non-zero size. */
    void setView(View v) {
        view = v;
        if (v != null) {
            v.addOnLayoutChangeListener((x, l, t, r, b, ol, ot, or, ob) -> {
                // The real map waits for its tiles to render; here the first layout with positive
                // width and height is enough, and it counts only once.
                if (!loaded && r > l && b > t) {
                    loaded = true;
                    notifyLoaded();
                }
            });
        }
    }

    private void notifyLoaded() {
        OnMapLoadedCallback callback = mapLoadedCallback;
        if (callback != null) main.post(() -> { if (mapLoadedCallback == callback) callback.onMapLoaded(); });
    }

    public final UiSettings getUiSettings() { return uiSettings; }

    public final CameraPosition getCameraPosition() { return camera; }

    public final void moveCamera(CameraUpdate update) {
        int w = view == null ? 0 : view.getWidth(), h = view == null ? 0 : view.getHeight();
        float density = view == null ? 1f : view.getResources().getDisplayMetrics().density;
        CameraPosition to = update.move.apply(camera, w, h, density);
        camera = new CameraPosition(to.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, to.zoom)));
    }

    /**
     * Both animateCamera forms move the camera at once, where the real map animates it over time.
     */
    public final void animateCamera(CameraUpdate update) { moveCamera(update); }

    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        // onFinish is posted durationMs later although the camera has already moved, and onCancel
        // is never called, whereas the real map calls it when another camera move interrupts the
        // animation.
        if (callback != null) main.postDelayed(callback::onFinish, durationMs);
    }

    public final Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) throw new IllegalArgumentException("no position in marker options");
        Marker marker = new Marker(options, markers, this::renderInfoWindow);
        markers.add(marker);
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options, polylines);
        polylines.add(line);
        return line;
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { infoWindowClickListener = l; }

    public final void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener l) { infoWindowLongClickListener = l; }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded) notifyLoaded();
    }

    private void renderInfoWindow(Marker marker) {
        if (infoWindowMarker != null && infoWindowMarker != marker) infoWindowMarker.hideInfoWindow();
        infoWindowMarker = marker;
        View v = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        // With no adapter, or both adapter calls returning null, infoWindow stays null, whereas
        // the real map shows its default window with the marker's title and snippet.
        infoWindow = v != null || infoWindowAdapter == null ? v : infoWindowAdapter.getInfoContents(marker);
    }

    /** A tap on a marker: the listener may consume it, else the camera centres on it and its info window opens. */
    boolean performMarkerClick(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible()) return false;
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return true;
        camera = new CameraPosition(marker.getPosition(), camera.zoom);
        marker.showInfoWindow();
        return false;
    }

    /** A tap (or long press) on the open info window of a marker. */
    void performInfoWindowClick(Marker marker, boolean longPress) {
        if (!marker.isInfoWindowShown()) return;
        if (longPress && infoWindowLongClickListener != null) infoWindowLongClickListener.onInfoWindowLongClick(marker);
        if (!longPress && infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }
}
