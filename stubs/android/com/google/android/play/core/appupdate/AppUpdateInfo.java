// Stand-in for the Play in-app update info: whether an update exists and which flows it allows.
package com.google.android.play.core.appupdate;

public final class AppUpdateInfo {
    private final int availability;
    private final int[] allowedTypes;

    AppUpdateInfo(int availability, int[] allowedTypes) {
        this.availability = availability;
        this.allowedTypes = allowedTypes.clone();
    }

    public int updateAvailability() { return availability; }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        for (int t : allowedTypes) if (t == appUpdateType) return true;
        return false;
    }
}
