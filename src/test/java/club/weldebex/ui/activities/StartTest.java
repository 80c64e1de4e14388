/*
 * Checks under Robolectric that a session opened with AppSession.signIn and AndroidHost.start
 * leads to SearchCarFragment in the main container. One case goes through SplashActivity to the
 * main activity and also waits for the service from AndroidHost.start to report isReady. The other
 * case opens WeldebexMainActivity directly with a view link whose id parameter is "car" or an
 * eleven-digit number. Each condition goes to AndroidHost.runUntil with a limit, so work the
 * activity posts after setup can still complete.
 */
package club.weldebex.ui.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import club.weldebex.AndroidHost;
import club.weldebex.AppSession;
import club.weldebex.R;
import club.weldebex.presentation.ui.fragments.SearchCarFragment;
import club.weldebex.service.WeldebexService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signedUpUserReachesTheMapWithAConnectedService() throws Exception {
        AppSession.signIn(1000, "DEMOKEY", 6);
        WeldebexService service = AndroidHost.start();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WeldebexMainActivity main = AndroidHost.next(splash);

        // The fragment is looked up by container id each time the condition is evaluated, so a
        // fragment committed after setup still counts.
        assertTrue(AndroidHost.runUntil(() -> main.getSupportFragmentManager()
                .findFragmentById(R.id.weldebex_main_activity_container_fragments) instanceof SearchCarFragment, 5000));
        // service::isReady is passed as the condition itself, so readiness is polled again on each
        // check instead of being read once.
        assertTrue(AndroidHost.runUntil(service::isReady, 20000));
    }

    @Test
    public void aLinkWhoseIdIsNoCarNumberStillOpensTheMap() {
        AppSession.signIn(1000, "DEMOKEY", 6);
        AndroidHost.start();
        // Each id gets a fresh activity built from its own intent, so the second case starts from
        // a new activity and not from the first one's state.
        for (String id : new String[]{"car", "12345678901"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://carsharing.example/car?id=" + id));
            // buildActivity with the link makes it the activity's launch intent before setup()
            // takes it through create, start and resume.
            ActivityController<WeldebexMainActivity> main = Robolectric.buildActivity(WeldebexMainActivity.class, link).setup();
            assertTrue(AndroidHost.runUntil(() -> main.get().getSupportFragmentManager()
                    .findFragmentById(R.id.weldebex_main_activity_container_fragments) instanceof SearchCarFragment, 5000));
            // The activity is taken down before the next iteration builds another, so the two main
            // activities of this loop are never alive at once.
            main.pause().stop().destroy();
        }
    }
}
