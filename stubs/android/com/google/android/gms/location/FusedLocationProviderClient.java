// Stand-in for the Play services fused location client (its host, the Play services app, is absent
// here): requests go to the platform LocationManager (GPS and network for high accuracy, network
// otherwise) and each fix is handed to the LocationCallback on the requested looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    // Shared by all clients: a callback registered through one client can be removed through another.
    private static final Map<LocationCallback, android.location.LocationListener> ACTIVE = new HashMap<>();
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        removeLocationUpdates(callback);
        android.location.LocationListener listener =
                fix -> callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        List<String> providers = new ArrayList<>();
        if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) providers.add(LocationManager.GPS_PROVIDER);
        providers.add(LocationManager.NETWORK_PROVIDER);
        providers.retainAll(manager.getAllProviders());
        // The real client treats the interval as the wanted rate and the fastest interval only as
        // a cap on how often fixes may arrive; here the fastest interval, when set, becomes the
        // platform's minimum time, so fixes can keep coming at that faster rate.
        long minTime = request.fastestInterval >= 0 ? request.fastestInterval : request.interval;
        try {
            if (providers.isEmpty()) throw new IllegalStateException("No location provider available");
            for (String p : providers) {
                manager.requestLocationUpdates(p, minTime, 0f, listener, looper != null ? looper : Looper.getMainLooper());
            }
            synchronized (ACTIVE) { ACTIVE.put(callback, listener); }
            done.setResult(null);
        } catch (RuntimeException e) {
            manager.removeUpdates(listener);
            done.setException(e);
        }
        return done.getTask();
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener;
        synchronized (ACTIVE) { listener = ACTIVE.remove(callback); }
        if (listener != null) manager.removeUpdates(listener);
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null);
        return done.getTask();
    }
}
