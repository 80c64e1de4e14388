package club.weldebex.ui.activities;

import static club.weldebex.AndroidHost.runUntil;
import static club.weldebex.AppSession.otherDevice;
import static club.weldebex.AppSession.standIn;
import static club.weldebex.AppSession.text;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import club.weldebex.AndroidHost;
import club.weldebex.R;
import club.weldebex.files.IDocumentsPhotoManager.DocumentType;
import club.weldebex.files.impl.DocumentsPhotoManager;
import club.weldebex.presentation.ui.fragments.ConfirmAccountFragment;
import club.weldebex.presentation.ui.fragments.IntroPhotoRegistrationFragment;
import club.weldebex.service.WeldebexService;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.settings.ApplicationSettings;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWebView;

/** What the registration tests share: the screens a new user goes through, and the stand-in backend's side. */
@RunWith(RobolectricTestRunner.class)
public abstract class RegistrationSteps {

    /**
     * A single client shared by every backend request in the tests.
     */
    static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Every controller that open() builds, so close() can pause, stop and destroy each one.
     */
    static final List<ActivityController<?>> OPEN = new ArrayList<>();
    /**
     * Services started by host(), which close() destroys.
     */
    static final List<WeldebexService> SERVICES = new ArrayList<>();

    /** Frames only as the clock runs: the endless waiting animations would otherwise keep the looper busy. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void closeAll() {
        // close() runs first so presenters stop before any scheduler hook a test installed, such
        // as a TestScheduler, is reset.
        close();
        RxJavaPlugins.reset();
    }

    /** Closes what was opened (as when the app is left), so no presenter keeps polling afterwards. */
    static void close() {
        for (ActivityController<?> c : OPEN) {
            // finish() comes before the lifecycle calls so the activity is marked as finishing, as
            // when the user leaves. The controller then takes it through pause, stop and destroy.
            c.get().finish();
            c.pause().stop().destroy();
        }
        // Tests also call close() midway to simulate leaving the app, so the lists are emptied for
        // the next open().
        OPEN.clear();
        SERVICES.forEach(WeldebexService::onDestroy);
        SERVICES.clear();
    }

    /** The app's service as Android creates it for binding (see AndroidHost). */
    static WeldebexService host() {
        WeldebexService service = AndroidHost.start();
        SERVICES.add(service);
        return service;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, null);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so it is on screen
        // when returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(c);
        return c.get();
    }

    static Fragment step(RegistrationActivity a) {
        // The current step is whichever fragment occupies the container, or null before one is
        // added.
        return a.getSupportFragmentManager().findFragmentById(R.id.registration_activity_fragments_container);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T dialog(FragmentActivity a, Class<T> type) {
        // Dialog fragments are found among all of the activity's fragments, not by container id.
        // The result is null until one of that type is added.
        return (T) a.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().orElse(null);
    }

    static boolean shown(Activity a, int id) {
        // Both assume the id exists in the layout, because a missing view throws
        // NullPointerException. A view that is INVISIBLE is neither shown nor gone.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static boolean gone(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.GONE;
    }

    /** The error the activity shows, once it shows one. */
    static String error(Activity a) {
        // Waits up to 20 seconds for the error layout. Title and message are then joined with ":
        // ", which is the form the tests compare against.
        assertTrue(runUntil(() -> shown(a, R.id.error_display_template_layout_shadow), 20000));
        return text(a, R.id.error_display_template_txt_title) + ": " + text(a, R.id.error_display_template_txt_message);
    }

    static String page(Activity a, int webView) {
        // Returns the data last loaded into the WebView with loadDataWithBaseURL, or an empty
        // string before any load.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) a.findViewById(webView)).getLastLoadDataWithBaseURL();
        return page == null ? "" : page.data;
    }

    /** A new phone number, 11 digits. */
    static String newPhone() {
        // Builds 79 followed by nine digits. 100000000 plus a random value below 900000000 spans
        // 100000000 to 999999999, so the result always has 11 digits, for example 79123456789.
        return "79" + (100000000 + new Random().nextInt(900000000));
    }

    /** Fills the create-account step with the phone as typed and the captcha shown, and sends. */
    static void sendPhone(RegistrationActivity reg, String typed) {
        ImageView captcha = reg.findViewById(R.id.imageViewCaptcha);
        assertTrue(runUntil(() -> captcha.getDrawable() != null, 20000));
        ((EditText) reg.findViewById(R.id.edt_phone)).setText(typed);
        ((EditText) reg.findViewById(R.id.editCaptcha)).setText(standIn("captcha"));
        reg.findViewById(R.id.btn_send).performClick();
    }

    static RegistrationActivity created(String phone) {
        RegistrationActivity reg = open(RegistrationActivity.class);
        sendPhone(reg, "+" + phone);
        // Creation counts as done once the confirmation step shows and its countdown reads 04:xx,
        // meaning the timer is running.
        assertTrue(runUntil(() -> step(reg) instanceof ConfirmAccountFragment, 20000));
        assertTrue(runUntil(() -> text(reg, R.id.time_left).matches("04:\\d\\d"), 10000)); // the countdown runs
        return reg;
    }

    static void sendSms(RegistrationActivity reg, String code) {
        ((EditText) reg.findViewById(R.id.confirmation_code)).setText(code);
        reg.findViewById(R.id.send_confirmation_codecode).performClick();
    }

    /** Registration up to the consent step for a new phone. */
    static RegistrationActivity confirmed(String phone) {
        RegistrationActivity reg = created(phone);
        sendSms(reg, standIn("sms?phone=" + phone));
        assertTrue(runUntil(() -> step(reg) instanceof IntroPhotoRegistrationFragment, 20000));
        return reg;
    }

    /** Registration up to the documents' review: the four photos as the photo step leaves them, sent. */
    static RegistrationActivity uploaded(String phone) throws Exception {
        RegistrationActivity reg = confirmed(phone);
        // Saves blank 640x480 bitmaps for all four document types, then calls onAllPhotoSaved as
        // if the last photo had just been confirmed.
        DocumentsPhotoManager photos = new DocumentsPhotoManager(reg);
        for (DocumentType type : new DocumentType[]{DocumentType.DOCUMENT_TYPE_DRIVING_LICENSE, DocumentType.DOCUMENT_TYPE_PASSPORT_MAIN,
                DocumentType.DOCUMENT_TYPE_PASSPORT_SECOND, DocumentType.DOCUMENT_TYPE_BANK_CARD}) {
            photos.saveDocumentPhoto(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), type);
        }
        reg.onAllPhotoSaved();
        // State 3 is awaited as the sign that the upload reached the server and review has begun.
        assertTrue(runUntil(() -> AccountInfoHandler.getAccountState(app()) == 3, 20000));
        return reg;
    }

    // ---------------------------------------------------------------- the stand-in backend's side

    static String get(Request.Builder request) {
        // try-with-resources closes the response. IO failures are rethrown unchecked, so the
        // helpers need no throws clause.
        try (Response r = HTTP.newCall(request.build()).execute()) {
            return r.body().string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** An account request of the app's own, with the stored id and key. */
    static String account(String path) {
        // The id and key are sent both as query parameters and as Basic credentials. The separator
        // is & when the path already carries a query, otherwise ?.
        String id = String.valueOf(ApplicationSettings.getAccountID(app())), key = ApplicationSettings.getAccountKey(app());
        return get(new Request.Builder().url("https://carsharing.example/version3/" + path + (path.contains("?") ? "&" : "?") + "id=" + id + "&key=" + key)
                .header("Authorization", Credentials.basic(id, key)));
    }

    /** The account's state as the server has it: &lt;result state=".." doc=".."&gt;. */
    static String serverState() {
        // Keeps only the opening result tag of the reply; (?s) lets .* cross line breaks in the
        // page.
        return account("public/sign_in2.cfm?action=info&field=state").replaceAll("(?s).*(<result[^>]*>).*", "$1");
    }

    /** One command over the stand-in's TCP line protocol, signed in with the stored id and key; the answer. */
    static String tcp(String command) {
        return otherDevice(ApplicationSettings.getAccountID(app()), ApplicationSettings.getAccountKey(app()), command).get(0);
    }
}
