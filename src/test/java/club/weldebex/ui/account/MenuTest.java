/*
 * Checks the main screen's side menu under Robolectric with accounts set up by Fixture and
 * AppSession. It covers the balance, the promo code, the update button, the support dot, the
 * screen each row opens, and the balance lowered by a running rent. tap clicks a view and returns
 * the intent that click started; menu and shows read the menu fragment and its balance text. A
 * test that needs an update sets the in-app update answer, and noUpdate resets it after each test.
 * The last test calls MenuAdapter.update directly, without a screen.
 */
package club.weldebex.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import club.weldebex.AndroidHost;
import club.weldebex.AppSession;
import club.weldebex.R;
import club.weldebex.presentation.ui.activities.AboutActivity;
import club.weldebex.presentation.ui.activities.MessagesActivity;
import club.weldebex.presentation.ui.activities.ProfileActivity;
import club.weldebex.presentation.ui.activities.UserTransactionsActivity;
import club.weldebex.service.WeldebexService;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.ui.activities.AddFundsActivity;
import club.weldebex.ui.activities.TariffsActivity;
import club.weldebex.ui.activities.WeldebexMainActivity;
import club.weldebex.ui.adapters.MenuAdapter;
import club.weldebex.utils.FundsValueFormatter;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Runs after every test, whether it passed or failed, so an update answer one test set does
     * not carry into the next.
     */
    @After
    public void noUpdate() {
        AppUpdateManagerFactory.setAnswerForTests(UpdateAvailability.UPDATE_NOT_AVAILABLE);
    }

    private static View menu(WeldebexMainActivity main) {
        return main.findViewById(R.id.weldebex_main_activity_fragment_menu);
    }

    /**
     * The balance view's whole text must match exactly, so the expected value must carry the same
     * number format and currency sign.
     */
    private static boolean shows(View menu, String balance) {
        return AppSession.text(menu, R.id.idBalance).equals(balance);
    }

    private static Intent tap(WeldebexMainActivity main, View view) {
        // Clears intents queued by earlier clicks or screen starts, so the intent returned is the
        // one this click started.
        shadowOf(main).clearNextStartedActivities();
        view.performClick();
        // A one-slot array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // Each getNextStartedActivity call takes the intent it returns, so the lambda keeps the
        // first non-null one. It waits up to 5000.
        assertTrue(AndroidHost.runUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 5000));
        return next[0];
    }

    @Test
    public void sideMenuShowsTheAccountAndOpensItsScreens() {
        // An immediate update is offered so that the update button appears.
        AppUpdateManagerFactory.setAnswerForTests(UpdateAvailability.UPDATE_AVAILABLE, AppUpdateType.IMMEDIATE);
        WeldebexService service = Fixture.signedIn(6);
        WeldebexMainActivity main = Robolectric.buildActivity(WeldebexMainActivity.class).setup().get();
        View menu = menu(main);
        // The expected text is the server's balance run through the same formatter the screen
        // uses, plus the currency sign.
        String balance = FundsValueFormatter.format(Fixture.balance()) + " ₽";
        assertTrue(AndroidHost.runUntil(() -> shows(menu, balance), 30000));
        // personal data gives the promo code: 1st letter of the surname, 2nd of the name, phone's end
        assertTrue(AndroidHost.runUntil(() -> "КВ000000".equals(ApplicationSettings.getSharedCodeText(main)), 30000));
        assertEquals("КВ000000", AppSession.text(menu, R.id.shared_code)); // shown at once, not only at the next start
        assertEquals(View.VISIBLE, menu.findViewById(R.id.shared_layout).getVisibility());
        View update = menu.findViewById(R.id.buttonUpdate);
        assertTrue(AndroidHost.runUntil(() -> update.getVisibility() == View.VISIBLE, 10000));
        assertEquals("market://details?id=club.weldebex", tap(main, update).getDataString());

        // an operator's chat message puts the dot on the support item
        assertEquals(View.GONE, AppSession.menuRow(main, 4).findViewById(R.id.imgNewMsg).getVisibility());
        // The chat message is raised only after the service is ready, so the dot must come from a
        // message received while running, not from the first load.
        assertTrue(AndroidHost.runUntil(service::isReady, 30000));
        AppSession.standIn("chat?id=1000&text=hello");
        assertTrue(AndroidHost.runUntil(() -> AppSession.menuRow(main, 4).findViewById(R.id.imgNewMsg).getVisibility() == View.VISIBLE, 30000));

        String[] screens = {ProfileActivity.class.getName(), UserTransactionsActivity.class.getName(),
                TariffsActivity.class.getName(), AboutActivity.class.getName(), MessagesActivity.class.getName()};
        // Rows 0 to 4 must open the profile, history, tariffs, about and chat screens, in that
        // order.
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i], tap(main, AppSession.menuRow(main, i)).getComponent().getClassName());
        }
        assertEquals(AddFundsActivity.class.getName(), tap(main, menu.findViewById(R.id.addMoney)).getComponent().getClassName());

        // the next start shows the promo code, and sharing sends it
        WeldebexMainActivity again = Robolectric.buildActivity(WeldebexMainActivity.class).setup().get();
        assertEquals("КВ000000", AppSession.text(menu(again), R.id.shared_code));
        // Sharing starts a chooser; its EXTRA_INTENT holds the share intent that carries the text.
        Intent share = tap(again, menu(again).findViewById(R.id.shared_button)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("промокод КВ000000 "));
    }

    @Test
    public void anIncompleteAccountSeesTheBannerAndRegistration() {
        // Signs in with level 4 instead of 6; the menu must then show the banner and only four
        // rows.
        Fixture.signedIn(4);
        WeldebexMainActivity main = Robolectric.buildActivity(WeldebexMainActivity.class).setup().get();
        View menu = menu(main);
        assertTrue(AndroidHost.runUntil(() -> menu.findViewById(R.id.imageAdvert).getVisibility() == View.VISIBLE, 30000));
        assertEquals(4, ((RecyclerView) menu.findViewById(R.id.listItems)).getAdapter().getItemCount()); // tariffs, about, registration, support
        // INVISIBLE, not GONE, so the button keeps its space in the layout.
        assertTrue(AndroidHost.runUntil(() -> menu.findViewById(R.id.buttonUpdate).getVisibility() == View.INVISIBLE, 10000));
    }

    @Test
    public void theBalanceAppearsOnceTheAccountIsSetUp() {
        // Starts the host with no account signed in.
        AndroidHost.start();
        ActivityController<WeldebexMainActivity> controller = Robolectric.buildActivity(WeldebexMainActivity.class).setup();
        // The same view is read again after sign-in, so the screen must update it in place.
        View balance = menu(controller.get()).findViewById(R.id.idBalance);
        assertEquals(View.INVISIBLE, balance.getVisibility()); // no account yet
        // Signs in after the screen has started, so only the resume that follows can pick up the
        // account.
        AppSession.signIn(1000, "DEMOKEY", 6);
        controller.pause().resume(); // back from the registration
        String value = FundsValueFormatter.format(Fixture.balance()) + " ₽";
        assertTrue(AndroidHost.runUntil(() -> shows(menu(controller.get()), value), 30000));
        assertEquals(View.VISIBLE, balance.getVisibility());
    }

    @Test
    public void aRunningRentIsTakenOffTheBalance() throws Throwable {
        WeldebexService service = Fixture.signedIn(6);
        ActivityController<WeldebexMainActivity> controller = Robolectric.buildActivity(WeldebexMainActivity.class).setup();
        View menu = menu(controller.get());
        // Reads the balance once before the ride and uses it for both the resting and the running
        // value.
        float before = Fixture.balance();
        assertTrue(AndroidHost.runUntil(() -> shows(menu, FundsValueFormatter.format(before) + " ₽"), 30000));
        Fixture.ride(service, () -> {
            controller.pause().resume();
            // During the ride the menu shows the balance minus the rent's current price, inside
            // the approximate-value string: a balance of 1000 and a price of 12.5 shows the
            // formatted 987.5 in that string.
            float price = service.getCarTenant().getRentInfo().getPrice();
            String approx = RuntimeEnvironment.getApplication().getString(R.string.private_format_apr, FundsValueFormatter.format(before - price));
            assertTrue(AndroidHost.runUntil(() -> shows(menu, approx), 30000));
        });
    }

    @Test
    public void theMenuRefreshedWithItsOwnEditedListKeepsTheItems() {
        // One item is added before the adapter is built and one after, both to the same list
        // object.
        List<MenuAdapter.MenuItemData> items = new ArrayList<>();
        items.add(new MenuAdapter.MenuItemData("Тарифы", R.drawable.bt_ruble, 3, ""));
        MenuAdapter adapter = new MenuAdapter(items, null);
        items.add(new MenuAdapter.MenuItemData("О сервисе", R.drawable.bt_about, 4, ""));
        // The adapter is given the very list it was built with, so its count and the caller's list
        // must both still be 2. The update must not empty the list it is handed.
        adapter.update(items);
        assertEquals(2, adapter.getItemCount());
        assertEquals(2, items.size());
    }
}
