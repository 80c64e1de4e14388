/*
 * Exercises the profile screen under Robolectric: personal data, bound cards and their deletion,
 * email edits through a dialog, the phone-change mail, and a document photo upload. Expected
 * values are read back from the server through Fixture.mob, so each check compares the screen with
 * what was stored. cards fetches the card list and count counts its BINDING_ID keys; email pulls
 * the EMAIL field from personal data. changeEmail and delete act on the dialog and the card list
 * as a user would, and the last test calls CardsAdapter directly.
 */
package club.weldebex.ui.account;

import static club.weldebex.AppSession.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import club.weldebex.AndroidHost;
import club.weldebex.R;
import club.weldebex.presentation.ui.activities.ProfileActivity;
import club.weldebex.rest.entity.CardEntry;
import club.weldebex.ui.activities.PhotoActivity;
import club.weldebex.ui.adapters.CardsAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough to show the cards under the personal data
public class ProfileTest {

    private static String cards() {
        return Fixture.mob("bind_card.cfm", "action=get_binded_cards");
    }

    /**
     * With limit -1, split keeps trailing empty parts, so a key at the end of the text still
     * counts. "xBINDING_IDyBINDING_ID" gives three parts and a count of 2; a reply without the key
     * gives 0.
     */
    private static int count(String cards) {
        return cards.split("BINDING_ID", -1).length - 1;
    }

    private static String email() {
        // Takes the first EMAIL value found in the personal data reply.
        return Fixture.find("\"EMAIL\":\"([^\"]*)\"", Fixture.mob("user_info2.cfm", "action=get_personal_data"));
    }

    /** Opens the email dialog, types the address and saves; returns the dialog. */
    private static Fragment changeEmail(ProfileActivity profile, String typed) {
        profile.findViewById(R.id.imageEditEmail).performClick();
        // Waits up to 10000 for the dialog fragment to be added before its view is read.
        assertTrue(AndroidHost.runUntil(() -> profile.getSupportFragmentManager().findFragmentByTag("") != null, 10000));
        Fragment dialog = profile.getSupportFragmentManager().findFragmentByTag("");
        ((TextView) dialog.getView().findViewById(R.id.text_email)).setText(typed);
        dialog.getView().findViewById(R.id.button_save).performClick();
        return dialog;
    }

    /** Taps the card's row, which shows its delete icon, then the icon. */
    private static void delete(RecyclerView list) {
        // Acts on the first shown row only.
        View row = list.getChildAt(0);
        // The first tap only reveals the delete icon, which is checked to be visible before it is
        // tapped.
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageItem).getVisibility());
        row.findViewById(R.id.imageItem).performClick();
    }

    @Test
    public void profileShowsThePersonAndCardsAndChangesEmailPhoneAndDocuments() {
        Fixture.signedIn(6);
        // Two payments with different cards give the account cards to list; the expected count is
        // then read from the server, not assumed.
        Fixture.pay(1, "5555 55** **** 4444");
        Fixture.pay(1, "2200 70** **** 0001");
        int cards = count(cards());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertTrue(AndroidHost.runUntil(() -> "Иван".equals(text(profile, R.id.firstName)), 30000));
        assertEquals("Клиентов Иванович " + Fixture.PHONE, text(profile, R.id.secondName) + " "
                + text(profile, R.id.middleName) + " " + text(profile, R.id.phone));
        assertTrue(text(profile, R.id.license).startsWith("77 10001000 до "));

        RecyclerView list = profile.findViewById(R.id.recyclerView);
        assertTrue(AndroidHost.runUntil(() -> list.getChildCount() == cards, 30000));
        delete(list);
        assertTrue(AndroidHost.runUntil(() -> list.getChildCount() == cards - 1, 30000));
        // The deletion must reach the server, not only the list.
        assertEquals(cards - 1, count(cards()));

        // The last five digits of the clock make the address differ from any address left by an
        // earlier run: a clock of 123456789 gives 56789.
        String email = "ivan" + System.currentTimeMillis() % 100000 + "@carsharing.example";
        changeEmail(profile, email);
        assertTrue(AndroidHost.runUntil(() -> email.equals(text(profile, R.id.email)), 10000));
        // Checked first on the screen, then on the server, so a change made only on screen fails.
        assertTrue(AndroidHost.runUntil(() -> email.equals(email()), 30000));

        profile.findViewById(R.id.imageEditPhone).performClick();
        // The phone edit starts a chooser wrapping a SENDTO mail whose body carries the old
        // number.
        Intent mail = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example?subject=Замена номера&body=Прошу провести замену номера телефона. Cтарый номер:"
                + Fixture.PHONE + " на новый номер:", mail.getDataString());

        // Grants the camera permission first, so the photo screen does not stop to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        profile.findViewById(R.id.buttonPhoto).performClick();
        PhotoActivity photo = AndroidHost.next(profile);
        // The photo screen must receive the updatePhoto extra with value 1.
        assertEquals(1, photo.getIntent().getIntExtra("updatePhoto", 0));
        photo.findViewById(R.id.take_document_photo_btn_take_photo).performClick();
        View preview = photo.findViewById(R.id.document_photo_preview_template_view_root);
        assertTrue(AndroidHost.runUntil(() -> preview.getVisibility() == View.VISIBLE, 10000));
        photo.findViewById(R.id.document_photo_preview_template_btn_confirm).performClick();
        String sent = photo.getString(R.string.photo_sent); // after the multipart action=file, docid 1
        assertTrue(AndroidHost.runUntil(() -> sent.equals(text(photo, R.id.textState)), 30000));
        photo.findViewById(R.id.buttonFinish).performClick();
        // Finishing reports RESULT_OK back to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
    }

    @Test
    public void theLastCardCannotBeDeleted() {
        Fixture.signedIn(6);
        Fixture.pay(1, "4111 11** **** 1111");
        Matcher ids = Pattern.compile("\"BINDING_ID\":\"([^\"]+)\"").matcher(cards());
        // The first find skips the first card, so that card is kept and the loop drops every other
        // one, leaving exactly one bound card.
        ids.find();
        while (ids.find()) {
            Fixture.mob("bind_card.cfm", "action=drop_card_binding&binding_id=" + ids.group(1));
        }
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        RecyclerView list = profile.findViewById(R.id.recyclerView);
        assertTrue(AndroidHost.runUntil(() -> list.getChildCount() == 1, 30000));
        delete(list);
        // Trying to delete the last card shows this alert instead of deleting.
        assertEquals(profile.getString(R.string.alarm_last_card),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // Runs pending work for 2000 so that any deletion sent anyway would reach the server
        // before the count is read.
        AndroidHost.run(2000);
        assertEquals(1, count(cards()));
    }

    @Test
    public void anInvalidEmailIsNeitherTakenNorSent() {
        Fixture.signedIn(6);
        String before = email();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertTrue(AndroidHost.runUntil(() -> before.equals(text(profile, R.id.email)), 30000));
        // An address with no dot in its domain part.
        Fragment dialog = changeEmail(profile, "ivan@carsharing");
        AndroidHost.run(3000);
        // After 3000 of pending work the dialog is still added, so it refused to close on the
        // invalid address.
        assertTrue(dialog.isAdded());
        assertEquals(before, text(profile, R.id.email));
        assertEquals(before, email());
    }

    @Test
    public void anEmailEditedAcrossATurnOfThePhoneIsStillSaved() {
        Fixture.signedIn(6);
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class).setup();
        screen.get().findViewById(R.id.imageEditEmail).performClick();
        assertTrue(AndroidHost.runUntil(() -> screen.get().getSupportFragmentManager().findFragmentByTag("") != null, 10000));
        screen.recreate(); // the phone is turned with the dialog open
        // After recreate the old activity and its dialog are gone, so the restored dialog is
        // looked up again through the new activity.
        Fragment dialog = screen.get().getSupportFragmentManager().findFragmentByTag("");
        String email = "ivan" + System.currentTimeMillis() % 100000 + "@carsharing.example";
        ((TextView) dialog.getView().findViewById(R.id.text_email)).setText(email);
        dialog.getView().findViewById(R.id.button_save).performClick();
        // Only the server is checked, since the save must be carried out by the restored dialog.
        assertTrue(AndroidHost.runUntil(() -> email.equals(email()), 30000));
    }

    @Test
    public void theCardListRefreshedWithItsOwnEditedListKeepsTheCards() {
        List<CardEntry> cards = new ArrayList<>();
        cards.add(new CardEntry());
        CardsAdapter adapter = new CardsAdapter(cards, null);
        cards.add(new CardEntry());
        // The adapter is given back the list it was built with, now holding a second entry, and
        // must count both.
        adapter.setCardEntryList(cards);
        assertEquals(2, adapter.getItemCount());
    }
}
