/*
 * Sets up process-wide services once at startup and keeps a few shared values for the rest of the
 * app. onCreate publishes the instance for static access. Outside the LeakCanary analyzer process,
 * it then installs leak watching, builds the Dagger component, loads fonts and records the version
 * name that getUserAgent appends. It also keeps the latest tariff list, indexed by model, for
 * lookups.
 */
package club.weldebex.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import club.weldebex.di.component.AppComponent;
import club.weldebex.di.component.DaggerAppComponent;
import club.weldebex.di.module.AppModule;
import club.weldebex.rest.entity.tarifs.TarifEntry;
import club.weldebex.rest.entity.tarifs.TarifsEntry;
import club.weldebex.utils.WeldebexFontsManager;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeldebexApplication extends MultiDexApplication {
    private AppComponent appComponent;
    /**
     * Set in onCreate; static callers such as ChatController's load and save get null before that.
     */
    private static WeldebexApplication instance;
    private RefWatcher refWatcher;
    /**
     * Stays "unknown" if the package lookup fails, so getUserAgent() then returns
     * "Weldebex-Android-unknown".
     */
    private static String applicationVersion = "unknown";
    private Map<String, TarifEntry> mapTarifs = new HashMap<>();

    /**
     * Casts the application context, so it throws ClassCastException unless the context belongs to
     * a WeldebexApplication.
     */
    public static RefWatcher getRefWatcher(Context context) {
        WeldebexApplication application = (WeldebexApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    public static WeldebexApplication getInstance() {
        return instance;
    }

    private static void setInstance(WeldebexApplication instance) {
        WeldebexApplication.instance = instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the analyzer check, so getInstance works in every process, including the one
        // that returns early.
        setInstance(this);
        // In the analyzer process onCreate stops here, so refWatcher and appComponent stay null in
        // that process.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        refWatcher = LeakCanary.install(this);
        buildComponent();
        WeldebexFontsManager.init(getAssets());
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            setApplicationVersion(pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("APP", "", e);
        }
    }

    public static String getUserAgent() {
        return "Weldebex-Android-" + applicationVersion;
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }


    public static String getApplicationVersion() {
        return applicationVersion;
    }

    public static void setApplicationVersion(String applicationVersion) {
        WeldebexApplication.applicationVersion = applicationVersion;
    }

    protected void buildComponent() {
        appComponent = DaggerAppComponent
                .builder()
                .appModule(new AppModule(this))
                .build();
    }

    public void setTarifsEntry(TarifsEntry tarifsEntry) {
        // Clears first, so a null entry or a null tariff list leaves the map empty; when two
        // tariffs share a model, the later one in the list wins.
        mapTarifs.clear();
        List<TarifEntry> tarifs = null;
        if (tarifsEntry!=null) {
            tarifs = tarifsEntry.getTarifs();
        }
        if (tarifs != null) {
            for (TarifEntry tarif : tarifs) {
                mapTarifs.put(tarif.getModel(), tarif);
            }
        }
    }

    /**
     * Returns null for an unknown model or before any tariffs have been set.
     */
    public TarifEntry getTarifByModel(String model) {
        return mapTarifs.get(model);
    }
}
