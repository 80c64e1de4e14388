// Stand-in for the Play services API client (its host, the Play services app, is absent here):
// there is nothing to bind to, so connect() reports onConnected on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.ConnectionResult;
import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;
    private int attempt;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks) { this.callbacks = callbacks; }

    public synchronized void connect() {
        if (connected) return;
        connected = true;
        final int mine = ++attempt;
        main.post(() -> {
            synchronized (this) { if (!connected || attempt != mine) return; }
            for (ConnectionCallbacks c : callbacks) c.onConnected(null);
        });
    }

    public synchronized void disconnect() { connected = false; }

    public synchronized boolean isConnected() { return connected; }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {}

        public Builder addApi(Api api) { apis.add(api); return this; }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) { callbacks.add(c); return this; }

        /**
         * The listener is dropped, since connect() never fails here; the real client reports a
         * failed connection to it.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) { return this; }

        public GoogleApiClient build() {
            if (apis.isEmpty()) throw new IllegalStateException("Must call addApi() to add at least one API");
            return new GoogleApiClient(new ArrayList<>(callbacks));
        }
    }
}
