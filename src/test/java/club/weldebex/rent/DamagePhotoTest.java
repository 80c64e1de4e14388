/*
 * Checks the damage photo step during a rent: a photo is taken and sent, the camera stays closed
 * after a quick stop, start and stop, and errors are shown when the server refuses the photo or it
 * cannot be saved. Builds on RentCase and RentFlow. openCamera signs in with the RentFlow demo
 * account, rents car 102, taps the damage photo button and answers the camera permission request
 * as granted. It then waits until TakeDamagePhotoFragment is resumed. Each test then photographs
 * through RentFlow.photograph and waits for a toast or app.error(). Every test except the
 * quick-stop one checks that the app lands back on the document photo view.
 */
package club.weldebex.rent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import club.weldebex.AndroidHost;
import club.weldebex.R;
import club.weldebex.presentation.presenters.CameraPresenter;
import club.weldebex.presentation.ui.fragments.TakeDamagePhotoFragment;
import club.weldebex.settings.ApplicationFilesSettings;
import club.weldebex.settings.ApplicationSettings;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Photos of damage taken during the rent and sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class DamagePhotoTest extends RentCase {

    private void openCamera() {
        // app is the RentCase field. It is assigned afresh in every test, so no rent carries over.
        app = new RentFlow(RentFlow.DEMO, RentFlow.DEMO_KEY);
        app.launch();
        app.rent(102);
        app.tap(R.id.rent_control_fragment_btn_get_damage_photo);
        // Tapping the button without the camera permission makes the activity request it. The
        // request is checked and then answered by hand.
        ShadowActivity.PermissionsRequest request = shadowOf(app.main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA); // the user allows it
        // Granting the permission alone does not notify the activity. The result is delivered with
        // the request's own code so the activity matches it to its request.
        app.main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(AndroidHost.runUntil(() -> app.screen() instanceof TakeDamagePhotoFragment && app.screen().isResumed(), 20000));
    }

    @Test
    public void damagePhotoIsTakenAndSent() {
        openCamera();
        RentFlow.photograph(app.main);

        // Success is shown as a toast.
        assertTrue(AndroidHost.runUntil(() -> "Большое спасибо за Вашу внимательность!".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertTrue(app.main.findViewById(R.id.take_document_photo_view_root).isShown());
    }

    @Test
    public void cameraLeftRightAfterItsStartStaysClosed() {
        openCamera();
        AndroidHost.run(500);
        CameraPresenter camera = ((TakeDamagePhotoFragment) app.screen()).getPresenter();
        // Stop, start and stop are called directly on the presenter to leave, return and leave
        // again quickly.
        camera.onStop(); // the screen is left, comes back and is left again within the camera's 200 ms
        camera.onStart();
        camera.onStop();
        AndroidHost.run(500);

        camera.takePhoto();
        AndroidHost.run(500);
        // After waiting, a photo request must not bring up the preview, because the camera stayed
        // closed.
        assertFalse(app.main.findViewById(R.id.document_photo_preview_template_view_root).isShown());
    }

    @Test
    public void photoTheServerDoesNotTakeIsReported() {
        openCamera();
        // A different saved account key makes the server refuse the upload, so the error path is
        // reached.
        ApplicationSettings.saveAccountKey(RuntimeEnvironment.getApplication(), "REVOKEDKEY");
        RentFlow.photograph(app.main);

        assertTrue(AndroidHost.runUntil(() -> app.error() != null, 30000));
        assertEquals("Ошибка отправки / Нет подключения к интернету. Фото не отправлено.", app.error());
        assertTrue(app.main.findViewById(R.id.take_document_photo_view_root).isShown());
    }

    @Test
    public void photoThatCannotBeSavedIsReportedAndTheWaitEnds() throws Exception {
        openCamera();
        File photos = ApplicationFilesSettings.getUserAccountPhotosFolder(app.main);
        for (File f : photos.listFiles()) f.delete();
        // The folder is emptied, deleted and replaced by a plain file of the same name, so the
        // photo cannot be written. The && fails the assertion if either step fails.
        assertTrue(photos.delete() && photos.createNewFile()); // no folder the photo can be written to
        RentFlow.photograph(app.main);

        assertTrue(AndroidHost.runUntil(() -> app.error() != null, 30000));
        assertEquals("Ошибка сохранения / Не удалось сохранить фото. Попробуйте ещё раз.", app.error());
        // After the save error, the waiting overlay is gone, so the user is not left blocked.
        assertEquals(View.GONE, app.main.findViewById(R.id.process_display_template_shadow).getVisibility());
        assertTrue(app.main.findViewById(R.id.take_document_photo_view_root).isShown());
    }
}
