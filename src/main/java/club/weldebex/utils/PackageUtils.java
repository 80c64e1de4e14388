/*
 * Looks up the app's own version name through the package manager of the given context. When the
 * lookup throws, it logs the exception and returns the text "unknown", so callers never see the
 * exception.
 */
package club.weldebex.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageUtils {
    private static final Logger log = LoggerFactory.getLogger(PackageUtils.class);

    private PackageUtils() {
    }

    /**
     * The app's versionName, or "unknown" if the package lookup fails (as in
     * WeldebexApplication).
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The empty message leaves only the stack trace in the log.
            log.error("", e);
            return "unknown";
        }
    }
}
