/*
 * Ends rents the way the user does: the end button, the confirmation panel and, after a paid
 * period, the photo activity. The photo activity is built by hand from the intent the main screen
 * started, and its result is fed back with receiveResult, because Robolectric does not run the
 * next activity on its own. The last test uses PhotoActivity alone with a refused key and without
 * RentFlow, so no app is closed after it.
 */
package club.weldebex.rent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import club.weldebex.AndroidHost;
import club.weldebex.AppSession;
import club.weldebex.R;
import club.weldebex.service.car.CarRentCache;
import club.weldebex.service.listeners.ServiceReadyListener.ServicePrepareError;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.ui.activities.PhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Ending the rent: the confirmation, the final photos, the server's end and the summary. */
@RunWith(RobolectricTestRunner.class)
public class RentEndTest extends RentCase {

    @Test
    public void rentEndsWithPhotosAndASummary() {
        // Granted up front so the photo screen can open its camera without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app = new RentFlow(RentFlow.DEMO, RentFlow.DEMO_KEY);
        app.launch();
        app.rent(101);
        app.toggleDoor(R.drawable.unlock_car_background); // the paid period starts
        app.toggleDoor(R.drawable.lock_car_background);
        app.tap(R.id.rent_control_fragment_btn_end_rent);
        assertTrue(AndroidHost.runUntil(() -> app.error() != null, 20000));
        // After a paid period the confirmation starts with a reminder instead of the plain
        // question seen in the free-period test.
        assertTrue(app.error(), app.error().startsWith("Завершение аренды / Не забудьте"));
        app.tap(R.id.error_display_template_btn_sub_action); // "Да"

        Intent photos = AppSession.started(app.main, PhotoActivity.class);
        // Five photos are asked for through the countPhoto extra; 0 would mean the extra is
        // missing.
        assertEquals(5, photos.getIntExtra("countPhoto", 0));
        ActivityController<PhotoActivity> camera = Robolectric.buildActivity(PhotoActivity.class, photos).setup();
        RentFlow.photograph(camera.get());
        View finish = camera.get().findViewById(R.id.buttonFinish);
        assertTrue(AndroidHost.runUntil(finish::isShown, 30000));
        finish.performClick();
        // Clicking finish must close the photo screen; its result code and intent are then
        // delivered to the main screen as the result of the photos intent.
        assertTrue(camera.get().isFinishing());
        shadowOf(app.main).receiveResult(photos, shadowOf(camera.get()).getResultCode(), shadowOf(camera.get()).getResultIntent());
        // The photo activity is taken through the rest of its lifecycle so it does not outlive the
        // test.
        camera.pause().stop().destroy();

        assertTrue(AndroidHost.runUntil(() -> app.summary() != null, 30000));
        // The price must be a positive decimal in rubles, e.g. 245.5 ₽, the mileage a decimal in
        // kilometres, and the rent cache must be empty once the rent is over.
        assertTrue(app.summary(), app.summary().matches("[1-9]\\d*\\.\\d+ ₽"));
        assertTrue(app.text(R.id.rent_over_mileage), app.text(R.id.rent_over_mileage).matches("\\d+\\.\\d+ км"));
        assertNull(CarRentCache.getCachedRentInfo(RuntimeEnvironment.getApplication()));
        app.tap(R.id.buttonOk); // closes the summary and sends the rating
        assertTrue(AndroidHost.runUntil(() -> app.summary() == null, 5000));
    }

    @Test
    public void rentEndedInTheFreePeriodNeedsNoPhotos() {
        app = new RentFlow(RentFlow.DEMO, RentFlow.DEMO_KEY);
        app.launch();
        app.rent(105);
        // Shows the account-not-confirmed error through the activity's UI callback, so the test
        // does not wait for the server to report it.
        app.main.onServicePrepareErrorUI(ServicePrepareError.ACCOUNT_NOT_CONFIRMED); // as the service reports it
        assertTrue(AndroidHost.runUntil(() -> app.error() != null, 5000));
        app.tap(R.id.error_display_template_btn_action); // OK: the registration opens, and the user comes back
        // The panel must close after OK before the end button is tapped.
        assertTrue(AndroidHost.runUntil(() -> app.error() == null, 5000));
        app.tap(R.id.rent_control_fragment_btn_end_rent);
        assertTrue(AndroidHost.runUntil(() -> app.error() != null, 20000));
        // A rent ended within the free period gets the plain question, without the photo reminder.
        assertEquals("Завершение аренды / Вы действительно хотите завершить аренду?", app.error());
        app.tap(R.id.error_display_template_btn_sub_action);

        assertTrue(AndroidHost.runUntil(() -> app.summary() != null, 30000)); // the rent ended without the photos' result
        // Ending in the free period costs nothing.
        assertEquals("0.0 ₽", app.summary());
    }

    @Test
    public void failedPhotoUploadIsShownAsFailed() {
        // The credentials are saved directly, with a key the server refuses, so the photo upload
        // fails.
        ApplicationSettings.saveAccountID(RuntimeEnvironment.getApplication(), RentFlow.DEMO);
        ApplicationSettings.saveAccountKey(RuntimeEnvironment.getApplication(), "REVOKEDKEY");
        Intent photos = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("countPhoto", 5);
        PhotoActivity camera = Robolectric.buildActivity(PhotoActivity.class, photos).setup().get();
        RentFlow.photograph(camera);
        TextView state = camera.findViewById(R.id.textState);

        assertTrue(AndroidHost.runUntil(() -> "Не удалось отправить фото".equals(state.getText().toString()), 30000));
        // The finish button stays hidden when the upload fails.
        assertFalse(camera.findViewById(R.id.buttonFinish).isShown());
    }
}
