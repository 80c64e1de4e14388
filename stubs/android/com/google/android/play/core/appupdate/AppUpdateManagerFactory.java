// Stand-in for the Play in-app update entry point (no Play Store here): managers answer that no
// update is available, unless a test sets another answer with setAnswerForTests.
package com.google.android.play.core.appupdate;

import android.content.Context;
import com.google.android.play.core.install.model.UpdateAvailability;

public final class AppUpdateManagerFactory {
    private static AppUpdateInfo answer = new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, new int[0]);

    private AppUpdateManagerFactory() {}

    /**
     * Context ignored; every manager reads the shared answer below.
     */
    public static AppUpdateManager create(Context context) { return new AppUpdateManager(); }

    /** For tests only: what getAppUpdateInfo() reports from now on. */
    public static synchronized void setAnswerForTests(int updateAvailability, int... allowedUpdateTypes) {
        answer = new AppUpdateInfo(updateAvailability, allowedUpdateTypes);
    }

    static synchronized AppUpdateInfo answer() { return answer; }
}
