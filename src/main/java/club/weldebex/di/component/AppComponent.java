/*
 * Dagger component over AppModule. inject fills the injected fields of a WeldebexMainActivity or
 * an HttpResource, and @Singleton bindings are shared for the component's life.
 */
package club.weldebex.di.component;

import club.weldebex.di.module.AppModule;
import club.weldebex.network.HttpResource;
import club.weldebex.ui.activities.WeldebexMainActivity;

import javax.inject.Singleton;

import dagger.Component;

/**
 * Application-wide component, built once in WeldebexApplication.buildComponent().
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    void inject(WeldebexMainActivity activity);

    void inject(HttpResource httpResource);
}
