package club.weldebex.ui.account;

import static org.junit.Assert.assertTrue;

import club.weldebex.AndroidHost;
import club.weldebex.AppSession;
import club.weldebex.service.WeldebexService;
import club.weldebex.service.car.ICarTenant;
import club.weldebex.settings.ApplicationSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.function.ThrowingRunnable;
import org.robolectric.RuntimeEnvironment;

/** The stand-in's demo account signed in on this device, and what the tests need set up on the stand-in. */
final class Fixture {
    static final String PHONE = "79990000000";

    private Fixture() {
    }

    /**
     * Sign-in and phone must both be stored before the service starts, which is why
     * AndroidHost.start comes last.
     */
    static WeldebexService signedIn(int state) {
        AppSession.signIn(1000, "DEMOKEY", state);
        ApplicationSettings.setPhone(RuntimeEnvironment.getApplication(), PHONE);
        return AndroidHost.start();
    }

    /** GET on the stand-in: its test endpoints, or a public call, to know what the screens should show. */
    static String get(String pathAndQuery) {
        return call(pathAndQuery, null, null);
    }

    /** A form POST to an account call of the stand-in (Basic auth, as the app sends it). */
    static String mob(String path, String form) {
        return call("/version3/mob/" + path, form, "application/x-www-form-urlencoded");
    }

    static float balance() {
        // The balance is taken from the first value="…" attribute in the reply. If none matches,
        // find fails the test.
        return Float.parseFloat(find("value=\"([-0-9.]+)\"", get("/version3/public/user_info.cfm?action=get_balance&id=1000&key=DEMOKEY")));
    }

    /** Tops the account up as the payment page would, paying with the given card. */
    static void pay(int roubles, String pan) {
        // Roubles become kopecks for the order (5 gives 500). Spaces in the card number become '+'
        // for the query string.
        String order = find("\"ORDER\":\"(\\d+)\"", mob("payment3.cfm", "action=start&amount=" + roubles * 100));
        get("/standin/pay?order=" + order + "&pan=" + pan.replace(" ", "+"));
    }

    /**
     * A missing match fails the test with the pattern and the whole reply in the message.
     * Otherwise the first group is returned.
     */
    static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(regex + " in " + text, m.find());
        return m.group(1);
    }

    /**
     * A short minute rent of car 101 through the app's own car tenant: unlock, one move (the first
     * paid minute is priced), what the test does meanwhile, lock, end. Returns the rent id.
     */
    static int ride(WeldebexService service, ThrowingRunnable whileRented) throws Throwable {
        // The car tenant is usable only once the service has logged in.
        assertTrue(AndroidHost.runUntil(service::isReady, 60000));
        ICarTenant tenant = service.getCarTenant();
        tenant.rentCar(101, ICarTenant.RentType.RENT_TYPE_FOR_MINUTES);
        assertTrue(AndroidHost.runUntil(() -> tenant.getRentInfo() != null, 30000));
        try {
            tenant.directTCPOpenDoor();
            tenant.refreshCarInfo();
            assertTrue(AndroidHost.runUntil(() -> tenant.getRentInfo().getPrice() > 0, 30000));
            whileRented.run();
            return tenant.getRentInfo().getId();
        } finally {
            tenant.directTCPCloseDoor();
            tenant.cancelRent();
            assertTrue(AndroidHost.runUntil(() -> !tenant.hasRentedCar(), 30000));
        }
    }

    /** Orders a litre of fuel for the running rent and waits until it is poured (and paid back). */
    static void refuel() {
        // A one-litre order is created at station 1, column 1. Its state is then polled until
        // Status 4 comes back, for up to 60 s.
        String order = find("\"Id\":\"(\\d+)\"", fuel("{\"action\":\"create\",\"station_id\":\"1\",\"column_id\":1,\"fuel_volume\":1}"));
        assertTrue(AndroidHost.runUntil(() -> fuel("{\"action\":\"getstate\",\"order_id\":\"" + order + "\"}").contains("\"Status\":\"4\""), 60000));
    }

    private static String fuel(String json) {
        return call("/rest/mobapi/fuel/order", json, "application/json");
    }

    /**
     * Sends both Basic auth and the token and key headers for account 1000. A null body means a
     * GET; a body turns the request into a POST with the given content type. Any IOException is
     * rethrown unchecked with the path attached.
     */
    private static String call(String path, String body, String type) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://carsharing.example" + path).openConnection();
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("1000:DEMOKEY".getBytes(StandardCharsets.UTF_8)));
            c.setRequestProperty("token", "1000");
            c.setRequestProperty("key", "DEMOKEY");
            if (body != null) {
                c.setDoOutput(true); // a POST
                c.setRequestProperty("Content-Type", type);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(path, e);
        }
    }
}
