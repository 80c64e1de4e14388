package club.weldebex.service;

import static club.weldebex.AndroidHost.runUntil;
import static club.weldebex.AppSession.standIn;
import static club.weldebex.AppSession.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import club.weldebex.AndroidHost;
import club.weldebex.AppSession;
import club.weldebex.R;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.ui.activities.SplashActivity;
import club.weldebex.ui.activities.WeldebexMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;

/** What the service's error answers do for the user: dialogs, the account forgotten, the app closed; and what a destroyed service leaves running. */
@RunWith(RobolectricTestRunner.class)
public class ServiceErrorsTest {
    /**
     * Rule that provides the application, the activity controllers and the sign-in helpers used by
     * every test.
     */
    @Rule
    public final AppSession session = new AppSession();

    /** Stops System.exit, by which the app closes itself, from ending the tests too. */
    static final class ExitTrap extends SecurityManager {
        /**
         * Written by checkExit on whatever thread calls System.exit and read by the main-thread
         * polling, hence volatile. It stays null until the app tries to exit.
         */
        volatile Integer status;

        /**
         * Allowing every other permission keeps the installed manager from blocking anything but
         * exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // The status is recorded before throwing, so the polling loop can see it even though
            // the exception unwinds the caller of System.exit.
            this.status = status;
            throw new SecurityException("System.exit(" + status + ")");
        }
    }

    private final ExitTrap exit = new ExitTrap();

    @Before
    public void trapExit() {
        // Installed fresh before each test; removed afterwards so no later test inherits it.
        System.setSecurityManager(exit);
    }

    @After
    public void releaseExit() {
        System.setSecurityManager(null);
    }

    /** Opens the main screen and runs the app until it has closed itself (its System.exit, trapped, may come back here). */
    private WeldebexMainActivity openUntilClosed() {
        ActivityController<WeldebexMainActivity> main = session.controller(WeldebexMainActivity.class, null);
        // A single 30 s deadline covers both the activity setup and the polling loop.
        long end = System.currentTimeMillis() + 30000;
        try {
            main.setup();
        } catch (SecurityException e) {
            // exited while starting
        }
        // runUntil is re-entered after each trapped exit exception, because the exception breaks
        // out of the looper before the condition is checked again.
        while (exit.status == null && System.currentTimeMillis() < end) {
            try {
                runUntil(() -> exit.status != null, end - System.currentTimeMillis());
            } catch (SecurityException e) {
                // exited out of the main looper
            }
        }
        // Still null here means the app never closed within the deadline, and the assertion fails.
        // Any status other than 0 also fails.
        assertEquals(Integer.valueOf(0), exit.status);
        return main.get();
    }

    private static boolean shows(WeldebexMainActivity main, String message) {
        // Compares against the message text of the error template currently shown on the main
        // activity.
        return message.equals(text(main, R.id.error_display_template_txt_message));
    }

    @Test
    public void blockedAccountGetsItsDialogAndTheFatalityBroadcastClosesTheApp() throws Exception {
        WeldebexService service = session.startNew(8); // blocked on the server: its TCP login is answered 403
        WeldebexMainActivity main = openUntilClosed();
        assertTrue(shows(main, "Вы уже авторизовались с другого устройства"));
        assertTrue(main.isFinishing());
        assertFalse(ApplicationSettings.hasAccountID(session.app));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void unknownAccountAnswered520IsClearedAndTheAppCloses() throws Exception {
        session.start(1000, "NOTTHEKEY", 6);
        WeldebexMainActivity main = openUntilClosed();
        assertTrue(main.isFinishing());
        assertFalse(ApplicationSettings.hasAccountID(session.app));
        assertEquals(0, AccountInfoHandler.getAccountState(session.app));
    }

    @Test
    public void loginRefused401ShowsTheOtherDeviceDialogAndForgetsTheKey() throws Exception {
        WeldebexService service = session.startDemo();
        WeldebexMainActivity main = session.open(WeldebexMainActivity.class, null);
        assertTrue(runUntil(service::isReady, 20000));

        ApplicationSettings.saveAccountKey(session.app, "OLDKEY"); // no longer the account's key
        standIn("drop?id=1000"); // the connection breaks, the app logs in again
        assertTrue(runUntil(() -> shows(main, "Вы уже авторизовались с другого устройства"), 20000));
        assertFalse(ApplicationSettings.hasAccountKey(session.app));
        assertFalse(main.isFinishing());
        // Unlike 403 and 520, this answer clears only the key, and the app stays open.
        assertNull(exit.status);
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialogAndBlocksTheNextStart() throws Exception {
        standIn("protocol?version=2.2.0");
        try {
            session.startDemo();
            WeldebexMainActivity main = session.open(WeldebexMainActivity.class, null);
            assertTrue(runUntil(() -> shows(main, "Ваша версия приложения не поддерживается"), 20000));

            main.findViewById(R.id.error_display_template_btn_action).performClick();
            Intent store;
            // Earlier started activities are skipped until the ACTION_VIEW one that opens the
            // store page.
            do {
                store = shadowOf(session.app).getNextStartedActivity();
            } while (store != null && !Intent.ACTION_VIEW.equals(store.getAction()));
            assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        } finally {
            standIn("protocol?version=2.1.1");
        }
        SplashActivity splash = session.open(SplashActivity.class, null);
        assertEquals("Ваша версия приложения не поддерживается", text(splash, R.id.error_display_template_txt_message));
    }

    @Test
    public void rejectedDocumentsForgetTheAccountWithoutConnecting() throws Exception {
        WeldebexService service = session.startNew(5); // documents rejected on the server
        assertTrue(runUntil(() -> !ApplicationSettings.hasAccountID(session.app), 20000));
        // Three more seconds give the service time to connect if it were going to, before the TCP
        // device is checked.
        AndroidHost.run(3000);
        assertFalse(service.getTCPDevice().isReady());
    }

    @Test
    public void aServiceDestroyedBeforeItIsReadyStopsRetrying() {
        // Without an account the service keeps retrying on a 5 s timer.
        WeldebexService service = AndroidHost.start(); // no account yet: the service tries again every 5 s
        AndroidHost.run(1000);
        service.onDestroy();
        // The state is written after the service is destroyed. If a retry still ran during the
        // next 6 s (more than one 5 s period), it could overwrite this value.
        AccountInfoHandler.saveNewAccountState(session.app, 8); // the registration found the phone blocked, no account kept
        AndroidHost.run(6000);
        assertEquals(8, AccountInfoHandler.getAccountState(session.app));
    }

    @Test
    public void aServiceDestroyedWhileWaitingForTheNetworkOpensNoConnectionLater() {
        WeldebexService service = session.startDemo();
        assertTrue(runUntil(service::isReady, 20000));
        ConnectivityManager net = (ConnectivityManager) session.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after going offline.
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        standIn("drop?id=1000"); // the line breaks while offline: the app waits for the network to log in again
        // Losing the line with no active network leaves the service not ready while it waits for
        // connectivity.
        assertTrue(runUntil(() -> !service.isReady(), 10000));
        AndroidHost.run(1000);

        service.onDestroy();
        // The network comes back only after destruction, so any reconnect attempt at this point
        // would come from the destroyed service.
        shadowOf(net).setActiveNetworkInfo(online);
        AndroidHost.run(3000);
        assertFalse(service.getTCPDevice().isReady());
    }
}
