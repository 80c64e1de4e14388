package club.weldebex.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import club.weldebex.AndroidHost;
import club.weldebex.AppSession;
import club.weldebex.rest.entity.SigningEntry;
import club.weldebex.service.WeldebexService;
import club.weldebex.utils.Encryptor;

import io.reactivex.observers.TestObserver;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's own REST and TCP clients reach the stand-in backend and get back what it computed. */
@RunWith(RobolectricTestRunner.class)
public class StandInBackendTest {

    /** Reads what the stand-in would have sent by SMS or drawn on the captcha. */
    static String standIn(String path) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url("https://carsharing.example/standin/" + path).build())
                .execute().body().string().trim();
    }

    /**
     * Pumps the main looper for up to 15 s until the Rx observer has one value or one error. An
     * error fails the test, and otherwise the first value is returned.
     */
    static <T> T await(TestObserver<T> observer) {
        assertTrue(AndroidHost.runUntil(() -> observer.valueCount() + observer.errorCount() > 0, 15000));
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    @Test
    public void createConfirmThenAuthorizeOverTcp() throws Exception {
        RestService rest = new RestService();
        assertTrue(rest.requestCaptcha().execute().isSuccessful());
        // Adds 1000000 to a value in 0..8999998, which always gives 7 digits (0.5 gives 5499999).
        // The phone therefore always has 11 digits and differs from run to run.
        String phone = "7916" + (1000000 + (int) (Math.random() * 8999999));

        SigningEntry created = await(rest.createAccount(phone, standIn("captcha")).test());
        assertFalse(created.hasError());
        assertEquals("0", created.getResult().getCode());
        String id = created.getResult().getId();

        SigningEntry confirmed = await(rest.confirmAccount(id,
                Encryptor.md5(standIn("sms?id=" + id)).toUpperCase()).test());
        assertFalse(confirmed.hasError());
        assertEquals(id, confirmed.getResult().getId());

        // The session must hold the id, key and state 2 before the service starts, because the
        // service logs in with them.
        AppSession.signIn(Integer.parseInt(id), created.getResult().getKey(), 2); // as ConfirmAccountPresenter does
        WeldebexService service = AndroidHost.start();
        assertTrue(AndroidHost.runUntil(service::isReady, 20000));
    }
}
