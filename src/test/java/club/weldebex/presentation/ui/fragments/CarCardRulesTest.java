/*
 * Robolectric tests of the car information card. One drives CarInfoDisplay straight into a plain
 * container. The others open the map screen through the MapScreen helper and reach the card
 * through the presenter, a deep link or a marker tap. setUp calls MapScreen.allCars before each
 * test, and the tests check texts, drawables, colours, visibilities and the day-rent dialog's
 * arguments.
 */
package club.weldebex.presentation.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import club.weldebex.AppSession;
import club.weldebex.Configuration;
import club.weldebex.R;
import club.weldebex.application.WeldebexApplication;
import club.weldebex.rest.entity.tarifs.TarifsEntry;
import club.weldebex.ui.BeforeRentDialog;
import club.weldebex.ui.displays.impl.CarInfoDisplay;

import com.google.gson.Gson;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the car card rests on. */
@RunWith(RobolectricTestRunner.class)
public class CarCardRulesTest {

    @Before
    public void setUp() {
        MapScreen.allCars();
    }

    @Test
    public void anOldCarWithoutAFixOrTariffShowsDashesLowFuelAndTheParkingWarning() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        CarInfoDisplay display = new CarInfoDisplay(RuntimeEnvironment.getApplication());
        // show puts the card into this container as its first child, which is where the checks
        // read it.
        display.setContainer(container);
        // The tariff list names only the Solaris model, so the Ravon shown last has no tariff and
        // its tariff table must be hidden.
        WeldebexApplication.getInstance().setTarifsEntry(new Gson().fromJson(
                "{\"RATES\":[{\"MODEL\":\"Solaris\",\"RATE_MIN\":9,\"RATE_DAY\":2700,\"RATE_MIN_P\":2}]}", TarifsEntry.class));
        display.setCarInfo(101, "Solaris new", "Hyundai", 1000, true, 38); // the card showed a car with a tariff before
        // This second call replaces the first before show: its -1 must come out as the dashed
        // distance, and its 2 as "2 л" in the critical colour with the low-fuel icon.
        display.setCarInfo(106, "R2 old", "Ravon", -1, true, 2);
        display.show();
        View card = container.getChildAt(0);

        assertEquals("Ravon R2", AppSession.text(card, R.id.car_info_display_txt_car_model_and_brand));
        assertEquals("--- км", AppSession.text(card, R.id.car_info_display_txt_distance_to_car));
        assertEquals("2 л", AppSession.text(card, R.id.car_info_display_txt_gas_status));
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.critical),
                ((TextView) card.findViewById(R.id.car_info_display_txt_gas_status)).getCurrentTextColor());
        assertEquals(R.drawable.fuel_low, MapScreen.image(card, R.id.car_info_display_img_gas));
        assertEquals(R.drawable.car_smart_green, MapScreen.image(card, R.id.car_image_id));
        assertEquals(View.VISIBLE, card.findViewById(R.id.textParkingWarning).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.imageParking).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.tableTarifs).getVisibility());
    }

    @Test
    public void withoutAnAccountKeyCarInfoComesFromThePublicXml() {
        // No MapScreen.signIn runs in this test, so the card data must arrive without an account
        // key.
        MapScreen s = MapScreen.open(null);
        assertTrue(s.await(() -> !s.cars().isEmpty()));

        // The presenter is asked for car 105 directly, so the card comes up without a tap.
        s.fragment.getPresenter().getCarInfo("105");
        assertTrue(s.await(() -> s.dialog() != null));
        assertEquals("Lada Granta", AppSession.text(s.dialog(), R.id.car_info_display_txt_car_model_and_brand));
        assertEquals("45 л", AppSession.text(s.dialog(), R.id.car_info_display_txt_gas_status));
        assertEquals(R.drawable.car_granta_orange, MapScreen.image(s.dialog(), R.id.car_image_id));
    }

    @Test
    public void anUnknownCarOnlyHidesTheProgress() {
        MapScreen.signIn();
        Configuration.setFilter(Configuration.PrivateFilter.PUBLIC_CAR); // chosen earlier in this process
        List<Throwable> crashes = new ArrayList<>(); // what would end the app on a device
        // Errors that Rx cannot deliver go into this list instead of the default handler, and the
        // list must stay empty. reset in finally restores the default for later tests.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            // A deep link to car 999, which the map does not list, must end with the progress
            // hidden and no card shown.
            MapScreen s = MapScreen.open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://carsharing.example/car?id=999")));
            View progress = s.main.findViewById(R.id.process_display_template_shadow);

            // the progress layer's hide animation (the one kept after its end) has run
            assertTrue(s.await(() -> progress.getAnimation() != null && progress.getAnimation().getFillAfter()
                    && progress.getAnimation().hasEnded() && progress.getVisibility() == View.GONE));
            assertNull(s.dialog());
            assertEquals(List.of(), crashes);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void theDayButtonAsksForADayRentAndBackClosesTheCard() {
        MapScreen.signIn();
        MapScreen s = MapScreen.open(null);
        s.view(R.id.radioButton4).performClick(); // the public cars
        assertTrue(s.await(() -> s.car(104) != null));
        // Tapping car 104's marker opens its card, which hides the floating action button while it
        // is shown.
        s.map.tap(s.car(104));
        assertTrue(s.await(() -> s.dialog() != null));
        assertEquals(View.INVISIBLE, s.view(R.id.map_control_view_fab).getVisibility());

        s.dialog().findViewById(R.id.car_info_display_btn_rent_for_day).performClick();
        assertTrue(s.await(() -> s.rentDialog() != null));
        // The day button passes the car id and tariff id 2 to the rent dialog as its arguments.
        assertEquals(104, s.rentDialog().getArguments().getInt(BeforeRentDialog.CAR_ID));
        assertEquals(2, s.rentDialog().getArguments().getInt(BeforeRentDialog.TARIF_ID));

        s.rentDialog().dismiss(); // the user changed their mind
        assertTrue(s.await(() -> s.rentDialog() == null));
        // Back with the card open must close the card and bring the button back rather than finish
        // the main activity.
        s.main.onBackPressed();
        assertTrue(s.await(() -> s.dialog() == null && s.view(R.id.map_control_view_fab).getVisibility() == View.VISIBLE));
        assertFalse(s.main.isFinishing());
    }
}
