/*
 * Checks both ways the rent screen leads the user to the rented car: an intent that hands the
 * car's coordinates to an external navigator app, or a walking route drawn on the in-app map. Each
 * rent-based test starts with rentAndAskTheWay, which rents car 103, records its current position
 * in car, and taps the path button so a popup menu opens. RentFlow.choose then picks an entry from
 * that menu. The route helpers read the map's polylines through MapProbe and compare their first
 * and last points, so the one-argument route works only after car has been set.
 */
package club.weldebex.rent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import club.weldebex.AndroidHost;
import club.weldebex.R;
import club.weldebex.map.route.impl.RouteManager;
import club.weldebex.ui.fragments.rent.PathToCarFragment;

import com.google.android.gms.maps.MapProbe;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The way to the rented car: an installed navigator app, or the walking route drawn in the app. */
@RunWith(RobolectricTestRunner.class)
public class PathToCarTest extends RentCase {
    /**
     * The single Application whose shadow holds the fake package list, the granted permissions,
     * the started activities and the location service, so all of them are reached through this
     * field.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Read from the server after the rent instead of being fixed, because the stored car position
     * can change; route(map, from) compares route ends against it.
     */
    private LatLng car;

    private void rentAndAskTheWay() throws Exception {
        app = new RentFlow(RentFlow.DEMO, RentFlow.DEMO_KEY);
        app.launch();
        app.rent(103);
        // Both coordinates are parsed from attribute text, and RentFlow.car returns the whole page
        // when the attribute is missing, which would make parseDouble throw.
        car = new LatLng(Double.parseDouble(RentFlow.car(103, "lat")), Double.parseDouble(RentFlow.car(103, "lon")));
        app.tap(R.id.rent_control_fragment_btn_show_path_to_car);
    }

    @Test
    public void wayToTheCarInANavigatorOrOnFoot() throws Exception {
        ShadowPackageManager packages = shadowOf(application.getPackageManager());
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // Registers a fake activity in the maps app's package. The filter below makes it answer
        // VIEW intents with the google.navigation scheme, so the app finds the navigator
        // installed; without it this test would take the not-installed path of the second test.
        packages.addActivityIfNotPresent(maps);
        IntentFilter navigation = new IntentFilter(Intent.ACTION_VIEW);
        navigation.addCategory(Intent.CATEGORY_DEFAULT);
        navigation.addDataScheme("google.navigation");
        packages.addIntentFilterForActivity(maps, navigation);
        // Location permissions are granted before the rent so the in-app route can follow fixes
        // later in this test.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        rentAndAskTheWay();

        RentFlow.choose(R.string.nav_google_title);
        Intent navigator = shadowOf(application).getNextStartedActivity();
        // The intent carries the car position as q=latitude,longitude in Java's default double
        // formatting, and it is pinned to the maps package.
        assertEquals("google.navigation:q=" + car.latitude + "," + car.longitude, navigator.getDataString());
        assertEquals("com.google.android.apps.maps", navigator.getPackage());

        // The menu is opened again because choosing an item closed it.
        app.tap(R.id.rent_control_fragment_btn_show_path_to_car);
        RentFlow.choose(R.string.nav_internal_title);
        assertTrue(AndroidHost.runUntil(() -> app.screen() instanceof PathToCarFragment && app.screen().isResumed(), 20000));
        MapProbe map = MapProbe.find(app.main.getSupportFragmentManager());
        LatLng here = new LatLng(55.7520, 37.6010);
        // A fresh GPS fix; the route must then run from exactly this point to the car.
        walkTo(here);
        assertTrue(AndroidHost.runUntil(() -> route(map, here), 20000));
        LatLng further = new LatLng(55.7505, 37.6050);
        // A one-element array, so the lambda can update the time of the last sent fix.
        long[] lastFix = {0};
        assertTrue(AndroidHost.runUntil(() -> { // the phone keeps reporting where the user walked; routes are asked for every 15 s at most
            // Re-sends the fix at most every 3 s, so a current position is waiting whenever the 15
            // s limit lets the next route request through before the 60 s wait ends.
            if (System.currentTimeMillis() - lastFix[0] > 3000) {
                lastFix[0] = System.currentTimeMillis();
                walkTo(further);
            }
            return route(map, further);
        }, 60000));
        // Exactly one polyline proves the second route replaced the first instead of being added
        // beside it.
        assertEquals(1, map.polylines().size());
    }

    @Test
    public void navigatorThatIsNotInstalledIsReported() throws Exception {
        rentAndAskTheWay();
        // No activity answers this navigator's intent here, so the not-found toast must appear.
        RentFlow.choose(R.string.nav_2gis_title);

        assertEquals("Приложение не найдено", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherDestinationFromTheSameStartIsRouted() {
        // A bare activity hosting only a map tests RouteManager without a rent or the main screen;
        // commitNow attaches the map fragment before MapProbe looks for it.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SupportMapFragment()).commitNow();
        MapProbe map = MapProbe.find(screen.getSupportFragmentManager());
        RouteManager routes = new RouteManager(screen);
        routes.setMap(map.map());
        LatLng here = new LatLng(55.7520, 37.6010), first = new LatLng(55.7489, 37.6090), second = new LatLng(55.7601, 37.6250);
        routes.buildAndDrawRoute(here, first);
        // Only a polyline that starts at here and ends at first counts.
        assertTrue(AndroidHost.runUntil(() -> route(map, here, first), 5000));

        AndroidHost.run(15500); // routes are asked for every 15 s at most
        routes.buildAndDrawRoute(here, second); // the user has not moved
        // The second route must end at the new destination although the start point is unchanged.
        assertTrue(AndroidHost.runUntil(() -> route(map, here, second), 5000));
    }

    private void walkTo(LatLng position) {
        // The fix carries the current wall-clock time and elapsed-realtime stamp with 5 m
        // accuracy, so it reads as current; simulateLocation hands it to the listeners registered
        // with the shadow LocationManager.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(position.latitude);
        fix.setLongitude(position.longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** A route on the map from the given position to the car. */
    private boolean route(MapProbe map, LatLng from) {
        return route(map, from, car);
    }

    /**
     * True when any polyline starts at from and ends at to; LatLng equality is exact, so the
     * route's end points must be the very coordinates given.
     */
    private static boolean route(MapProbe map, LatLng from, LatLng to) {
        for (Polyline line : map.polylines()) {
            List<LatLng> points = line.getPoints();
            if (points.get(0).equals(from) && points.get(points.size() - 1).equals(to)) {
                return true;
            }
        }
        return false;
    }
}
