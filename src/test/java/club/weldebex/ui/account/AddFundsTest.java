package club.weldebex.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import club.weldebex.AndroidHost;
import club.weldebex.AppSession;
import club.weldebex.R;
import club.weldebex.ui.activities.AddFundsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddFundsTest {

    /**
     * Builds a fresh screen, types the amount and presses send. Results are checked by each
     * caller.
     */
    private static AddFundsActivity send(String amount) {
        AddFundsActivity funds = Robolectric.buildActivity(AddFundsActivity.class).setup().get();
        ((EditText) funds.findViewById(R.id.add_funds_activity_edt_funds_sum)).setText(amount);
        funds.findViewById(R.id.add_funds_activity_btn_send).performClick();
        return funds;
    }

    @Test
    public void aTopUpOpensThePaymentPageForTheAmountInKopecks() {
        Fixture.signedIn(6);
        float before = Fixture.balance();
        AddFundsActivity funds = send("12");
        assertTrue(AndroidHost.runUntil(funds::isFinishing, 30000));
        Intent browser = shadowOf(funds).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://carshare.example/standin/pay?order="));
        // the browser pays the order: 1200 kopecks are 12 roubles
        Fixture.get(browser.getData().getPath() + "?" + browser.getData().getQuery());
        assertEquals(before + 12, Fixture.balance(), 0.001);
    }

    @Test
    public void anEmptyAmountIsSetToOneAndNothingIsSent() {
        Fixture.signedIn(6);
        AddFundsActivity funds = send("");
        AndroidHost.run(2000);
        // An empty field is replaced with 1 and nothing is started, so no request reaches the
        // payment page.
        assertEquals("1", AppSession.text(funds, R.id.add_funds_activity_edt_funds_sum));
        assertNull(shadowOf(funds).getNextStartedActivity());
        assertFalse(funds.isFinishing());
    }

    @Test
    public void aRefusedAmountShowsTheErrorAndKeepsTheScreen() {
        Fixture.signedIn(6);
        // Zero passes the local checks but is refused, which shows the error template while the
        // screen stays open.
        AddFundsActivity funds = send("0");
        View error = funds.findViewById(R.id.error_display_template_layout_shadow);
        assertTrue(AndroidHost.runUntil(() -> error.getVisibility() == View.VISIBLE, 30000));
        assertEquals(funds.getString(R.string.tran_error), AppSession.text(funds, R.id.error_display_template_txt_title));
        assertNull(shadowOf(funds).getNextStartedActivity());
        assertFalse(funds.isFinishing());
    }

    @Test
    public void anAmountBeyondWhatCanBeSentIsSetToOneAndNothingIsSent() {
        Fixture.signedIn(6);
        // 3 000 000 000 is more than Integer.MAX_VALUE (2 147 483 647), and the field is reset to
        // 1 just as for an empty amount.
        AddFundsActivity funds = send("30000000"); // 3 000 000 000 kopecks
        AndroidHost.run(2000);
        assertEquals("1", AppSession.text(funds, R.id.add_funds_activity_edt_funds_sum));
        assertNull(shadowOf(funds).getNextStartedActivity());
        assertFalse(funds.isFinishing());
    }
}
