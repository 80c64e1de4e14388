/*
 * A single test that clears the backend's event log and opens the main screen as the demo account.
 * It finds the LogPullService intent among the services the app started, runs that service by hand
 * until it stops itself, and matches the line the server received.
 */
package club.weldebex.log;

import static club.weldebex.AndroidHost.runUntil;
import static club.weldebex.AppSession.standIn;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import club.weldebex.AppSession;
import club.weldebex.ui.activities.WeldebexMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's event log: LogEvent, LogUtils, LogPullService, utils/mobapprep.cfm. */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    @Rule
    public final AppSession session = new AppSession();

    @Test
    public void openingTheAppPostsItsEventToTheServer() throws Exception {
        standIn("log"); // forget what was logged before
        session.startDemo();
        session.open(WeldebexMainActivity.class, null); // LogEvent.openApp()

        Intent start;
        // Robolectric only queues started services, so the loop pops intents until it reaches the
        // log service's, skipping any others.
        do {
            start = shadowOf(session.app).getNextStartedService();
        } while (start != null && !LogPullService.class.getName().equals(start.getComponent().getClassName()));
        assertNotNull(start);
        LogPullService service = Robolectric.buildService(LogPullService.class, start).create().startCommand(0, 1).get();
        assertTrue(runUntil(() -> shadowOf(service).isStoppedBySelf(), 30000));

        String received = standIn("log");
        // The pattern expects a version prefix, then long= and lat= numbers, then
        // accountID:1000:app_open. (?s) lets .* span line breaks.
        assertTrue(received, received.matches("(?s)v\\.[0-9.]+ .* long=[-0-9.E]+ lat=[-0-9.E]+\\|accountID:1000:app_open.*"));
    }
}
