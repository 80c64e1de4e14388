/*
 * Runs each job of the car map fragment end to end through MapScreen with a signed-in account. The
 * jobs are marker pins and periodic refetching, the filter panel and its icon, and zone polygons.
 * They also include the my-position camera and zoom buttons, the car card with its tariff and rent
 * button, and a deep link. Every test opens a fresh activity, waits through MapScreen.await for
 * the load that runs in the background, and then acts on the views or the map probe. setUp clears
 * the process-wide filters and signs in first, because Configuration and AppSession keep their
 * values between tests.
 */
package club.weldebex.presentation.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import club.weldebex.AppSession;
import club.weldebex.R;
import club.weldebex.application.WeldebexApplication;
import club.weldebex.entity.CarEntry;
import club.weldebex.rest.entity.support.TaskEntry;
import club.weldebex.rest.entity.support.TasksListEntry;
import club.weldebex.ui.BeforeRentDialog;
import club.weldebex.ui.TaskDialog;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The car map's jobs, each through the main screen as the app opens it, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class SearchCarFragmentTest {

    @Before
    public void setUp() {
        MapScreen.allCars();
        MapScreen.signIn();
    }

    /**
     * Icons are compared pixel by pixel through sameAs. The expected pins are decoded from the
     * same resources the markers use.
     */
    private static Bitmap pin(int id) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
    }

    @Test
    public void carsBecomeMarkersWithTheirModelsPinAndAreFetchedAgainEachCycle() {
        MapScreen s = MapScreen.open(null);
        assertTrue(s.await(() -> !s.cars().isEmpty()));

        Bitmap plain = pin(R.drawable.car_pin), orange = pin(R.drawable.car_pin_orange);
        for (Marker m : s.cars()) {
            CarEntry car = (CarEntry) m.getTag();
            assertEquals(new LatLng(car.getPointEntity().getLat(), car.getPointEntity().getLng()), m.getPosition());
            // A model ending in " new", or exactly "R2", gets the orange pin. So "Granta new" and
            // "R2" are orange, while "Granta" and "R2 old" are plain.
            boolean orangePin = car.getModel().endsWith(" new") || car.getModel().equals("R2");
            // The model is passed as the message, so a failure names the car.
            assertTrue(car.getModel(), m.getIconBitmap().sameAs(orangePin ? orange : plain));
        }
        // The signed-in default list holds cars with tasks, and car 101 is not among them.
        assertNull("the internal build lists the cars with tasks", s.car(101));

        // The first marker's entry is kept so a later fetch can be told apart from the first one.
        Object listed = s.cars().get(0).getTag();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After 30 s of main-looper time, the first marker carries a different CarEntry object, so
        // the list was fetched again.
        assertTrue(s.await(() -> s.cars().get(0).getTag() != listed));
    }

    @Test
    public void theFilterPanelRefiltersTheListAndTheFilterIconFollows() {
        MapScreen s = MapScreen.open(null);
        assertTrue(s.await(() -> !s.cars().isEmpty()));
        List<Object> listed = new ArrayList<>();
        // The entries are recorded so the filter can be shown to work on the loaded list without
        // fetching a new one.
        s.cars().forEach(m -> listed.add(m.getTag()));

        s.view(R.id.imageCarFilter).performClick();
        assertTrue(s.await(() -> s.dialog() != null));
        s.dialog().findViewById(R.id.radioButton1).performClick(); // Solaris
        s.dialog().findViewById(R.id.setFilterBtn).performClick();

        // Markers whose model starts with "Solaris" are visible and every other marker is hidden.
        // Both "Solaris" and "Solaris new" match.
        assertTrue(s.await(() -> s.cars().stream().allMatch(m -> m.isVisible() == MapScreen.model(m).startsWith("Solaris"))));
        // Every marker still holds an entry from before the filter, so filtering only hid markers.
        s.cars().forEach(m -> assertTrue(listed.contains(m.getTag())));
        // The icon switches to filter_on while any box is ticked.
        assertEquals(R.drawable.filter_on, MapScreen.image(s.fragment.requireView(), R.id.imageCarFilter));

        s.view(R.id.imageCarFilter).performClick(); // every box cleared again
        assertTrue(s.await(() -> s.dialog() != null));
        // The panel keeps the tick from last time, so this click clears radioButton1. With no box
        // ticked, every car shows and the icon goes back to filter_off.
        s.dialog().findViewById(R.id.radioButton1).performClick();
        s.dialog().findViewById(R.id.setFilterBtn).performClick();
        assertTrue(s.await(() -> s.cars().stream().allMatch(Marker::isVisible)));
        assertEquals(R.drawable.filter_off, MapScreen.image(s.fragment.requireView(), R.id.imageCarFilter));
    }

    @Test
    public void parkingZonesAreDrawnAsStartAndEndPolygonsWithHoles() {
        MapScreen s = MapScreen.open(null);
        // The zones load in the background. The wait also keeps the index calls below in range.
        assertTrue(s.await(() -> s.map.polygons().size() == 2));

        Polygon start = s.map.polygons().get(0), end = s.map.polygons().get(1);
        // The start zone is polygon 0: an opaque green stroke, the same green at alpha 0x1F as
        // fill, and width 6. The end zone is polygon 1: blue, blue at alpha 0x1F, and width 2.
        assertEquals(0xFF00AF00, start.getStrokeColor());
        assertEquals(0x1F00AF00, start.getFillColor());
        assertEquals(6f, start.getStrokeWidth(), 0);
        assertEquals(new LatLng(55.775, 37.590), start.getPoints().get(0));
        assertEquals(6, start.getPoints().size());
        assertEquals(Color.BLUE, end.getStrokeColor());
        assertEquals(0x1F0000FF, end.getFillColor());
        assertEquals(2f, end.getStrokeWidth(), 0);
        assertEquals(new LatLng(55.800, 37.560), end.getPoints().get(0));
        // Unlike the signed-out case, both zones here carry exactly one hole, and both holes start
        // at the same point.
        for (Polygon zone : s.map.polygons()) {
            assertEquals(1, zone.getHoles().size());
            assertEquals(new LatLng(55.7535, 37.6140), zone.getHoles().get(0).get(0));
        }
    }

    @Test
    public void myPositionMovesTheUserMarkerAndTheCameraFramesTheNearestCar() {
        MapScreen.grantLocation();
        MapScreen s = MapScreen.open(null);
        assertTrue(s.await(() -> !s.cars().isEmpty() && s.fragment.getPresenter().isMapLoaded()));

        LatLng car = s.cars().get(0).getPosition();
        // The fix puts the user 0.0005 degrees north of the first listed car.
        s.fix(car.latitude + 0.0005, car.longitude);
        assertTrue(s.await(() -> s.user() != null));
        assertEquals(new LatLng(car.latitude + 0.0005, car.longitude), s.user().getPosition());
        CameraPosition framed = s.map.map().getCameraPosition();
        // The target is the midpoint of the user and the nearest car: 0.0005 / 2 = 0.00025 north
        // of the car at the same longitude, so both fit in view.
        assertEquals(car.latitude + 0.00025, framed.target.latitude, 1e-5);
        assertEquals(car.longitude, framed.target.longitude, 1e-5);
        assertTrue(framed.zoom > 15);

        s.view(R.id.map_control_view_btn_zoom_in).performClick();
        // Each zoom button step changes the zoom by exactly 1. One step in gives framed + 1, and
        // two steps out then give framed - 1.
        assertEquals(framed.zoom + 1, s.map.map().getCameraPosition().zoom, 1e-4);
        s.view(R.id.map_control_view_btn_zoom_out).performClick();
        s.view(R.id.map_control_view_btn_zoom_out).performClick();
        assertEquals(framed.zoom - 1, s.map.map().getCameraPosition().zoom, 1e-4);
        s.view(R.id.map_control_view_fab).performClick();
        // The my-position button brings back the zoom the framing chose.
        assertEquals(framed.zoom, s.map.map().getCameraPosition().zoom, 1e-4);

        s.fix(car.latitude + 0.001, car.longitude);
        // == is used because the marker takes the fix's latitude exactly. After the first framing,
        // a later fix moves the marker but leaves the camera target where it was.
        assertTrue(s.await(() -> s.user().getPosition().latitude == car.latitude + 0.001));
        assertEquals(framed.target, s.map.map().getCameraPosition().target);
    }

    @Test
    public void aTappedCarShowsItsCardWithTheTariffAndTheRentButtonAsksForTheRent() {
        MapScreen.grantLocation();
        MapScreen s = MapScreen.open(null);
        // Switching to the public cars is needed because car 101 appears only in that list.
        s.view(R.id.radioButton4).performClick(); // the public cars
        // The wait also covers the Solaris tariff, because the card looks up its prices by model.
        assertTrue(s.await(() -> s.car(101) != null && WeldebexApplication.getInstance().getTarifByModel("Solaris") != null));
        // 0.00899 degrees of latitude puts the user 1 km away, which the card shows rounded as "1
        // км".
        s.fix(55.7558 + 0.00899, 37.6176); // 1 km north of car 101
        assertTrue(s.await(() -> s.user() != null));

        // A tap through the probe opens the car's card in the dialogs container over the map.
        s.map.tap(s.car(101));
        assertTrue(s.await(() -> s.dialog() != null));
        assertEquals("Hyundai Solaris", AppSession.text(s.dialog(), R.id.car_info_display_txt_car_model_and_brand));
        assertEquals("1 км", AppSession.text(s.dialog(), R.id.car_info_display_txt_distance_to_car));
        assertEquals("38 л", AppSession.text(s.dialog(), R.id.car_info_display_txt_gas_status));
        // The prices shown are the Solaris tariff's per-minute, per-day and parking rates.
        assertEquals("9 ₽/мин", AppSession.text(s.dialog(), R.id.costRent));
        assertEquals("2700 ₽/сутки", AppSession.text(s.dialog(), R.id.costRent2));
        assertEquals("2 ₽/мин", AppSession.text(s.dialog(), R.id.costParking));
        assertEquals(R.drawable.car_orange, MapScreen.image(s.dialog(), R.id.car_image_id));

        s.dialog().findViewById(R.id.car_info_display_btn_rent).performClick();
        assertTrue(s.await(() -> s.rentDialog() != null));
        // The rent dialog gets the tapped car's id and tariff id 1 as its arguments.
        assertEquals(101, s.rentDialog().getArguments().getInt(BeforeRentDialog.CAR_ID));
        assertEquals(1, s.rentDialog().getArguments().getInt(BeforeRentDialog.TARIF_ID));
    }

    @Test
    public void aDeepLinkSelectsItsCar() {
        // The link carries car id 104 in its query.
        MapScreen s = MapScreen.open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://carsharing.example/car?id=104")));

        // The link opens a task dialog, found by its tag, not a car card.
        assertTrue(s.await(() -> s.main.getSupportFragmentManager().findFragmentByTag(TaskDialog.TAG_TASK_DIALOG) != null));
        TasksListEntry tasks = (TasksListEntry) s.main.getSupportFragmentManager().findFragmentByTag(TaskDialog.TAG_TASK_DIALOG)
                .getArguments().getSerializable("ENTRY_KEY");
        // The list must not be empty, and every task in it refers to the linked car 104.
        assertNotEquals(0, tasks.getTasks().size());
        for (TaskEntry task : tasks.getTasks()) {
            assertEquals(104, task.getCarId());
        }
    }
}
