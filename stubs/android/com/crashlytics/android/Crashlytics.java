// Stand-in for the Crashlytics crash reporter (no reporting backend here): writes to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {}

    public static void log(String message) { Log.i(TAG, String.valueOf(message)); }

    public static void logException(Throwable throwable) { Log.w(TAG, "non-fatal exception", throwable); }
}
