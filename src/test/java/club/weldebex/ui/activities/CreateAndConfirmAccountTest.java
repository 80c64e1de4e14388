package club.weldebex.ui.activities;

import static club.weldebex.AndroidHost.runUntil;
import static club.weldebex.AppSession.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import club.weldebex.R;
import club.weldebex.presentation.ui.fragments.ConfirmAccountFragment;
import club.weldebex.presentation.ui.fragments.CreateAccountFragment;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.settings.ApplicationSettings;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Create account and confirm: what is refused, and the errors the presenters handle. */
public class CreateAndConfirmAccountTest extends RegistrationSteps {

    @Test
    public void anEmptyPhoneIsRefusedWithoutAsking() {
        RegistrationActivity reg = open(RegistrationActivity.class);
        ((EditText) reg.findViewById(R.id.edt_phone)).setText("");
        reg.findViewById(R.id.btn_send).performClick();

        assertEquals("Неправильный номер телефона: ", error(reg));
        assertTrue(step(reg) instanceof CreateAccountFragment);
        assertEquals(-1, ApplicationSettings.getAccountID(app()));
        assertEquals("", ApplicationSettings.getPhone(app()));
    }

    @Test
    public void thePhoneIsSentFromTheStepsViewMadeAgain() {
        RegistrationActivity reg = open(RegistrationActivity.class);
        // Waiting for the captcha makes sure the create step has finished loading before its view
        // is torn down and rebuilt.
        assertTrue(runUntil(() -> ((ImageView) reg.findViewById(R.id.imageViewCaptcha)).getDrawable() != null, 20000));
        Fragment create = step(reg);
        FragmentManager fragments = reg.getSupportFragmentManager();
        fragments.beginTransaction().detach(create).commitNow(); // the step's view is destroyed
        fragments.beginTransaction().attach(create).commitNow(); // and made again

        // sendPhone looks the views up through the activity again, so it reaches the recreated
        // view. The step must still post the phone from that view.
        sendPhone(reg, "+" + newPhone());
        assertTrue(runUntil(() -> step(reg) instanceof ConfirmAccountFragment, 20000));
    }

    @Test
    public void aBlockedAccountIsDroppedOnResumeAndItsPhoneRefused() {
        String phone = newPhone();
        confirmed(phone);
        close();
        // The state changes while no activity is open, so the blocked state is only seen when the
        // activity starts again and asks the server.
        standIn("state?phone=" + phone + "&state=8");

        RegistrationActivity reg = open(RegistrationActivity.class);
        assertTrue(runUntil(() -> step(reg) instanceof CreateAccountFragment, 20000));
        assertEquals(8, AccountInfoHandler.getAccountState(app()));
        assertEquals(-1, ApplicationSettings.getAccountID(app()));
        assertTrue(runUntil(() -> gone(reg, R.id.process_display_template_shadow), 5000)); // the create step can be used

        // Sending the same phone again is refused, and the stored state 8 and id -1 must stay as
        // they were.
        sendPhone(reg, "+" + phone);
        assertEquals("Произошла ошибка: Ваш аккаунт заблокирован", error(reg));
        assertEquals(8, AccountInfoHandler.getAccountState(app()));
        assertEquals(-1, ApplicationSettings.getAccountID(app()));
    }

    @Test
    public void aWrongCodeIsRefusedAndTheConfirmationStays() {
        String phone = newPhone();
        RegistrationActivity reg = created(phone);

        sendSms(reg, standIn("sms?phone=" + phone).equals("0000") ? "1111" : "0000");

        assertEquals("Произошла ошибка: Вы ввели неправильный код", error(reg));
        assertTrue(step(reg) instanceof ConfirmAccountFragment);
        // State 1 is what created() leaves, so an unchanged state shows that the wrong code moved
        // nothing.
        assertEquals(1, AccountInfoHandler.getAccountState(app()));
    }

    @Test
    public void anExpiredCountdownGoesBackToCreateAndDropsTheAccount() {
        TestScheduler clock = new TestScheduler();
        // Routes every use of the single scheduler to the test clock, which moves only when
        // advanceTimeBy is called. This must be set before the activity starts, and
        // RxJavaPlugins.reset in closeAll undoes it.
        RxJavaPlugins.setSingleSchedulerHandler(scheduler -> clock);
        RegistrationActivity reg = open(RegistrationActivity.class);
        sendPhone(reg, "+" + newPhone());
        assertTrue(runUntil(() -> step(reg) instanceof ConfirmAccountFragment, 20000));

        // Jumps the clock five minutes in one step. A countdown that starts at 04:xx, as created()
        // expects, is fully used up by 300 seconds.
        clock.advanceTimeBy(300, TimeUnit.SECONDS);

        assertEquals("Вышло время подтверждения аккаунта: Повторите запрос и введите новый код", error(reg));
        assertTrue(step(reg) instanceof CreateAccountFragment);
        reg.findViewById(R.id.error_display_template_btn_action).performClick(); // error 521 confirmed
        // The reset is awaited after the click: id -1 and state 0 mark a wiped registration, and
        // the create step stays.
        assertTrue(runUntil(() -> ApplicationSettings.getAccountID(app()) == -1, 5000));
        assertEquals(0, AccountInfoHandler.getAccountState(app()));
        assertTrue(runUntil(() -> step(reg) instanceof CreateAccountFragment, 5000));
    }

    @Test
    public void aCodeTheServerFindsExpiredLeadsBackToCreateAndOnToANewConfirmation() {
        String phone = newPhone();
        RegistrationActivity reg = created(phone);
        ((ConfirmAccountFragment) step(reg)).showTimeExpiredError(521); // as for the server's 521 to a code sent too late

        assertEquals("Вышло время подтверждения аккаунта: Повторите запрос и введите новый код", error(reg));
        // Confirming this error leads back to the create step, from which the same phone can be
        // sent again for a new code.
        reg.findViewById(R.id.error_display_template_btn_action).performClick();
        assertTrue(runUntil(() -> step(reg) instanceof CreateAccountFragment, 5000));
        sendPhone(reg, "+" + phone);
        assertTrue(runUntil(() -> step(reg) instanceof ConfirmAccountFragment, 20000));
    }

    @Test
    public void anUnfinishedRentStopsTheConfirmationAndCallsSupport() throws Exception {
        String phone = newPhone();
        RegistrationActivity reg = created(phone);
        standIn("state?phone=" + phone + "&state=6");
        standIn("pay?order=" + account("mob/payment3.cfm?action=start&amount=500").replaceAll("(?s).*\"ORDER\"\\s*:\\s*\"(\\d+)\".*", "$1"));
        int car = 101;
        // Tries cars from 101 up to 105 until one accepts the rent. The assertion fails the test
        // if none does.
        while (!tcp("$RentCar " + car + ",1").startsWith("$RentCar:OK")) {
            assertTrue("a car to rent", ++car <= 105);
        }
        // The finally block ends the rent whatever the outcome, so the car is free again for later
        // tests.
        try {
            sendSms(reg, standIn("sms?phone=" + phone));

            assertEquals("У Вас есть незавершенная аренда: Пожалуйста, свяжитесь с нами", error(reg));
            // The call permission is granted before the click, so confirming the error must start
            // a direct ACTION_CALL to the number that follows.
            shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
            reg.findViewById(R.id.error_display_template_btn_action).performClick(); // error 217 confirmed
            Intent call = shadowOf(reg).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:+70000000000", call.getDataString());
        } finally {
            tcp("$RentCarEnd " + car);
        }
    }
}
