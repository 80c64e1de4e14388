package club.weldebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.ResultEntry;
import club.weldebex.rest.entity.SigningEntry;
import club.weldebex.service.WeldebexService;
import club.weldebex.settings.AccountInfoHandler;
import club.weldebex.settings.ApplicationSettings;

import io.reactivex.observers.TestObserver;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One run of the app for a test: a fresh event bus (Robolectric keeps the app's statics from test to
 * test in one process, where a device would start a new one), the service and the activities the test
 * opened, all closed again after it so that nothing of it keeps listening.
 */
public class AppSession extends ExternalResource {
    public final Application app = RuntimeEnvironment.getApplication();
    public WeldebexService service;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Override
    protected void before() {
        AndroidHost.freshEventBus();
    }

    @Override
    protected void after() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> c = opened.get(i);
            Lifecycle.State state = ((LifecycleOwner) c.get()).getLifecycle().getCurrentState();
            if (state == Lifecycle.State.RESUMED) c.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) c.stop();
            if (state.isAtLeast(Lifecycle.State.CREATED)) c.destroy();
        }
        if (service != null) service.onDestroy();
    }

    /** The account as the app stores it after sign-up, then the service as Android creates it. */
    public WeldebexService start(int id, String key, int state) {
        ApplicationSettings.saveAccountID(app, id);
        ApplicationSettings.saveAccountKey(app, key);
        AccountInfoHandler.saveNewAccountState(app, state);
        service = AndroidHost.start();
        // as on a device, an activity binding the service is connected before the service's first answers are handled
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        return service;
    }

    public WeldebexService startDemo() {
        return start(1000, "DEMOKEY", 6);
    }

    /** A new account, signed up through the app's own client, in the given state on the server. */
    public WeldebexService startNew(int serverState) throws Exception {
        RestService rest = new RestService();
        rest.requestCaptcha().execute().body().close();
        TestObserver<SigningEntry> created = rest.createAccount("7916" + (1000000 + new Random().nextInt(8999999)),
                standIn("captcha")).test();
        AndroidHost.runUntil(() -> created.valueCount() + created.errorCount() > 0, 30000);
        ResultEntry account = created.values().get(0).getResult();
        standIn("state?id=" + account.getId() + "&state=" + serverState);
        return start(Integer.parseInt(account.getId()), account.getKey(), 6);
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
            for (Intent i; asked[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) asked[0] = i;
            }
            return asked[0] != null;
        }, 20000);
        return asked[0] == null ? null : open(type, asked[0]);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A test helper of the stand-in backend (see its header). */
    public static String standIn(String path) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url("https://carsharing.example/standin/" + path).build())
                .execute().body().string().trim();
    }
}
