/*
 * Checks that a rent survives a restart of the app's process: each test rents a car, closes the
 * app, then calls startService and launch again as a fresh process would. The restored rent is
 * read from CarRentCache and from the service's car tenant. In between, the server is changed
 * behind the app's back to test both an ongoing paid period and a rent ended elsewhere.
 */
package club.weldebex.rent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import club.weldebex.AndroidHost;
import club.weldebex.AppSession;
import club.weldebex.R;
import club.weldebex.presentation.ui.fragments.SearchCarFragment;
import club.weldebex.service.car.CarRentCache;
import club.weldebex.ui.fragments.rent.RentControlFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rent outlives the app: the service restores it from its cache and keeps asking the server. */
@RunWith(RobolectricTestRunner.class)
public class RentRestartTest extends RentCase {

    @Test
    public void rentIsKeptAcrossARestart() {
        app = new RentFlow(RentFlow.DEMO, RentFlow.DEMO_KEY);
        app.launch();
        app.rent(104);
        AppSession.otherDevice(RentFlow.DEMO, RentFlow.DEMO_KEY, "$CarControl CAROPEN"); // the paid period starts
        app.close();
        // At close the cache still holds a price of 0, though the paid period was started from the
        // other device.
        assertEquals(0f, CarRentCache.getCachedRentInfo(RuntimeEnvironment.getApplication()).getPrice(), 0f);

        app.startService();
        app.launch();
        // launch already waited for a resumed screen, so the restored rent screen must be in place
        // without further waiting.
        assertTrue(app.screen() instanceof RentControlFragment);
        assertEquals(104, app.service.getCarTenant().getRentInfo().getCarID());
        // The price turns positive only after the restarted service asks the server again.
        assertTrue(AndroidHost.runUntil(() -> app.service.getCarTenant().getRentInfo().getPrice() > 0, 20000));
    }

    @Test
    public void rentRestoredAfterARestartCanBeEnded() {
        app = new RentFlow(RentFlow.DEMO, RentFlow.DEMO_KEY);
        app.launch();
        app.rent(105);
        app.close();
        app.startService();
        app.launch();
        app.tap(R.id.rent_control_fragment_btn_end_rent);
        assertTrue(AndroidHost.runUntil(() -> app.error() != null, 20000));
        app.tap(R.id.error_display_template_btn_sub_action);

        assertTrue(AndroidHost.runUntil(() -> app.summary() != null, 20000));
        // A restored rent ended within its free period costs nothing.
        assertEquals("0.0 ₽", app.summary());
    }

    @Test
    public void rentEndedWhileTheAppWasClosedIsDropped() {
        app = new RentFlow(RentFlow.DEMO, RentFlow.DEMO_KEY);
        app.launch();
        app.rent(105);
        app.close();
        RentFlow.endRentElsewhere(RentFlow.DEMO, RentFlow.DEMO_KEY);

        app.startService();
        app.launch();
        // The app must return to search and empty the cache once the server no longer holds the
        // rent.
        assertTrue(AndroidHost.runUntil(() -> app.screen() instanceof SearchCarFragment
                && CarRentCache.getCachedRentInfo(RuntimeEnvironment.getApplication()) == null, 20000));
        assertNull(app.service.getCarTenant().getRentInfo());
    }
}
