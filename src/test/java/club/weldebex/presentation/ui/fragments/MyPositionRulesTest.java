/*
 * Checks how the map handles the user's position. It covers asking for the location permission and
 * asking again from the my-position button. It also covers centring the camera on the user when no
 * car is visible, and keeping the user marker in place when an update has no coordinates. setUp
 * resets the filters and signs in before every test. Fixes go in through MapScreen.fix and reach
 * the app only once its locator is running. The permission is granted either before open or
 * part-way through a test.
 */
package club.weldebex.presentation.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;

import club.weldebex.AndroidHost;
import club.weldebex.R;
import club.weldebex.map.markers.UserMarker;
import club.weldebex.map.user.data.UserPosition;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The rules my position and the nearest-car zoom rest on. */
@RunWith(RobolectricTestRunner.class)
public class MyPositionRulesTest {

    @Before
    public void setUp() {
        MapScreen.allCars();
        MapScreen.signIn();
    }

    @Test
    public void withoutThePermissionTheFabAsksAgainAndStartsTheLocatorOnceGranted() {
        MapScreen s = MapScreen.open(null);
        // The map must be loaded and the cars listed before the permission request can be
        // inspected.
        assertTrue(s.await(() -> s.fragment.getPresenter().isMapLoaded() && !s.cars().isEmpty()));
        // Opening without the permission makes the activity ask for fine location by itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(s.main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        s.fix(55.7558, 37.6176);
        AndroidHost.run(500);
        // A fix sent while the permission is missing draws no user marker, even after running for
        // a while.
        assertNull(s.user());
        s.view(R.id.map_control_view_fab).performClick();
        // Without the permission, a click on the button asks again: the last request is a new
        // object, not the one from start-up.
        assertNotSame(asked, shadowOf(s.main).getLastRequestedPermission());

        // Granting the permission this way delivers no result to the activity, so only the next
        // button click can start the locator.
        MapScreen.grantLocation(); // in the system settings
        s.view(R.id.map_control_view_fab).performClick();
        assertTrue(s.await(() -> s.user() != null));
        // The marker sits exactly on the fix that was sent before the permission was granted.
        assertEquals(new LatLng(55.7558, 37.6176), s.user().getPosition());
    }

    @Test
    public void withNoCarVisibleTheCameraFramesTheUserAndTriesAgainOnTheNextFix() {
        MapScreen.grantLocation();
        MapScreen s = MapScreen.open(null);
        assertTrue(s.await(() -> !s.cars().isEmpty() && s.fragment.getPresenter().isMapLoaded()));
        s.view(R.id.imageCarFilter).performClick();
        assertTrue(s.await(() -> s.dialog() != null));
        s.dialog().findViewById(R.id.radioButton1).performClick(); // Solaris
        // Solaris combined with "in the city" matches only "Solaris new". That car is not in the
        // task list, so no car is left visible.
        s.dialog().findViewById(R.id.radioButton3).performClick(); // in the city: only "Solaris new", which has no task
        s.dialog().findViewById(R.id.setFilterBtn).performClick();
        // The markers still exist, but all of them are hidden.
        assertTrue(s.await(() -> s.cars().stream().noneMatch(m -> m.isVisible())));

        s.fix(55.70, 37.50);
        assertTrue(s.await(() -> s.user() != null));
        // With no car to frame, the camera centres on the user's fix, within 1e-3 degrees.
        assertEquals(55.70, s.map.map().getCameraPosition().target.latitude, 1e-3);
        assertEquals(37.50, s.map.map().getCameraPosition().target.longitude, 1e-3);

        s.fix(55.80, 37.70);
        // A second fix moves the camera again, so framing is retried on every fix while no car is
        // visible.
        assertTrue(s.await(() -> Math.abs(s.map.map().getCameraPosition().target.latitude - 55.80) < 1e-3));
        assertEquals(37.70, s.map.map().getCameraPosition().target.longitude, 1e-3);
    }

    @Test
    public void theUserMarkerStaysWhereItWasWhileAPositionHasNoCoordinatesYet() {
        MapScreen s = MapScreen.open(null);
        // The marker is built and fed by hand, bypassing the screen's presenter, so only
        // UserMarker.update is exercised.
        UserMarker marker = new UserMarker(s.main.getResources());
        marker.setMap(s.map.map());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.70);
        fix.setLongitude(37.50);
        UserPosition position = new UserPosition();
        position.setLocation(fix);
        marker.update(position);

        // A UserPosition with no location set must leave the marker at 55.70, 37.50 instead of
        // moving or removing it.
        marker.update(new UserPosition()); // a position whose fix has not come yet
        assertTrue(s.map.markers().stream().anyMatch(m -> m.getPosition().equals(new LatLng(55.70, 37.50))));
    }
}
