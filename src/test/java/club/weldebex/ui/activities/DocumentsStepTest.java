package club.weldebex.ui.activities;

import static club.weldebex.AndroidHost.runUntil;
import static club.weldebex.AppSession.standIn;
import static club.weldebex.AppSession.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;

import club.weldebex.R;
import club.weldebex.files.IDocumentsPhotoManager.DocumentType;
import club.weldebex.files.impl.DocumentsPhotoManager;
import club.weldebex.presentation.ui.fragments.IntroPhotoRegistrationFragment;
import club.weldebex.presentation.ui.fragments.TakeDocumentsPhotoFragment;
import club.weldebex.presentation.ui.fragments.WaitingDocumentsConfirmFragment;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.settings.ApplicationFilesSettings;
import club.weldebex.settings.ApplicationSettings;

import java.io.File;

import org.junit.Test;

/** Document photos and their review: the licence-only way of a signed client, and what the review answers. */
public class DocumentsStepTest extends RegistrationSteps {

    @Test
    public void aClientWhoSignedBeforeShootsTheLicenceOnlyAndSkipsTheContract() {
        String phone = newPhone();
        // The account is created and closed, then moved on the server to 6 and then 2. It now
        // counts as one that signed before and must renew its documents.
        created(phone);
        close();
        standIn("state?phone=" + phone + "&state=6"); // signed once,
        standIn("state?phone=" + phone + "&state=2"); // documents to renew
        ApplicationSettings.deleteAll(app()); // on a new install
        // With all settings deleted and the local state set to 0, the app knows the account only
        // through a new create request.
        AccountInfoHandler.saveNewAccountState(app(), 0);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        RegistrationActivity reg = created(phone);
        // A returning account gets creation code 3, whereas a brand-new one gets 0, as
        // RegistrationTest checks.
        assertEquals(3, ApplicationSettings.getAccountCreationCode(app()));
        sendSms(reg, standIn("sms?phone=" + phone));

        assertTrue(runUntil(() -> step(reg) instanceof TakeDocumentsPhotoFragment, 20000));
        assertTrue(runUntil(() -> shown(reg, R.id.document_photo_example_template_view_root), 5000));
        // Only the licence is asked for: the example's title starts with the photo_lic2x1 string.
        assertTrue(text(reg, R.id.document_photo_example_template_txt_title).startsWith(reg.getString(R.string.photo_lic2x1)));
        reg.findViewById(R.id.document_photo_example_template_btn_ok).performClick();
        reg.findViewById(R.id.take_document_photo_btn_take_photo).performClick();
        assertTrue(runUntil(() -> shown(reg, R.id.document_photo_preview_template_view_root), 5000));
        // Rejecting the preview goes back to the camera view. The second shot is the one that gets
        // confirmed.
        reg.findViewById(R.id.document_photo_preview_template_btn_reject).performClick();
        assertFalse(shown(reg, R.id.document_photo_preview_template_view_root));
        assertTrue(shown(reg, R.id.take_document_photo_view_root));
        reg.findViewById(R.id.take_document_photo_btn_take_photo).performClick();
        assertTrue(runUntil(() -> shown(reg, R.id.document_photo_preview_template_view_root), 5000));
        reg.findViewById(R.id.document_photo_preview_template_btn_confirm).performClick();

        assertTrue(runUntil(() -> step(reg) instanceof WaitingDocumentsConfirmFragment, 5000));
        File photos = ApplicationFilesSettings.getUserAccountPhotosFolder(app());
        // Only 1.jpg is written, and the server records one document out of four (doc="1,0,0,0").
        assertTrue(new File(photos, "1.jpg").exists());
        assertFalse(new File(photos, "2.jpg").exists());
        assertTrue(runUntil(() -> AccountInfoHandler.getAccountState(app()) == 3, 20000));
        assertTrue(serverState().contains(" doc=\"1,0,0,0\""));
        standIn("state?phone=" + phone + "&state=4"); // approved
        // Approval finishes the activity with RESULT_OK and local state 6 straight away, with no
        // contract step in between.
        assertTrue(runUntil(reg::isFinishing, 40000));
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals(6, AccountInfoHandler.getAccountState(app()));
    }

    @Test
    public void aMessageCountedWhileAwayShowsItsBadgeOnReturnToTheReview() throws Exception {
        RegistrationActivity reg = uploaded(newPhone());
        // The badge is hidden before any message is counted.
        assertTrue(gone(reg, R.id.imgNewMsg));

        // Only a pause and a resume happen around the counter change, so the badge must appear
        // from the stored counter once the activity resumes.
        OPEN.get(0).pause();
        ApplicationSettings.setNewMessage(app(), 1); // the service counts a chat message while the user is away
        OPEN.get(0).resume();

        assertTrue(shown(reg, R.id.imgNewMsg));
    }

    @Test
    public void rejectedDocumentsGoBackToThePhotosWithTheReason() throws Exception {
        String phone = newPhone();
        RegistrationActivity reg = uploaded(phone);

        // State 5 rejects the documents. The poll must return to the photo intro and store the
        // rejection reason.
        standIn("state?phone=" + phone + "&state=5");

        assertTrue(runUntil(() -> step(reg) instanceof IntroPhotoRegistrationFragment, 40000));
        assertEquals(5, AccountInfoHandler.getAccountState(app()));
        assertEquals("Документы отклонены. Переснимите их", AccountInfoHandler.getAccountStateCouse(app()));
    }

    @Test
    public void documentsTheServerStillWaitsForAreSentAgain() throws Exception {
        String phone = newPhone();
        RegistrationActivity reg = uploaded(phone);

        // State 2 during review means the server still waits for the documents. The activity
        // reports them as not sent and returns to the photo intro.
        standIn("state?phone=" + phone + "&state=2");

        assertEquals("Фотографии не отправлены: Пожалуйста, попробуйте еще раз.", error(reg));
        assertTrue(step(reg) instanceof IntroPhotoRegistrationFragment);
    }

    @Test
    public void aPhotoGoneFromThePhotosFolderIsReportedAsNotSent() throws Exception {
        RegistrationActivity reg = confirmed(newPhone());
        DocumentsPhotoManager photos = new DocumentsPhotoManager(reg);
        // Only three of the four types are saved, so onAllPhotoSaved runs with the bank-card file
        // absent from the folder.
        for (DocumentType type : new DocumentType[]{DocumentType.DOCUMENT_TYPE_DRIVING_LICENSE, DocumentType.DOCUMENT_TYPE_PASSPORT_MAIN,
                DocumentType.DOCUMENT_TYPE_PASSPORT_SECOND}) { // the bank card's photo is not there
            photos.saveDocumentPhoto(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), type);
        }
        // Called directly, in place of going through the camera screens.
        reg.onAllPhotoSaved();

        assertEquals("Фотографии не отправлены: Пожалуйста, попробуйте еще раз.", error(reg));
        assertTrue(step(reg) instanceof IntroPhotoRegistrationFragment);
    }

    @Test
    public void aBlockedAccountEndsRegistrationAndIsDropped() throws Exception {
        String phone = newPhone();
        RegistrationActivity reg = uploaded(phone);

        // A block during review ends registration with RESULT_CANCELED and clears the stored id,
        // while state 8 is kept.
        standIn("state?phone=" + phone + "&state=8");

        assertTrue(runUntil(reg::isFinishing, 40000));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reg).getResultCode());
        assertEquals(8, AccountInfoHandler.getAccountState(app()));
        assertEquals(-1, ApplicationSettings.getAccountID(app()));
    }
}
