// Stand-in for the Play services connection result (only the success code is ever produced here).
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
