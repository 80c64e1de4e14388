package club.weldebex.ui.activities;

import static club.weldebex.AndroidHost.runUntil;
import static club.weldebex.AppSession.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import club.weldebex.AppSession;
import club.weldebex.R;
import club.weldebex.presentation.ui.fragments.ConfirmAccountFragment;
import club.weldebex.presentation.ui.fragments.CreateAccountFragment;
import club.weldebex.presentation.ui.fragments.IntroPhotoRegistrationFragment;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.ui.fragments.registration.AcceptContractRegistrationFragment;

import org.junit.Test;

/** RegistrationActivity started again with an account stored: the step each state leads to, and the connection banner. */
public class RegistrationResumeTest extends RegistrationSteps {

    /** The app started again after the server moved the account to that state. */
    static RegistrationActivity resume(String phone, int state) {
        // Closing first stops the earlier activity's polling, so only the new activity reacts to
        // the server's state.
        close();
        standIn("state?phone=" + phone + "&state=" + state);
        AccountInfoHandler.saveNewAccountState(app(), 2); // as the confirmation left it
        return open(RegistrationActivity.class);
    }

    @Test
    public void eachStateTheServerNamesOpensItsStep() {
        String phone = newPhone();
        confirmed(phone);
        close();
        AccountInfoHandler.saveNewAccountState(app(), 1); // stopped at the confirmation: no need to ask
        RegistrationActivity confirm = open(RegistrationActivity.class);
        assertTrue(runUntil(() -> step(confirm) instanceof ConfirmAccountFragment, 5000));

        // Every resume reuses the same account; only the server's state differs between calls.
        RegistrationActivity consent = resume(phone, 2);
        assertTrue(runUntil(() -> step(consent) instanceof IntroPhotoRegistrationFragment, 20000));
        RegistrationActivity contract = resume(phone, 4);
        assertTrue(runUntil(() -> step(contract) instanceof AcceptContractRegistrationFragment, 20000));
        RegistrationActivity done = resume(phone, 6);
        // State 6 means registration is done, so the activity finishes with RESULT_OK instead of
        // showing a step.
        assertTrue(runUntil(done::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());

        // State 0 from the server wipes the account: the activity goes back to the create step
        // with id -1.
        RegistrationActivity again = resume(phone, 0);
        assertTrue(runUntil(() -> step(again) instanceof CreateAccountFragment, 20000));
        assertEquals(-1, ApplicationSettings.getAccountID(app()));
        assertTrue(runUntil(() -> gone(again, R.id.process_display_template_shadow), 5000)); // the create step can be used
    }

    @Test
    public void anAccountTheServerDoesNotKnowIsDroppedWithAnError() {
        // Stores an id and key the server never issued, with local state 2, so the activity's
        // state request is answered with error 520.
        AppSession.signIn(999999, "NOSUCHKEY", 2);

        RegistrationActivity reg = open(RegistrationActivity.class);

        assertEquals("Неверный аккаунт: Произошла ошибка 520. Повторите запрос кода", error(reg));
        assertTrue(runUntil(() -> step(reg) instanceof CreateAccountFragment, 5000));
        assertEquals(-1, ApplicationSettings.getAccountID(app()));
        assertEquals(0, AccountInfoHandler.getAccountState(app()));
        assertTrue(runUntil(() -> gone(reg, R.id.process_display_template_shadow), 5000));
    }

    @Test
    public void theNoConnectionBannerFollowsTheNetwork() {
        RegistrationActivity reg = open(RegistrationActivity.class);
        ConnectivityManager net = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network present at start is kept so it can be restored later. A null active network
        // reads as offline.
        NetworkInfo online = net.getActiveNetworkInfo();
        assertNotNull(online);

        shadowOf(net).setActiveNetworkInfo(null);
        // The banner must appear within the limit once no network is active, and hide again once
        // the saved network is back.
        assertTrue(runUntil(() -> shown(reg, R.id.no_server_connection_display_view_root), 15000));

        shadowOf(net).setActiveNetworkInfo(online);
        assertTrue(runUntil(() -> gone(reg, R.id.no_server_connection_display_view_root), 15000));
    }
}
