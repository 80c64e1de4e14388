/*
 * Finds the GoogleMap of the first SupportMapFragment in a fragment tree and lets tests read its
 * markers, polylines and polygons and tap markers or their info windows. find searches depth
 * first, going into the child managers of added fragments. The getters copy the map's
 * package-private lists, so a test can hold a result while the map changes. The taps go to the
 * map's performMarkerClick and performInfoWindowClick.
 */
package com.google.android.gms.maps;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/** Lets tests see what the stand-in map holds and tap it, as a user would. */
public final class MapProbe {
    private final GoogleMap map;

    private MapProbe(GoogleMap map) {
        this.map = map;
    }

    /** The map of the first SupportMapFragment found in the fragment tree, or null. */
    public static MapProbe find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof SupportMapFragment) {
                // getMapAsync answers through a callback, so a one-element array carries the map
                // out of the lambda; idling the main looper lets a posted callback run before
                // found[0] is read, which is still null if it has not run.
                GoogleMap[] found = new GoogleMap[1];
                ((SupportMapFragment) f).getMapAsync(m -> found[0] = m);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                return new MapProbe(found[0]);
            }
            // Only added fragments are searched further, as getChildFragmentManager throws
            // IllegalStateException on a fragment that is not attached.
            if (f.isAdded()) {
                MapProbe inner = find(f.getChildFragmentManager());
                // The first match in fragment order wins, with an earlier fragment's children
                // searched before its later siblings.
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    public GoogleMap map() {
        return map;
    }

    public List<Marker> markers() {
        return new ArrayList<>(map.markers);
    }

    public List<Marker> visibleMarkers() {
        List<Marker> visible = new ArrayList<>();
        for (Marker m : map.markers) {
            // Hidden markers stay in the map's list; only this filter leaves them out.
            if (m.isVisible()) {
                visible.add(m);
            }
        }
        return visible;
    }

    public List<Polyline> polylines() {
        return new ArrayList<>(map.polylines);
    }

    public List<Polygon> polygons() {
        return new ArrayList<>(map.polygons);
    }

    public boolean tap(Marker marker) {
        // True only when the click listener consumed the tap; false also when the marker is not on
        // the map or is hidden, and then no info window opens.
        return map.performMarkerClick(marker);
    }

    public void tapInfoWindow(Marker marker, boolean longPress) {
        // Does nothing unless the marker's info window is open, as after a tap that returned
        // false.
        map.performInfoWindowClick(marker, longPress);
    }
}
