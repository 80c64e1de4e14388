/*
 * Plays the Android side around the app under Robolectric. start destroys the service kept from
 * the previous start, registers the image provider, and routes bind intents to a newly created
 * service. freshEventBus resets the bus singleton, runUntil and run pump the main looper against
 * wall-clock time, and next launches the activity another one requested.
 */
package club.weldebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import club.weldebex.service.WeldebexService;

import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What Android itself does around the app, for the tests and the start command: the content provider
 * the manifest declares, the service created when an activity binds it, the activities the app starts,
 * and the main thread's looper running while the network answers.
 */
public final class AndroidHost {

    /** The service of the previous start: tests share one JVM, so it is stopped as a restart would. */
    private static WeldebexService running;

    private AndroidHost() {
    }

    public static WeldebexService start() {
        // Only a service still registered on the bus is destroyed, so one that AppSession.after
        // already destroyed is not torn down twice.
        if (running != null && EventBus.getDefault().isRegistered(running)) {
            running.onDestroy(); // each test is a new process: the last one's service must not answer on the event bus
        }
        Robolectric.setupContentProvider(PicassoProvider.class, "club.weldebex.com.squareup.picasso");
        Application app = RuntimeEnvironment.getApplication();
        WeldebexService service = Robolectric.setupService(WeldebexService.class);
        Intent bind = new Intent(app, WeldebexService.class);
        // From here on, a bindService call with an equal intent connects to this very instance, so
        // the activities and the test share one service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, WeldebexService.class), service.onBind(bind));
        running = service;
        return service;
    }

    /**
     * The event bus as a new process has it: Robolectric keeps the app's statics from test to test, and a
     * destroyed service's handler left waiting on its closed TCP line would hold up the bus's background thread.
     */
    public static void freshEventBus() {
        try {
            // Clearing the private singleton field makes the next EventBus.getDefault() build a
            // new bus with no subscribers left from earlier tests.
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper in step with real time until the condition holds or the time is up. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Each pass advances the looper's clock by 50 ms and runs whatever falls due. It then
            // sleeps 50 ms in real time so that background threads, such as network calls, make
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            // The condition is checked before the deadline, so a condition met on the last pass
            // still counts. A timeout returns false instead of failing, which leaves the assertion
            // to the caller.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static void run(long millis) {
        // A condition that never holds makes this pump the looper for the whole time; the false
        // result is ignored.
        runUntil(() -> false, millis);
    }

    /** Starts the app's activity that the given one asked for, as Android would, or returns null. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null; // none, or one for another app
        }
        try {
            // The activity is built with the same intent it was started with, so its extras reach
            // it, and setup drives it up to resumed.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
