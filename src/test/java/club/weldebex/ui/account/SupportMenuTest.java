/*
 * Checks the support item in screen toolbars under Robolectric. support taps the item and returns
 * the popup only while it is showing; choose picks a popup entry through the popup's listener and
 * returns the intent that entry started. Each listed screen must show its own popup offering call,
 * email and chat. Without the phone permission, the popup waits for the grant; without an account,
 * chat is left out.
 */
package club.weldebex.ui.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import club.weldebex.AndroidHost;
import club.weldebex.R;
import club.weldebex.presentation.ui.activities.MessagesActivity;
import club.weldebex.ui.activities.AddFundsActivity;
import club.weldebex.ui.activities.TariffsActivity;
import club.weldebex.ui.activities.WeldebexMainActivity;
import club.weldebex.ui.activities.transactions.TransactionDetailsAddActivity;
import club.weldebex.ui.activities.transactions.TransactionDetailsFuelCompensationActivity;
import club.weldebex.ui.activities.transactions.TransactionDetailsPenaltyActivity;
import club.weldebex.ui.activities.transactions.TransactionDetailsRentActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class SupportMenuTest {

    /** Taps the support item in the screen's toolbar; returns the popup it shows, or null. */
    private static PopupMenu support(Activity activity) {
        // Lets pending work run for 300 before the toolbar item is looked up.
        AndroidHost.run(300);
        View item = activity.findViewById(R.id.action_call_support);
        assertNotNull(activity.getClass().getSimpleName() + " shows no support item", item);
        item.performClick();
        // The latest popup may have been left by an earlier screen, so it counts only while
        // showing; callers that need a fresh popup also compare it with the previous one.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        return popup != null && shadowOf(popup).isShowing() ? popup : null;
    }

    private static Intent choose(Activity activity, PopupMenu popup, int item) {
        // Calls the listener on the item as a tap on it would; an id missing from the menu gives
        // the listener a null item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void everyScreenHandlingTheSupportItemShowsItAndItOffersCallEmailAndChat() {
        Fixture.signedIn(6);
        // The call entry starts an ACTION_CALL, so the phone permission is granted first; without
        // it support returns null, as the next test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity activity = null;
        PopupMenu popup = null;
        // The loop keeps the last screen and its popup, and the checks after it use them.
        for (Class<? extends Activity> screen : List.of(WeldebexMainActivity.class, AddFundsActivity.class, TariffsActivity.class,
                TransactionDetailsRentActivity.class, TransactionDetailsFuelCompensationActivity.class,
                TransactionDetailsPenaltyActivity.class, TransactionDetailsAddActivity.class)) {
            activity = Robolectric.buildActivity(screen).setup().get();
            PopupMenu shown = support(activity);
            // Each screen must show a new popup, so a stale popup from the previous screen fails.
            assertTrue(screen.getSimpleName(), shown != null && shown != popup);
            popup = shown;
        }
        assertEquals(3, popup.getMenu().size());
        Intent call = choose(activity, popup, R.id.menu_call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+70000000000", call.getDataString());
        // The email entry starts a chooser; its EXTRA_INTENT holds the SENDTO mail, whose
        // scheme-specific part is the address.
        Intent email = choose(activity, popup, R.id.menu_email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("support@mail.example", email.getData().getSchemeSpecificPart());
        assertEquals(MessagesActivity.class.getName(), choose(activity, popup, R.id.menu_chat).getComponent().getClassName());
    }

    @Test
    public void withoutThePhonePermissionItIsAskedForFirst() {
        Fixture.signedIn(6);
        Activity tariffs = Robolectric.buildActivity(TariffsActivity.class).setup().get();
        // Without the permission no popup shows, and the screen asks for CALL_PHONE alone.
        assertNull(support(tariffs));
        ShadowActivity.PermissionsRequest asked = shadowOf(tariffs).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, asked.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Passes the grant to the screen as the system would, using the screen's own request code;
        // the popup must then show.
        tariffs.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(ShadowPopupMenu.getLatestPopupMenu()).isShowing());
    }

    @Test
    public void withoutAnAccountThereIsNoChat() {
        // There is no Fixture.signedIn here, so the screen has no account.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Menu items = support(Robolectric.buildActivity(TariffsActivity.class).setup().get()).getMenu();
        // Only the call and email entries remain.
        assertEquals(2, items.size());
        assertNull(items.findItem(R.id.menu_chat));
    }
}
