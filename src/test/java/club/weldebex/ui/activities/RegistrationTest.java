package club.weldebex.ui.activities;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static club.weldebex.AndroidHost.runUntil;
import static club.weldebex.AppSession.standIn;
import static club.weldebex.AppSession.started;
import static club.weldebex.AppSession.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import club.weldebex.AndroidHost;
import club.weldebex.R;
import club.weldebex.presentation.ui.activities.MessagesActivity;
import club.weldebex.presentation.ui.fragments.ConfirmAccountFragment;
import club.weldebex.presentation.ui.fragments.CreateAccountFragment;
import club.weldebex.presentation.ui.fragments.IntroPhotoRegistrationFragment;
import club.weldebex.presentation.ui.fragments.TakeDocumentsPhotoFragment;
import club.weldebex.presentation.ui.fragments.WaitingDocumentsConfirmFragment;
import club.weldebex.service.WeldebexService;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.settings.ApplicationFilesSettings;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.ui.CouseDialog;
import club.weldebex.ui.EmailDialog;
import club.weldebex.ui.fragments.registration.AcceptContractRegistrationFragment;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The jobs of registration (RegistrationActivity and its steps), one test each, against the stand-in backend. */
public class RegistrationTest extends RegistrationSteps {

    @Test
    public void createAccountLoadsTheCaptchaSendsThePhoneAndMovesToConfirmation() throws Exception {
        RegistrationActivity reg = open(RegistrationActivity.class);
        assertTrue(step(reg) instanceof CreateAccountFragment);
        // The phone field starts out prefilled with the country code.
        assertEquals("+7", text(reg, R.id.edt_phone));
        ImageView captcha = reg.findViewById(R.id.imageViewCaptcha);
        assertTrue(runUntil(() -> captcha.getDrawable() != null, 20000));
        // Clicking the captcha must load a new image. Comparing object identity shows that the
        // drawable was replaced.
        Drawable first = captcha.getDrawable();
        captcha.performClick();
        assertTrue(runUntil(() -> captcha.getDrawable() != first, 20000));

        String phone = newPhone();
        // The phone is typed with spaces and dashes, for example 79123456789 as "+7 912
        // 345-67-89". It must be stored as "+" followed by the bare digits.
        sendPhone(reg, "+" + phone.charAt(0) + " " + phone.substring(1, 4) + " " + phone.substring(4, 7)
                + "-" + phone.substring(7, 9) + "-" + phone.substring(9));

        assertTrue(runUntil(() -> step(reg) instanceof ConfirmAccountFragment, 20000));
        assertEquals("+" + phone, ApplicationSettings.getPhone(app()));
        // An id above 1000 together with a key shows the server created the account. Creation code
        // 0 and state 1 mark a new, unconfirmed account.
        assertTrue(ApplicationSettings.getAccountID(app()) > 1000);
        assertNotNull(ApplicationSettings.getAccountKey(app()));
        assertEquals(0, ApplicationSettings.getAccountCreationCode(app()));
        assertEquals(1, AccountInfoHandler.getAccountState(app()));
        assertEquals(4, standIn("sms?phone=" + phone).length());
    }

    @Test
    public void confirmSendsTheSmsCodeAndSavesCarKeyAndState2() throws Exception {
        String phone = newPhone();
        RegistrationActivity reg = created(phone);

        sendSms(reg, standIn("sms?phone=" + phone));

        assertTrue(runUntil(() -> step(reg) instanceof IntroPhotoRegistrationFragment, 20000));
        // Confirmation stores a 32-character value read through getCryptBT and moves the state to
        // 2.
        assertEquals(32, ApplicationSettings.getCryptBT(app()).length());
        assertEquals(2, AccountInfoHandler.getAccountState(app()));
    }

    @Test
    public void consentNeedsTheCheckboxThenTheCameraPermissionOpensThePhotoStep() throws Exception {
        RegistrationActivity reg = confirmed(newPhone());
        View next = reg.findViewById(R.id.button_intro_photo_registration_fragment);
        // Without the checkbox, pressing next does nothing within a second: consent stays unsaved
        // and the step stays put.
        next.performClick();
        AndroidHost.run(1000);
        assertFalse(ApplicationSettings.isUserTakeRightsForGettingHisData(app()));
        assertTrue(step(reg) instanceof IntroPhotoRegistrationFragment);

        reg.findViewById(R.id.accept_rules_intro_photo_registration_fragment).performClick();
        // With the box ticked, the same button saves consent and requests the camera permission.
        next.performClick();

        ShadowActivity shadow = shadowOf(reg);
        assertTrue(runUntil(() -> shadow.getLastRequestedPermission() != null, 5000));
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(ApplicationSettings.isUserTakeRightsForGettingHisData(app()));
        // The grant is set on the shadow, and the result is delivered by hand with the request's
        // own code so the activity matches it.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        reg.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PERMISSION_GRANTED});
        assertTrue(runUntil(() -> step(reg) instanceof TakeDocumentsPhotoFragment, 5000));
    }

    @Test
    public void documentPhotosAreShownShotPreviewedConfirmedAndSavedAsFiles1To4() throws Exception {
        RegistrationActivity reg = confirmed(newPhone());
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ((CheckBox) reg.findViewById(R.id.accept_rules_intro_photo_registration_fragment)).setChecked(true);
        reg.findViewById(R.id.button_intro_photo_registration_fragment).performClick();
        assertTrue(runUntil(() -> step(reg) instanceof TakeDocumentsPhotoFragment, 5000));

        // Four rounds, one per document: the example, the shot, the preview, then confirm.
        for (int i = 0; i < 4; i++) {
            assertTrue(runUntil(() -> shown(reg, R.id.document_photo_example_template_view_root), 5000));
            reg.findViewById(R.id.document_photo_example_template_btn_ok).performClick();
            assertFalse(shown(reg, R.id.document_photo_example_template_view_root));
            assertTrue(shown(reg, R.id.take_document_photo_view_root));
            reg.findViewById(R.id.take_document_photo_btn_take_photo).performClick();
            assertTrue(runUntil(() -> shown(reg, R.id.document_photo_preview_template_view_root), 5000));
            assertFalse(shown(reg, R.id.take_document_photo_view_root));
            assertNotNull(((ImageView) reg.findViewById(R.id.document_photo_preview_template_img_photo)).getDrawable());
            reg.findViewById(R.id.document_photo_preview_template_btn_confirm).performClick();
        }

        assertTrue(runUntil(() -> step(reg) instanceof WaitingDocumentsConfirmFragment, 5000));
        File photos = ApplicationFilesSettings.getUserAccountPhotosFolder(app());
        // Each round leaves one file, 1.jpg through 4.jpg, and none may be empty.
        for (int i = 1; i <= 4; i++) {
            assertTrue(new File(photos, i + ".jpg").length() > 0);
        }
    }

    @Test
    public void documentsAreUploadedThenReviewedWhileTheChatIsAtHand() throws Exception {
        String phone = newPhone();
        RegistrationActivity reg = uploaded(phone);

        // doc="1,1,1,1" shows that the server holds all four documents.
        assertTrue(serverState().contains(" doc=\"1,1,1,1\""));
        assertTrue(step(reg) instanceof WaitingDocumentsConfirmFragment);
        assertTrue(shown(reg, R.id.imageChatBt));
        reg.findViewById(R.id.imageChatBt).performClick();
        // started() checks that the chat button launched MessagesActivity. The registration
        // activity stays open and keeps following the review.
        started(reg, MessagesActivity.class);

        standIn("state?phone=" + phone + "&state=4"); // the documents are approved
        // The 40-second limit leaves room for the activity's polling to see the approval.
        assertTrue(runUntil(() -> step(reg) instanceof AcceptContractRegistrationFragment, 40000));
        assertEquals(4, AccountInfoHandler.getAccountState(app()));
    }

    @Test
    public void resumeAsksTheStateAndOpensTheStepItNamesWithTheRejectionReason() throws Exception {
        String phone = newPhone();
        confirmed(phone);
        close();
        standIn("state?phone=" + phone + "&state=5"); // documents rejected while the app was away
        // The permission is granted beforehand so the rejected state can open the photo step
        // directly.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);

        RegistrationActivity reg = open(RegistrationActivity.class);

        assertTrue(runUntil(() -> step(reg) instanceof TakeDocumentsPhotoFragment, 20000));
        assertEquals(5, AccountInfoHandler.getAccountState(app()));
        // The rejection reason is shown in a CouseDialog on top of the photo step.
        assertTrue(runUntil(() -> dialog(reg, CouseDialog.class) != null, 5000));
        assertEquals("Документы отклонены. Переснимите их",
                ((TextView) dialog(reg, CouseDialog.class).requireView().findViewById(R.id.couse_message)).getText().toString());
    }

    @Test
    public void offerThenContractWithThePassportDataConfirmsAndReturnsOkToTheMainScreen() throws Exception {
        String phone = newPhone();
        confirmed(phone);
        close();
        standIn("state?phone=" + phone + "&state=4"); // documents approved
        // The local state is set to 4 to match the server before the service and the main screen
        // start.
        AccountInfoHandler.saveNewAccountState(app(), 4);
        WeldebexService service = host();
        WeldebexMainActivity main = open(WeldebexMainActivity.class);
        // The main screen starts RegistrationActivity for a result. That same intent opens the
        // activity, so its result can be handed back later.
        Intent request = started(main, RegistrationActivity.class);
        RegistrationActivity reg = open(RegistrationActivity.class, request);

        assertTrue(runUntil(() -> step(reg) instanceof AcceptContractRegistrationFragment, 20000));
        int id = ApplicationSettings.getAccountID(app());
        // The offer page is loaded into a WebView and must name the contract with the account id.
        assertTrue(runUntil(() -> page(reg, R.id.text_contract).contains("Договор аренды № " + id), 20000));
        View accept = reg.findViewById(R.id.accept_offer_template_btn_accept);
        // Accept stays disabled until the checkbox is ticked. Accepting saves the offer flag at
        // once and swaps in the contract view.
        assertFalse(accept.isEnabled());
        reg.findViewById(R.id.accept_offer_template_checkbox_accept).performClick();
        accept.performClick();
        assertTrue(ApplicationSettings.isOfferAccepted(app()));
        assertTrue(runUntil(() -> shown(reg, R.id.accept_contract_template_root_view), 20000));
        assertFalse(shown(reg, R.id.accept_offer_template_root_view));
        assertEquals("Договор присоединения № " + id + "<br>Я, Клиентов Иван Иванович, 1990-01-01 г.р., паспорт 45 10 " + (100000 + id)
                + " выдан ОВД Тверского р-на г. Москвы 2015-06-01, адрес: Россия, Москва, ул. Тверская, д. 1, кв. " + id
                + ", принимаю условия договора аренды автомобилей.<br>Телефон: +" + phone + "<br>",
                page(reg, R.id.accept_contract_template_txt_contract).replaceAll("<br>[^<]*<br>$", "<br>"));

        // Confirming signs the contract: the activity finishes with RESULT_OK, and both the local
        // and the server state become 6.
        reg.findViewById(R.id.accept_contract_template_btn_confirm).performClick();

        assertTrue(runUntil(reg::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals(6, AccountInfoHandler.getAccountState(app()));
        assertTrue(serverState().startsWith("<result state=\"6\""));
        // The result is passed to the main screen by hand. The main screen must stay open and the
        // service must become ready.
        shadowOf(main).receiveResult(request, shadowOf(reg).getResultCode(), null);
        assertFalse(main.isFinishing());
        assertTrue(runUntil(service::isReady, 20000));
    }

    @Test
    public void emailAskedOnTheMainScreenIsValidatedSavedAndSent() throws Exception {
        String phone = newPhone();
        confirmed(phone);
        close();
        standIn("state?phone=" + phone + "&state=6"); // registered
        AccountInfoHandler.saveNewAccountState(app(), 6);
        host();
        WeldebexMainActivity main = open(WeldebexMainActivity.class);
        // With state 6 and the service hosted, the main screen must ask for an email within 30
        // seconds.
        assertTrue(runUntil(() -> dialog(main, EmailDialog.class) != null, 30000));
        EmailDialog dialog = dialog(main, EmailDialog.class);
        TextView email = dialog.requireView().findViewById(R.id.text_email);
        View save = dialog.requireView().findViewById(R.id.button_save);

        // An address without a dot in its domain is refused, so the dialog is still added after
        // 1.5 seconds.
        email.setText("ivan@mail");
        save.performClick();
        AndroidHost.run(1500);
        assertTrue(dialog.isAdded());

        email.setText("ivan@mail.example");
        save.performClick();
        // A valid address closes the dialog, is saved locally and shows up in the server's user
        // info.
        assertTrue(runUntil(() -> !dialog.isAdded(), 5000));
        assertEquals("ivan@mail.example", ApplicationSettings.getEmail(app()));
        assertTrue(runUntil(() -> account("mob/user_info.cfm?action=get").contains("email=\"ivan@mail.example\""), 10000));
    }
}
