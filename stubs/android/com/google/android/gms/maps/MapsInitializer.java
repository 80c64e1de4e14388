// Stand-in for the Play services MapsInitializer: the stand-in map needs nothing loaded first.
package com.google.android.gms.maps;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;

/**
 * Always SUCCESS; Play services can report errors.
 */
public final class MapsInitializer {
    private MapsInitializer() {}

    public static synchronized int initialize(Context context) {
        if (context == null) throw new NullPointerException("context");
        return ConnectionResult.SUCCESS;
    }
}
