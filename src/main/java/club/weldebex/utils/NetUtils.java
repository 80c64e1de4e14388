/*
 * Reports whether the device has a connected network by asking the connectivity service through
 * the application singleton rather than a caller's context. A missing service and a missing active
 * network both count as offline.
 */
package club.weldebex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import club.weldebex.application.WeldebexApplication;

public class NetUtils {

    private NetUtils() {
    }

    /**
     * True when the device has a connected network. Uses the application context, so it can be
     * called from any thread and from places that have no context of their own.
     */
    public static boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) WeldebexApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // An active network that is still connecting, or is disconnecting, also counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
