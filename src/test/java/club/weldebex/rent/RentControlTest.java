/*
 * Drives the rent control screen against the server for the demo account. The long test walks
 * through the car card, the free-period countdown, the fuel info, the horn, the door and the
 * switch to paid pricing, then breaks the account key to see a request fail. The short test ends
 * the rent on the server first, so the next command is refused. Every step waits with
 * AndroidHost.runUntil because the answers arrive asynchronously.
 */
package club.weldebex.rent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import club.weldebex.AndroidHost;
import club.weldebex.R;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.ui.fragments.rent.RentControlFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rent control screen: the car, the timer and price, and the commands sent to the car. */
@RunWith(RobolectricTestRunner.class)
public class RentControlTest extends RentCase {

    @Test
    public void rentControlShowsTheCarAndCommandsIt() throws Exception {
        // Every media source gets a 100 ms media info so the shadow player can load the click
        // sound instead of failing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0)); // the device plays the click
        app = new RentFlow(RentFlow.DEMO, RentFlow.DEMO_KEY);
        app.launch();
        RentControlFragment screen = app.rent(101);
        assertEquals("Hyundai Solaris", app.text(R.id.rent_control_fragment_txt_car_brand_and_model).trim());
        // The plate is split over four views, and only their joined text is checked, with no
        // separators added.
        assertEquals("A 101 AA777", app.text(R.id.rent_control_fragment_txt_car_registration_first_chars)
                + app.text(R.id.rent_control_fragment_txt_car_registration_number)
                + app.text(R.id.rent_control_fragment_txt_car_registration_last_chars)
                + app.text(R.id.rent_control_fragment_txt_car_registration_district));
        assertEquals("До начала платного периода", app.text(R.id.rent_control_fragment_txt_rent_title));
        String countdown = app.text(R.id.rent_control_fragment_txt_timer);
        // The free period begins near fifteen minutes, so the first reading is 15:xx or 14:xx;
        // waiting for a different text then proves the timer ticks.
        assertTrue(countdown, countdown.matches("1[45]:\\d\\d"));
        assertTrue(AndroidHost.runUntil(() -> !countdown.equals(app.text(R.id.rent_control_fragment_txt_timer)), 5000));

        app.tap(R.id.rent_control_fragment_img_fill_fuel_info);
        assertTrue(AndroidHost.runUntil(() -> app.main.findViewById(R.id.fill_fuel_info_display_txt_fuel_value) != null
                && app.main.findViewById(R.id.fill_fuel_info_display_txt_fuel_value).isShown(), 20000));
        assertEquals(RentFlow.car(101, "gas") + " л", app.text(R.id.fill_fuel_info_display_txt_fuel_value));
        assertEquals("10-30 л", app.text(R.id.fill_fuel_info_display_txt_recommend_fill_fuel));
        // soundManager and its mediaPlayer are private, so they are read by reflection from the
        // screen that rent returned.
        MediaPlayer click = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "soundManager"), "mediaPlayer");
        assertNotEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(click).getState()); // started by the tap

        app.tap(R.id.rent_control_fragment_btn_signal);
        assertTrue(AndroidHost.runUntil(() -> "Сигнал подан.".equals(ShadowToast.getTextOfLatestToast()), 20000));

        app.toggleDoor(R.drawable.unlock_car_background);
        // Unlocking the car starts the paid period, which the title change shows.
        assertTrue(AndroidHost.runUntil(() -> "Стоимость / Текущий пробег".equals(app.text(R.id.rent_control_fragment_txt_rent_title)), 5000));
        app.toggleDoor(R.drawable.lock_car_background);
        app.controller.pause().resume(); // back to the app: the price is asked again
        // The price text must have a nonzero whole part, e.g. 12.00 Р followed by the mileage.
        assertTrue(AndroidHost.runUntil(() -> app.text(R.id.rent_control_fragment_txt_timer).matches("[1-9]\\d*\\.00 Р / .*"), 20000));

        // a later car-info request the server refuses is reported, though the door was toggled before
        ApplicationSettings.saveAccountKey(app.main, "WRONGKEY");
        app.tap(R.id.rent_control_fragment_img_fill_fuel_info);
        assertTrue(AndroidHost.runUntil(() -> "Ошибка / Не удалось получить данные об автомобиле (код 401). Попробуйте позже.".equals(app.error()), 20000));
    }

    @Test
    public void commandRefusedByTheServerIsReported() {
        app = new RentFlow(RentFlow.DEMO, RentFlow.DEMO_KEY);
        app.launch();
        app.rent(105);
        // Ending the rent on the server behind the app's back leaves the screen showing a rent the
        // server no longer holds, so the signal command is refused.
        RentFlow.endRentElsewhere(RentFlow.DEMO, RentFlow.DEMO_KEY);
        app.tap(R.id.rent_control_fragment_btn_signal);

        assertTrue(AndroidHost.runUntil(() -> "Не удалось отправить команду машине.".equals(ShadowToast.getTextOfLatestToast()), 20000));
    }
}
