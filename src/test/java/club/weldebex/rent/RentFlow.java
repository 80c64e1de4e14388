/*
 * Drives one account's app on the device. Construction ends any leftover rent, signs the account
 * in and starts the service; launch runs the splash and the main activity it starts. rent, tap,
 * toggleDoor and choose act on the main screen, while text, error and summary read it back. close
 * followed by startService restarts the app's process, after which launch must run again because
 * close drops the controller. Static helpers talk to the server as another device, read car data
 * over HTTP and post server lines on the event bus.
 */
package club.weldebex.rent;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import club.weldebex.AndroidHost;
import club.weldebex.AppSession;
import club.weldebex.MessageTCPEvent;
import club.weldebex.R;
import club.weldebex.presentation.ui.fragments.SearchCarFragment;
import club.weldebex.service.WeldebexService;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.ui.activities.SplashActivity;
import club.weldebex.ui.activities.WeldebexMainActivity;
import club.weldebex.ui.fragments.rent.RentControlFragment;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.URL;

/** A signed-up user's app around a rent: the service, the main screen, and the account at the stand-in. */
final class RentFlow {
    /**
     * The demo account and key used by most tests.
     */
    static final int DEMO = 1000;
    static final String DEMO_KEY = "DEMOKEY";

    final int account;
    final String key;
    /**
     * Replaced on each startService, so callers must read it again after a restart.
     */
    WeldebexService service;
    /**
     * Null after close until the next launch.
     */
    ActivityController<WeldebexMainActivity> controller;
    WeldebexMainActivity main;

    /** The account signed up on this device, with its service connected to the stand-in. */
    RentFlow(int account, String key) {
        this.account = account;
        this.key = key;
        endRentElsewhere(account, key); // a rent left at the stand-in would be taken over at start
        AppSession.signIn(account, key, 6);
        ApplicationSettings.setEmail(RuntimeEnvironment.getApplication(), "demo@carsharing.example");
        startService();
    }

    /** The app's process starts: a new event bus, and the service as Android creates it. */
    void startService() {
        AndroidHost.freshEventBus();
        service = AndroidHost.start();
        // Fails the test unless the new service reports ready within 30 s.
        assertTrue(AndroidHost.runUntil(service::isReady, 30000));
    }

    /** The launcher path: the splash, then the main screen it starts. */
    WeldebexMainActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's next started intent is the one for the main screen, which is then built
        // with that intent and taken through setup.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        controller = Robolectric.buildActivity(WeldebexMainActivity.class, intent).setup();
        main = controller.get();
        // Returns only once the main container shows a resumed fragment.
        assertTrue(AndroidHost.runUntil(() -> screen() != null && screen().isResumed(), 30000));
        return main;
    }

    Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.weldebex_main_activity_container_fragments);
    }

    /** What the rent dialog asks the activity for once the user has chosen (per minute, no cover). */
    RentControlFragment rent(int car) {
        // The activity is called directly, skipping the dialog; the method returns once the main
        // container holds a resumed RentControlFragment.
        main.requestRent(car, 1);
        assertTrue(AndroidHost.runUntil(() -> screen() instanceof RentControlFragment && screen().isResumed(), 30000));
        return (RentControlFragment) screen();
    }

    /** The app is closed: the main screen goes away and the service stops (and leaves the event bus, which outlives the test). */
    void close() {
        if (controller != null) {
            // Pause, stop and destroy follow the activity lifecycle order; clearing controller
            // keeps a second close from destroying the activity twice.
            controller.pause().stop().destroy();
            controller = null;
        }
        // The service is destroyed on every call, so close needs startService to have run first.
        service.onDestroy();
    }

    /** The price on the rent summary over the map, or null while none is shown. */
    String summary() {
        View price = main.findViewById(R.id.rent_over_display_txt_rent_price);
        // Null unless the search screen is back and the price view is shown, e.g. while the rent
        // screen is still up.
        return screen() instanceof SearchCarFragment && price != null && price.isShown() ? ((TextView) price).getText().toString() : null;
    }

    /** Taps the lock button once the car's state is known, and waits until the car reports the other state. */
    void toggleDoor(int expectedIcon) {
        View button = main.findViewById(R.id.rent_control_fragment_btn_open_close_car);
        // The first wait lets the button become enabled before the tap; the second needs it
        // enabled again and showing expectedIcon.
        assertTrue(AndroidHost.runUntil(button::isEnabled, 20000));
        button.performClick();
        assertTrue(AndroidHost.runUntil(() -> button.isEnabled() && icon(button) == expectedIcon, 30000));
    }

    static int icon(View image) {
        // The shadow drawable reports the resource id it was created from, so the icon is compared
        // with a drawable resource such as R.drawable.lock_car_background.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Takes a photo on the camera screen on display and confirms it. */
    static void photograph(Activity screen) {
        AndroidHost.run(500); // the camera starts 200 ms after the screen does
        screen.findViewById(R.id.take_document_photo_btn_take_photo).performClick();
        // The preview must be shown before its confirm button is clicked.
        assertTrue(AndroidHost.runUntil(() -> screen.findViewById(R.id.document_photo_preview_template_view_root).isShown(), 20000));
        screen.findViewById(R.id.document_photo_preview_template_btn_confirm).performClick();
    }

    String text(int id) {
        return AppSession.text(main, id);
    }

    void tap(int id) {
        main.findViewById(id).performClick();
    }

    /** The error panel of the main screen, or null while it is hidden. */
    String error() {
        View panel = main.findViewById(R.id.error_display_template_layout_shadow);
        // Title and message are joined with " / ", the form the tests compare against.
        return panel.getVisibility() == View.GONE ? null
                : text(R.id.error_display_template_txt_title) + " / " + text(R.id.error_display_template_txt_message);
    }

    /** Chooses an item of the popup menu on screen, as the user's tap on it does. */
    static void choose(int title) {
        String wanted = RuntimeEnvironment.getApplication().getString(title);
        // Every window's views are searched, and the last ListView found across the windows is the
        // one used.
        ListView list = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            ListView found = list(root);
            list = found != null ? found : list;
        }
        // A missing list ends the loop at once and leads to the AssertionError, as does a title
        // that matches no item.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (wanted.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                // performItemClick with a null view runs the list's item-click listener for
                // position i, as a tap would.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + wanted);
    }

    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Depth-first search through the child views; the first ListView reached in child order is
        // returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A line from the server, as the TCP device hands it on. */
    static void serverSays(String line) {
        // The line goes straight onto the default event bus, so its listeners react as if the
        // server had sent it, with no request made.
        EventBus.getDefault().post(new MessageTCPEvent(MessageTCPEvent.CodeMessage.CODE_TCP_TEXT_MESSAGE, line));
    }

    /** Ends at the stand-in whatever rent the account still holds. */
    static void endRentElsewhere(int account, String key) {
        // The first answer to the probe decides: an error with code 103 carries in its fourth
        // comma field the value sent back with $RentCarEnd, e.g. $RentCar:Error,103,x,105 sends
        // $RentCarEnd 105; any other answer is left alone.
        String probe = AppSession.otherDevice(account, key, "$RentCar 50000").get(0);
        if (probe.startsWith("$RentCar:Error,103,")) {
            AppSession.otherDevice(account, key, "$RentCarEnd " + probe.split(",")[3]);
        }
    }

    /** An attribute of the car as the stand-in holds it now (its cars move while they are driven). */
    static String car(int id, String attribute) throws IOException {
        String info = new String(new URL("https://carsharing.example/version3/public/car_info.cfm?id=" + id).openStream().readAllBytes(), UTF_8);
        // The regex replaces the whole page with the attribute's quoted value, e.g. gas="20" gives
        // 20; the greedy start takes the last occurrence, \b keeps lat from matching inside plat,
        // and with no such attribute the page comes back unchanged.
        return info.replaceAll("(?s).*\\b" + attribute + "=\"([^\"]*)\".*", "$1");
    }
}
