/*
 * A single Robolectric test that acts as launcher. It starts the host service, builds the splash
 * activity, then for 30 rounds runs the looper for 500 ms and follows any activity the current
 * screen started, about 15 s of app time in all. It then prints the final activity, its fragments,
 * the map's marker and zone counts when a map is found, and every visible non-empty text.
 */
package club.weldebex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import club.weldebex.ui.activities.SplashActivity;

import com.google.android.gms.maps.MapProbe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (./start): Robolectric is the device. It creates the application and the provider the
 * manifest declares, starts the launcher activity and each activity that one starts, runs the main looper,
 * and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AndroidHost.start();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 30; i++) {
            AndroidHost.run(500);
            // Only activities started by the current screen are followed. A round without one
            // keeps the current screen, so all 30 rounds always run.
            Activity next = AndroidHost.next(screen);
            if (next != null) {
                screen = next;
            }
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        if (screen instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                System.out.println("Fragment: " + f.getClass().getSimpleName());
            }
            MapProbe map = MapProbe.find(((FragmentActivity) screen).getSupportFragmentManager());
            if (map != null) {
                System.out.println("Map: " + map.visibleMarkers().size() + " cars, " + map.polygons().size() + " zones");
            }
        }
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view skips its whole subtree, so no text under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
