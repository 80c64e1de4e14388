/*
 * JUnit rule that frames each test as one app run. before resets the event bus, and start signs an
 * account in and creates the bound service through AndroidHost. controller and open record every
 * activity they build, and after closes those activities and destroys the service. Static helpers
 * sign accounts up through the app's REST client, call the backend's test paths, speak the raw TCP
 * protocol as a second device, wait for started activities and read view texts.
 */
package club.weldebex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.ResultEntry;
import club.weldebex.rest.entity.SigningEntry;
import club.weldebex.service.WeldebexService;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.settings.ApplicationSettings;

import io.reactivex.observers.TestObserver;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One run of the app for a test: a fresh event bus (Robolectric keeps the app's statics from test to
 * test in one process, where a device would start a new one), the service and the activities the test
 * opened, all closed again after it so that nothing of it keeps listening. Its static helpers serve every
 * test class: the account signed in, the stand-in's test calls and TCP line, and the views a test reads.
 */
public class AppSession extends ExternalResource {
    public final Application app = RuntimeEnvironment.getApplication();
    public WeldebexService service;
    /**
     * Every controller built through this rule, in creation order, so that after can close them
     * all.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Override
    protected void before() {
        AndroidHost.freshEventBus();
    }

    @Override
    protected void after() {
        // Going backwards closes the activity opened last first, the way a back stack unwinds.
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> c = opened.get(i);
            // Each step runs only if the state reached allows it. A RESUMED activity gets pause,
            // stop and destroy in turn, while one that was only created gets destroy alone.
            Lifecycle.State state = ((LifecycleOwner) c.get()).getLifecycle().getCurrentState();
            if (state == Lifecycle.State.RESUMED) c.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) c.stop();
            if (state.isAtLeast(Lifecycle.State.CREATED)) c.destroy();
        }
        if (service != null) service.onDestroy();
    }

    /** The account as the app stores it after sign-up. */
    public static void signIn(int id, String key, int state) {
        Application app = RuntimeEnvironment.getApplication();
        // The id, key and state are written straight into the settings, so the app sees a
        // signed-in account without passing through its sign-up screens.
        ApplicationSettings.saveAccountID(app, id);
        ApplicationSettings.saveAccountKey(app, key);
        AccountInfoHandler.saveNewAccountState(app, state);
    }

    /** The account signed in, then the service as Android creates it. */
    public WeldebexService start(int id, String key, int state) {
        signIn(id, key, state);
        service = AndroidHost.start();
        // as on a device, an activity binding the service is connected before the service's first answers are handled
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        return service;
    }

    public WeldebexService startDemo() {
        return start(1000, "DEMOKEY", 6);
    }

    /** A new account, signed up through the app's own client, in the given state on the server. */
    public WeldebexService startNew(int serverState) throws IOException {
        ResultEntry account = newAccount(serverState);
        // The server returns the id as a string, so it is parsed. The local state is 6 whatever
        // state the server was given.
        return start(Integer.parseInt(account.getId()), account.getKey(), 6);
    }

    /** Signs a new phone up at the stand-in through the app's own client and puts the account in that state. */
    public static ResultEntry newAccount(int serverState) throws IOException {
        RestService rest = new RestService();
        // The captcha request is made first and its body is closed unread. The captcha text that
        // is sent comes from the backend's "captcha" test path.
        rest.requestCaptcha().execute().body().close();
        // The phone number is 7916 followed by a seven-digit number between 1000000 and 9999998,
        // so repeated runs rarely sign up the same phone twice.
        TestObserver<SigningEntry> created = rest.createAccount("7916" + (1000000 + new Random().nextInt(8999999)),
                standIn("captcha")).test();
        // The looper is pumped until the test observer holds a value or an error, for up to 30 s.
        // An error or a timeout makes values().get(0) throw.
        AndroidHost.runUntil(() -> created.valueCount() + created.errorCount() > 0, 30000);
        ResultEntry account = created.values().get(0).getResult();
        standIn("state?id=" + account.getId() + "&state=" + serverState);
        return account;
    }

    public <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        opened.add(c);
        return c;
    }

    public <T extends Activity> T open(Class<T> type, Intent intent) {
        return controller(type, intent).setup().get();
    }

    /** Opens, as Android would, the activity of this type the app asked for (once it has asked). */
    public <T extends Activity> T next(Class<T> type) {
        Intent[] asked = new Intent[1];
        AndroidHost.runUntil(() -> {
            // Drains the application's queue of started activities, skipping intents for other
            // classes or without a component, and stops at the first match. If nothing matches
            // within 20 s, the method returns null instead of opening anything.
            for (Intent i; asked[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) asked[0] = i;
            }
            return asked[0] != null;
        }, 20000);
        return asked[0] == null ? null : open(type, asked[0]);
    }

    /** The intent of the activity of that type the given one started. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        assertTrue(AndroidHost.runUntil(() -> {
            // Unlike next, this reads the queue of the given activity and keeps draining after a
            // match, so the last matching intent wins. It fails the test through assertTrue after
            // 30 s.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, 30000));
        return found[0];
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The side menu's row at this position, scrolled into view as the user would. */
    public static View menuRow(Activity main, int position) {
        // Scrolling and then running the looper for 100 ms lets the RecyclerView lay out the row,
        // because findViewHolderForAdapterPosition returns only rows that are laid out.
        RecyclerView items = main.findViewById(R.id.weldebex_main_activity_fragment_menu).findViewById(R.id.listItems);
        items.scrollToPosition(position);
        AndroidHost.run(100);
        return items.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A test helper of the stand-in backend (see its header). */
    public static String standIn(String path) {
        // Each call uses a new OkHttp client and returns the trimmed body. An IOException is
        // rethrown unchecked, so callers need no throws clause.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url("https://carsharing.example/standin/" + path).build()).execute()) {
            return r.body().string().trim();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The user's other device on the stand-in's TCP line, signed in as this account; one answer line per command. */
    public static List<String> otherDevice(int account, String key, String... commands) {
        // The 10 s read timeout keeps a silent server from hanging the test.
        try (Socket s = new Socket("server.example", 2595)) {
            s.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), UTF_8);
            // The first two lines from the server are discarded. The connect command then goes out
            // with the account and key, each ending in CRLF, and its one answer line is skipped as
            // well.
            in.readLine();
            in.readLine();
            out.write("$ClientConnect\r\n" + account + "\r\n" + key + "\r\n");
            out.flush();
            in.readLine();
            List<String> answers = new ArrayList<>();
            // Each command is flushed and answered by exactly one line before the next is sent. A
            // null answer means the server closed the line.
            for (String command : commands) {
                out.write(command + "\r\n");
                out.flush();
                answers.add(in.readLine());
            }
            return answers;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
