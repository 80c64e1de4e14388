/*
 * Supplies the component's bindings. Each request gets new display objects, while the single
 * OkHttpClient, Gson and Simple XML Persister are cached by the component because they are marked
 * @Singleton. The module is built with the Application, which it keeps in a field.
 */
package club.weldebex.di.module;

import android.app.Application;

import club.weldebex.ui.displays.IErrorsDisplay;
import club.weldebex.ui.displays.IProcessDisplay;
import club.weldebex.ui.displays.impl.ActivityErrorsDisplay;
import club.weldebex.ui.displays.impl.ActivityProcessDisplay;

import com.google.gson.Gson;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Module
public class AppModule {

    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    /**
     * Unscoped: each activity gets its own display, bound to it later through init(activity).
     */
    @Provides
    public IErrorsDisplay provideErrorsDisplay() {
        return new ActivityErrorsDisplay();
    }

    @Provides
    public IProcessDisplay provideProcessDisplay() {
        return new ActivityProcessDisplay();
    }

    /**
     * Shared base client. HttpResource derives per-call clients from it with newBuilder().
     */
    @Provides
    @Singleton
    public OkHttpClient provideOkHttpClient() {
        // A default client with no interceptors. Per-call copies made with newBuilder() share its
        // connection pool and dispatcher.
        return new OkHttpClient();
    }

    @Provides
    @Singleton
    public Gson provideGson() {
        return new Gson();
    }

    @Provides
    @Singleton
    public Serializer provideSerializer() {
        // A Persister with default settings; the entities' strict = false roots let it skip
        // elements and attributes they do not map.
        return new Persister();
    }
}
