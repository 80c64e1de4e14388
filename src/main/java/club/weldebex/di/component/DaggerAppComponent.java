/*
 * Implements AppComponent by wiring AppModule's provider methods into one members injector for
 * each injected class. The constructor builds every provider once. Each inject call passes its
 * target to the matching injector, which pulls new or cached instances from those providers. A
 * component can only be made through Builder, and only after it has an AppModule.
 */
package club.weldebex.di.component;

import club.weldebex.di.module.AppModule;
import club.weldebex.network.HttpResource;
import club.weldebex.network.HttpResource_MembersInjector;
import club.weldebex.ui.activities.WeldebexMainActivity;
import club.weldebex.ui.activities.WeldebexMainActivity_MembersInjector;
import club.weldebex.ui.displays.IErrorsDisplay;
import club.weldebex.ui.displays.IProcessDisplay;

import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.simpleframework.xml.Serializer;

/**
 * Hand-written form of the component Dagger would generate for AppComponent. The @Singleton
 * bindings are wrapped in DoubleCheck, so they are created once per component; the displays are
 * unscoped and every injected activity gets its own.
 */
public final class DaggerAppComponent implements AppComponent {

    private final MembersInjector<WeldebexMainActivity> weldebexMainActivityMembersInjector;
    private final MembersInjector<HttpResource> httpResourceMembersInjector;

    private DaggerAppComponent(AppModule appModule) {
        // Plain method references call the module on every get(), so each injected activity
        // receives new display objects.
        Provider<IErrorsDisplay> errorsDisplayProvider = appModule::provideErrorsDisplay;
        Provider<IProcessDisplay> processDisplayProvider = appModule::provideProcessDisplay;
        // DoubleCheck keeps the first instance it creates, so every HttpResource injected by this
        // component gets the same client, Gson and Serializer.
        Provider<OkHttpClient> okHttpClientProvider = DoubleCheck.provider(appModule::provideOkHttpClient);
        Provider<Gson> gsonProvider = DoubleCheck.provider(appModule::provideGson);
        Provider<Serializer> serializerProvider = DoubleCheck.provider(appModule::provideSerializer);

        // The injectors hold providers rather than instances, so creation happens on each inject
        // call, not here.
        this.weldebexMainActivityMembersInjector =
                WeldebexMainActivity_MembersInjector.create(errorsDisplayProvider, processDisplayProvider);
        this.httpResourceMembersInjector =
                HttpResource_MembersInjector.create(okHttpClientProvider, gsonProvider, serializerProvider);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(WeldebexMainActivity activity) {
        weldebexMainActivityMembersInjector.injectMembers(activity);
    }

    @Override
    public void inject(HttpResource httpResource) {
        httpResourceMembersInjector.injectMembers(httpResource);
    }

    public static final class Builder {
        private AppModule appModule;

        private Builder() {
        }

        public Builder appModule(AppModule appModule) {
            // A null module fails here with NullPointerException instead of later at build().
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public AppComponent build() {
            // If appModule was never set, build() throws IllegalStateException.
            Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            return new DaggerAppComponent(appModule);
        }
    }
}
