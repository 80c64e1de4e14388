/*
 * Checks two account screens. The About screen fills its expandable sections and inserts the
 * rental agreement fetched from the server with its HTML tags removed. From the main map, the
 * Tariffs screen is opened through the menu, one of its links returns RESULT_TO_MAP, and that
 * result is fed back to the main activity. The map then moves its camera to frame the user's
 * simulated location together with the nearest car.
 */
package club.weldebex.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import club.weldebex.AndroidHost;
import club.weldebex.AppSession;
import club.weldebex.R;
import club.weldebex.presentation.ui.activities.AboutActivity;
import club.weldebex.ui.activities.TariffsActivity;
import club.weldebex.ui.activities.WeldebexMainActivity;

import com.google.android.gms.maps.MapProbe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutAndTariffsTest {

    @Test
    public void aboutShowsTheSectionsWithTheAgreementFromTheServer() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ExpandableListView list = about.findViewById(R.id.expandableListView);
        // The adapter is set only after the sections have loaded, hence the wait of up to 30 s.
        assertTrue(AndroidHost.runUntil(() -> list.getExpandableListAdapter() != null, 30000));
        ExpandableListAdapter sections = list.getExpandableListAdapter();
        assertEquals(6, sections.getGroupCount()); // the entries of assets/about.json
        assertEquals("Договор и тарифы", sections.getGroup(1));
        // The last section has no children, so it cannot be expanded.
        assertEquals(0, sections.getChildrenCount(5));

        // Expanding group 1 makes its text appear as the list child at position 2.
        list.performItemClick(list.getChildAt(1), 1, sections.getGroupId(1)); // the user opens the section
        AndroidHost.run(200);
        String agreement = AppSession.text(list.getChildAt(2), R.id.about_item_text);
        assertTrue(agreement.contains("Условия аренды автомобилей")); // agreementBody.cfm with its tags taken out
        assertFalse(agreement.contains("<"));
    }

    @Test
    public void eitherTariffLinkLeadsBackToTheMapWhichZoomsToTheNearestCar() {
        Fixture.signedIn(6);
        WeldebexMainActivity main = Robolectric.buildActivity(WeldebexMainActivity.class).setup().get();
        // A one-element array lets the lambda store the probe it finds.
        MapProbe[] map = new MapProbe[1];
        assertTrue(AndroidHost.runUntil(() -> (map[0] = MapProbe.find(main.getSupportFragmentManager())) != null
                && !map[0].markers().isEmpty(), 30000));

        // the user is near car 103 (55.7489, 37.6090) when the tariffs send them back to the map
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The user is placed at 55.749, 37.610, with the fine location permission already granted,
        // before the map is asked to zoom.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.749);
        here.setLongitude(37.610);
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(here);

        // The menu starts the tariffs screen for a result. That screen is built from the captured
        // intent, and its result is handed back to main by hand.
        AppSession.menuRow(main, 2).performClick(); // Тарифы
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        TariffsActivity tariffs = Robolectric.buildActivity(TariffsActivity.class, started.intent).setup().get();
        tariffs.findViewById(R.id.link1x).performClick();
        assertEquals(TariffsActivity.RESULT_TO_MAP, shadowOf(tariffs).getResultCode());
        shadowOf(main).receiveResult(started.intent, shadowOf(tariffs).getResultCode(), null);
        // the camera frames both
        assertTrue(AndroidHost.runUntil(() -> Math.abs(map[0].map().getCameraPosition().target.latitude - 55.74895) < 1e-4
                && Math.abs(map[0].map().getCameraPosition().target.longitude - 37.6095) < 1e-4, 30000));

        // A fresh tariffs screen with no intent checks that the second link also returns
        // RESULT_TO_MAP.
        TariffsActivity again = Robolectric.buildActivity(TariffsActivity.class).setup().get();
        again.findViewById(R.id.link2x).performClick();
        assertEquals(TariffsActivity.RESULT_TO_MAP, shadowOf(again).getResultCode());
    }
}
