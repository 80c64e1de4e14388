/*
 * Opens WeldebexMainActivity the way the app starts it and exposes its car map to the map tests.
 * open starts AndroidHost and builds the activity. The constructor then waits until the fragment
 * container holds a SearchCarFragment and finds the MapProbe among that fragment's children. Every
 * query reads the live views or the map at the moment it is called, so callers wait on it through
 * await while the app loads in the background. The static helpers change process-wide state:
 * filter choices, session and permission. fixes is the only per-screen state.
 */
package club.weldebex.presentation.ui.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import club.weldebex.AndroidHost;
import club.weldebex.AppSession;
import club.weldebex.Configuration;
import club.weldebex.R;
import club.weldebex.entity.CarEntry;
import club.weldebex.ui.BeforeRentDialog;
import club.weldebex.ui.activities.WeldebexMainActivity;

import com.google.android.gms.maps.MapProbe;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The main screen with its car map, opened as the app opens it, for the map tests. */
final class MapScreen {
    /**
     * The built activity. Its fragment manager is used to find both the map fragment and the rent
     * dialog.
     */
    final WeldebexMainActivity main;
    final SearchCarFragment fragment;
    final MapProbe map;
    /**
     * Counts the fixes sent so far. Each new fix's elapsed time is pushed 10 s further per earlier
     * fix.
     */
    private int fixes;

    private MapScreen(WeldebexMainActivity main) {
        this.main = main;
        // The fragment is attached after the activity starts, so the constructor waits for it and
        // fails the test if it never shows up. fragment and map are read only after this wait.
        assertTrue(AndroidHost.runUntil(() -> main.getSupportFragmentManager()
                .findFragmentById(R.id.weldebex_main_activity_container_fragments) instanceof SearchCarFragment, 10000));
        fragment = (SearchCarFragment) main.getSupportFragmentManager().findFragmentById(R.id.weldebex_main_activity_container_fragments);
        // The map is looked up in the child fragment manager because it lives inside
        // SearchCarFragment, not in the activity.
        map = MapProbe.find(fragment.getChildFragmentManager());
    }

    /** Process-wide choices a previous test may have left: all cars, no task filter. */
    static void allCars() {
        Configuration.setFilter(Configuration.PrivateFilter.ALL);
        Configuration.setTaskFilter(Configuration.TaskFilterType.WITHOUT_FILTER);
    }

    /** The stand-in's demo account, registration complete. */
    static void signIn() {
        AppSession.signIn(1000, "DEMOKEY", 6);
    }

    static void grantLocation() {
        // The grant applies to the whole application, so a screen that is already open sees it
        // too. This is how one test grants the permission mid-way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static MapScreen open(Intent intent) {
        AndroidHost.start();
        // setup() takes the activity through create, start and resume before the constructor waits
        // for its fragment.
        return new MapScreen(Robolectric.buildActivity(WeldebexMainActivity.class, intent).setup().get());
    }

    boolean await(BooleanSupplier condition) {
        // Every wait uses the same limit. A false result means the condition never held, and
        // callers assert on it.
        return AndroidHost.runUntil(condition, 20000);
    }

    View view(int id) {
        return fragment.requireView().findViewById(id);
    }

    /** The card or filter panel shown over the map, or null. */
    View dialog() {
        // Only the container's first child counts, and only while it is visible. A panel that is
        // hidden but still in the container reads as null, which is what callers wait for after
        // closing a panel.
        ViewGroup dialogs = (ViewGroup) view(R.id.search_car_fragment_container_dialogs);
        return dialogs.getChildCount() > 0 && dialogs.getChildAt(0).getVisibility() == View.VISIBLE ? dialogs.getChildAt(0) : null;
    }

    List<Marker> cars() {
        List<Marker> cars = new ArrayList<>();
        for (Marker m : map.markers()) {
            // Only markers tagged with a CarEntry are cars. The user marker carries a string tag
            // and is left out.
            if (m.getTag() instanceof CarEntry) {
                cars.add(m);
            }
        }
        return cars;
    }

    Marker car(int carId) {
        for (Marker m : cars()) {
            // Hidden markers are searched too. The result is null when no car marker has the id,
            // as for car 101 before the public list is chosen.
            if (((CarEntry) m.getTag()).getCarId() == carId) {
                return m;
            }
        }
        return null;
    }

    /** The drawable resource an image view shows. */
    static int image(View root, int id) {
        // Reads the resource id Robolectric recorded when the drawable was created, so callers
        // compare ids instead of pixels.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    BeforeRentDialog rentDialog() {
        // Searches the activity's fragments, not the map fragment's children. Returns null until
        // the dialog has been added.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BeforeRentDialog) {
                return (BeforeRentDialog) f;
            }
        }
        return null;
    }

    static String model(Marker m) {
        return ((CarEntry) m.getTag()).getModel();
    }

    Marker user() {
        for (Marker m : map.markers()) {
            // The user marker is found by its "userPos" tag. It is null until a fix has drawn it.
            if ("userPos".equals(m.getTag())) {
                return m;
            }
        }
        return null;
    }

    /** A GPS fix, each 10 s after the one before, as the location service would deliver it. */
    void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // With fixes starting at 0, the first fix gets now + 0 s, the second now + 10 s and the
        // third now + 20 s. Successive fixes therefore never share an elapsed time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + 10_000_000_000L * fixes++);
        // Robolectric's LocationManager shadow hands the fix to whichever listeners the app has
        // registered. Nothing happens until the app's locator is running.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }
}
