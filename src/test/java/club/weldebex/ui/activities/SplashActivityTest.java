/*
 * Builds SplashActivity under Robolectric, checks that its layout holds
 * splash_activity_view_hider, then lets two seconds of main-looper time pass and expects
 * WeldebexMainActivity to have been started.
 */
package club.weldebex.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import club.weldebex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void newUserSeesTheSplashThenTheMainScreen() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertNotNull(splash.findViewById(R.id.splash_activity_view_hider));

        // idleFor advances the main looper's clock by two seconds and runs the tasks that fall due
        // in that time, so a delayed start of the next screen has fired before the check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // getNextStartedActivity gives null when nothing was started, which fails the
        // assertNotNull.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WeldebexMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
