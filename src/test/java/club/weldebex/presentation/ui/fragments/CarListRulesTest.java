/*
 * Checks how the car map lists and filters its cars by driving the main screen through MapScreen.
 * Each test opens the screen and waits for the markers. It then clicks filter boxes or list
 * buttons and compares the set of visible models. setUp resets the process-wide filter choices
 * first, because Configuration keeps them between tests. A filter left over from an earlier test
 * would otherwise hide cars. applyFilter waits for the panel to close before returning, so
 * visibleModels always reads a list that has already been filtered.
 */
package club.weldebex.presentation.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import club.weldebex.R;

import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the car list and its filter rest on. */
@RunWith(RobolectricTestRunner.class)
public class CarListRulesTest {

    /**
     * Runs before every test, so the results never depend on the order the tests run in.
     */
    @Before
    public void setUp() {
        MapScreen.allCars();
    }

    /**
     * Hidden markers stay in cars(), so they are skipped here. The TreeSet makes the comparison
     * ignore marker order and counts a repeated model once.
     */
    private static Set<String> visibleModels(MapScreen s) {
        Set<String> models = new TreeSet<>();
        for (Marker m : s.cars()) {
            if (m.isVisible()) {
                models.add(MapScreen.model(m));
            }
        }
        return models;
    }

    /**
     * A click toggles a box. Passing a box that is already ticked from an earlier call therefore
     * clears it, because the panel keeps its last selection.
     */
    private static void applyFilter(MapScreen s, int... boxes) {
        s.view(R.id.imageCarFilter).performClick();
        // The panel is looked up again on each use rather than held, since dialog() returns null
        // as soon as the panel is hidden.
        assertTrue(s.await(() -> s.dialog() != null));
        for (int box : boxes) {
            s.dialog().findViewById(box).performClick();
        }
        s.dialog().findViewById(R.id.setFilterBtn).performClick();
        // Waiting for the panel to close shows that the filter has been applied before the caller
        // reads the markers.
        assertTrue(s.await(() -> s.dialog() == null));
    }

    @Test
    public void withoutAnAccountTheBundledCarsAndZonesAreShown() {
        MapScreen s = MapScreen.open(null);

        // Even with no account signed in, six cars and two zones load. The wait also keeps the
        // later get(0) and get(1) calls in range.
        assertTrue(s.await(() -> s.cars().size() == 6 && s.map.polygons().size() == 2));
        assertEquals(new TreeSet<>(Arrays.asList("Solaris new", "Solaris", "Granta new", "Granta", "R2", "R2 old")), visibleModels(s));
        // Only the first zone has a hole here, while the second has none.
        assertEquals(1, s.map.polygons().get(0).getHoles().size());
        assertEquals(55.800, s.map.polygons().get(0).getPoints().get(0).latitude, 0);
        assertTrue(s.map.polygons().get(1).getHoles().isEmpty());
    }

    @Test
    public void areaAndModelBoxesFilterByTheirBitsAndTheCloseIconDiscardsClicks() {
        MapScreen s = MapScreen.open(null);
        assertTrue(s.await(() -> s.cars().size() == 6));

        // After this, the area box is the only one ticked.
        applyFilter(s, R.id.radioButton3); // in the city: the new cars
        assertEquals(new TreeSet<>(Arrays.asList("Granta new", "R2", "Solaris new")), visibleModels(s));

        // The result is the other three models, so ticking "out of the city" replaces "in the
        // city" rather than adding to it.
        applyFilter(s, R.id.radioButton4); // out of the city unticks "in the city"
        assertEquals(new TreeSet<>(Arrays.asList("Granta", "R2 old", "Solaris")), visibleModels(s));

        // A model box and an area box combine as AND: only Solaris is left of the out-of-city
        // cars.
        applyFilter(s, R.id.radioButton1); // and Solaris
        assertEquals(new TreeSet<>(List.of("Solaris")), visibleModels(s));

        s.view(R.id.imageCarFilter).performClick();
        assertTrue(s.await(() -> s.dialog() != null));
        s.dialog().findViewById(R.id.radioButton5).performClick();
        // The box is read again after the click so its state can still be checked once the panel
        // is gone.
        CheckBox granta = s.dialog().findViewById(R.id.radioButton5);
        s.dialog().findViewById(R.id.closeBtn).performClick();
        // Closing with closeBtn drops the tick, and the list keeps the filter that was applied
        // before.
        assertFalse(granta.isChecked());
        assertEquals(new TreeSet<>(List.of("Solaris")), visibleModels(s));
    }

    @Test
    public void markersAreReusedAndCarsMissingFromTheLatestListAreHidden() {
        // Signing in before open makes the screen load the account's cars with tasks instead of
        // the cars shipped with the app.
        MapScreen.signIn();
        MapScreen s = MapScreen.open(null);
        assertTrue(s.await(() -> !s.cars().isEmpty()));
        // The first marker is kept so its identity can be checked after the list changes.
        Marker taskCar = s.cars().get(0);

        s.view(R.id.radioButton4).performClick(); // the public cars
        assertTrue(s.await(() -> s.cars().size() == 5));
        // The same Marker object is still on the map after the switch, so markers are reused
        // rather than created again.
        assertTrue(s.cars().contains(taskCar));

        s.view(R.id.radioButton1).performClick(); // back to the cars with tasks
        // Cars 101 and 105 came only with the public list. Going back hides their markers instead
        // of removing them, while the kept task car stays visible.
        assertTrue(s.await(() -> !s.car(101).isVisible() && !s.car(105).isVisible()));
        assertTrue(taskCar.isVisible());
    }
}
