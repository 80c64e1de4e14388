/*
 * Drives the transaction history screen under Robolectric against account state built through
 * Fixture and AppSession. openHistory builds the screen and waits for its rows. row reads an entry
 * from the list adapter, open taps a row and returns the details screen it starts, and pull
 * performs a swipe refresh. openHistory must run first, because row, open and pull all use the
 * history and list fields it sets. The tests cover a top-up and its local-time date, a fine that
 * arrives on refresh, a fine's photos, rent and fuel rows with the rent's track, and a detail the
 * server cannot find.
 */
package club.weldebex.ui.account;

import static club.weldebex.AppSession.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import club.weldebex.AndroidHost;
import club.weldebex.AppSession;
import club.weldebex.R;
import club.weldebex.presentation.ui.activities.PenaltyPhotoActivity;
import club.weldebex.presentation.ui.activities.TrackActivity;
import club.weldebex.presentation.ui.activities.UserTransactionsActivity;
import club.weldebex.rest.entity.TransactionEntity;
import club.weldebex.ui.activities.transactions.TransactionDetailsAddActivity;
import club.weldebex.ui.activities.transactions.TransactionDetailsFuelCompensationActivity;
import club.weldebex.ui.activities.transactions.TransactionDetailsPenaltyActivity;
import club.weldebex.ui.activities.transactions.TransactionDetailsRentActivity;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Set by openHistory and read by every other helper; null until it has run.
     */
    private UserTransactionsActivity history;
    private ListView list;

    /**
     * Builds the screen through its full start-up, then waits up to 30000 for the list to show a
     * child, so tests that read row 0 never race the first load.
     */
    private void openHistory() {
        history = Robolectric.buildActivity(UserTransactionsActivity.class).setup().get();
        list = history.findViewById(R.id.user_transactions_list_view);
        assertTrue(AndroidHost.runUntil(() -> list.getChildCount() > 0, 30000));
    }

    /**
     * Reads the adapter's entry rather than the drawn row, so a test can check a transaction's
     * type or id that the row text does not show; the position must be below the adapter's count.
     */
    private TransactionEntity row(int position) {
        return (TransactionEntity) list.getAdapter().getItem(position);
    }

    /** Taps the row and starts the screen it asks for, as Android would; waits for its data. */
    private <T extends Activity> T open(int position, int data) {
        // T is inferred from the variable the result is assigned to, so a wrong screen class fails
        // there with a cast error.
        shadowOf(list).performItemClick(position);
        T details = AndroidHost.next(history);
        // Only the data layout is waited on, so a screen that shows an error instead fails this
        // wait.
        assertTrue(AndroidHost.runUntil(() -> details.findViewById(data).getVisibility() == View.VISIBLE, 30000));
        return details;
    }

    /**
     * A finger pulling the list down from its top. The layout tells its listener when the spinner's
     * view animation ends, which the drawing pass reports; Robolectric does not draw, so the test
     * reports that end as the pass would.
     */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // Every event shares the down time t, and each event time is t plus its y in milliseconds.
        // The gesture is one down at y 20, twenty moves from 40 to 800 in steps of 40, and a lift
        // at 800 after 900 ms: a drag of 780 pixels.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int y = 40; y <= 800; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 800, 0));
        // The layout must already be refreshing at the lift, before any animation end is reported.
        assertTrue(layout.isRefreshing());
        // onAnimationEnd is protected on View, so it is reached by reflection and opened with
        // setAccessible.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Every child except the list is treated as the spinner.
            if (!(layout.getChildAt(i) instanceof ListView)) {
                animationEnd.invoke(layout.getChildAt(i)); // the spinner
            }
        }
    }

    @Test
    public void historyListsThePaymentsOpensATopUpAndAPullFetchesNewOnes() throws Exception {
        Fixture.signedIn(6);
        // Pays 500 so that the newest history entry is a top-up of that amount.
        Fixture.pay(500, "4111 11** **** 1111");
        openHistory();
        assertEquals("Пополнение счёта", text(list.getChildAt(0), R.id.user_transactions_history_list_view_item_txt_description));
        assertEquals("+500.00 ₽", text(list.getChildAt(0), R.id.user_transactions_history_list_view_item_txt_amount));
        // Saves the current default zone so the finally block can restore it, and later tests run
        // in the zone they started with.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow")); // the phone is not on UTC
        try {
            TransactionDetailsAddActivity add = open(0, R.id.transaction_details_add_activity_layout_data);
            assertEquals("+ 500.00 Р", text(add, R.id.transaction_details_add_activity_txt_amount));
            // The expected date is built from the server's own TIME_END for this entry, with the
            // same pattern and the zone now in force. The screen therefore passes only if it
            // formats in the phone's zone: a TIME_END at 10:00 UTC must show 13:00.
            long paid = Long.parseLong(Fixture.find("\"TIME_END\":(\\d+)",
                    Fixture.mob("history2.cfm", "action=payment_details&type=add&flow_id=" + row(0).getId())));
            assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(paid)), text(add, R.id.transaction_details_add_activity_txt_date));
        } finally {
            TimeZone.setDefault(zone);
        }

        // The fine is added after the list has loaded, so it can only appear through the refresh
        // that follows.
        AppSession.standIn("penalty?id=1000"); // a fine comes in meanwhile
        pull(history.findViewById(R.id.swiperefresh));
        // Waits on the adapter's first entry type, then reads the drawn amount of that row.
        assertTrue(AndroidHost.runUntil(() -> "penalty".equals(row(0).getType()), 30000));
        assertEquals("-500.00 ₽", text(list.getChildAt(0), R.id.user_transactions_history_list_view_item_txt_amount));
    }

    @Test
    public void aPenaltyRowShowsTheFineAndItsPhotos() {
        Fixture.signedIn(6);
        Fixture.pay(500, "4111 11** **** 1111"); // what the fine takes
        // The bill identifier returned when the fine is raised must match the one the details
        // screen shows.
        String bill = AppSession.standIn("penalty?id=1000");
        openHistory();
        TransactionDetailsPenaltyActivity penalty = open(0, R.id.transaction_details_penalty_activity_layout_data);
        assertEquals("- 500.00 ₽", text(penalty, R.id.transaction_details_penalty_activity_txt_amount));
        assertEquals(bill, text(penalty, R.id.penalty_bill_id));
        assertEquals("B102BB777", text(penalty, R.id.penalty_car_regplate));

        penalty.findViewById(R.id.detail_button).performClick();
        PenaltyPhotoActivity photos = AndroidHost.next(penalty);
        ImageView image = photos.findViewById(R.id.imageViewPhoto);
        assertTrue(AndroidHost.runUntil(() -> image.getVisibility() == View.VISIBLE, 30000));
        // Keeps the bitmap object so the click can be checked for swapping in a different one;
        // assertNotSame compares identity.
        Object first = ((BitmapDrawable) image.getDrawable()).getBitmap();
        image.performClick(); // the next photo
        assertNotSame(first, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void rentAndFuelRowsShowTheirDetailsAndTheRentItsTrack() throws Throwable {
        // Runs a ride with a refuel in it and keeps the rent's id, which is checked later against
        // the track screen's extra.
        int rent = Fixture.ride(Fixture.signedIn(6), Fixture::refuel);
        openHistory();
        // The rent is listed above the fuel compensation made during it.
        assertEquals("rent", row(0).getType());
        assertEquals("fuel", row(1).getType());

        TransactionDetailsRentActivity details = open(0, R.id.transaction_details_rent_activity_layout_data);
        assertEquals("A101AA777", text(details, R.id.transaction_details_rent_activity_txt_car_number));
        assertEquals("Hyundai Solaris new", text(details, R.id.transaction_details_rent_activity_txt_car_model));
        // The details price is the list amount with a space after the minus sign: a row showing
        // "-120.00 ₽" must match "- 120.00 ₽".
        assertEquals(text(list.getChildAt(0), R.id.user_transactions_history_list_view_item_txt_amount).replace("-", "- "),
                text(details, R.id.transaction_details_rent_activity_txt_price));
        // a minute rent shows the driving and parking costs, not the daily ones
        assertEquals(View.VISIBLE, details.findViewById(R.id.transaction_cost_parking_layout).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.transaction_cost_driving2_layout).getVisibility());
        details.findViewById(R.id.buttomShowTrack).performClick();
        // The track screen is only requested, not started, so its intent is read instead of
        // waiting for a map.
        Intent track = shadowOf(details).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), track.getComponent().getClassName());
        assertEquals(rent, track.getIntExtra(TransactionDetailsRentActivity.RENT_ID, 0));

        TransactionDetailsFuelCompensationActivity fuel = open(1, R.id.transaction_details_fuel_activity_layout_data);
        // This plate has a space before the region digits, unlike the one on the rent screen.
        assertEquals("A101AA 777", text(fuel, R.id.transaction_details_fuel_activity_txt_auto_reg_plate));
        assertEquals("+ 47.20 ₽", text(fuel, R.id.transaction_details_fuel_activity_txt_price)); // a litre of a92
    }

    @Test
    public void aDetailTheServerCannotFindShowsAnErrorThatClosesTheScreen() {
        Fixture.signedIn(6);
        // Starts the fuel screen directly with compensation id 1, which is expected to match
        // nothing for this account, so the lookup fails.
        Activity fuel = Robolectric.buildActivity(TransactionDetailsFuelCompensationActivity.class,
                new Intent().putExtra(TransactionDetailsFuelCompensationActivity.COMPENSATION_ID, 1)).setup().get();
        View error = fuel.findViewById(R.id.error_display_template_layout_shadow);
        assertTrue(AndroidHost.runUntil(() -> error.getVisibility() != View.GONE, 30000));
        // The data layout must stay hidden while the error is shown.
        assertEquals(View.GONE, fuel.findViewById(R.id.transaction_details_fuel_activity_layout_data).getVisibility());
        // isFinishing is polled because the close may happen later than the click.
        fuel.findViewById(R.id.error_display_template_btn_action).performClick();
        assertTrue(AndroidHost.runUntil(fuel::isFinishing, 10000));
    }
}
