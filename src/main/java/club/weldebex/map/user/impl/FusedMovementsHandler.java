/*
 * Tracks the device location through Google Play services and writes each fix into one shared
 * UserPosition, then notifies the registered listener. Nothing is requested until
 * onPermissionsGranted builds and connects the GoogleApiClient. onConnected then checks the
 * fine-location permission, registers a LocationCallback for repeating high-accuracy updates, and
 * asks SingleShotLocationProvider for one extra fix. onStart and onStop connect and disconnect an
 * existing client, and onStop also removes the repeating updates. Both update paths write into the
 * same UserPosition, so listeners get the same object each time.
 */
package club.weldebex.map.user.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import club.weldebex.log.LogUtils;
import club.weldebex.map.SingleShotLocationProvider;
import club.weldebex.map.user.IUserMovementsHandler;
import club.weldebex.map.user.data.UserPosition;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("MissingPermission")
public class FusedMovementsHandler
        implements
        LocationListener,
        IUserMovementsHandler,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final Logger log = LoggerFactory.getLogger(FusedMovementsHandler.class);

    /**
     * Held weakly so this handler does not keep the Context alive; each use re-reads it and skips
     * its work if it has been cleared.
     */
    private WeakReference<Context> weakReferenceContext;

    /**
     * Stays null until onPermissionsGranted runs; onStart, onStop and isPermissionsGranted treat
     * null as "not set up yet".
     */
    private GoogleApiClient googleApiClient;

    /**
     * Created on first need and then reused, never replaced.
     */
    private UserPosition userPosition;
    private UserMovementsHandlerListener userMovementsHandlerListener;
	/**
	 * Kept so onStop can unregister the callback that onConnected registered with the fused
	 * client.
	 */
	private LocationCallback locationCallback;

    public FusedMovementsHandler(final Context context) {
        weakReferenceContext = new WeakReference<>(context);
    }

    /**
     * Reconnects only a client built earlier; before onPermissionsGranted there is nothing to
     * connect.
     */
    public void onStart() {

        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    public void onStop() {

        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }

		// The repeating updates are registered with the fused provider client rather than through
		// the GoogleApiClient, so disconnecting alone does not remove them.
		Context context = weakReferenceContext.get();
		if (context != null && locationCallback != null) {
			FusedLocationProviderClient fusedLocationProviderClient =
				LocationServices.getFusedLocationProviderClient(context);
			fusedLocationProviderClient.removeLocationUpdates(locationCallback);
		}
    }
    
    /**
     * Reports only whether onPermissionsGranted has built a client, not the system's permission
     * state.
     */
    public boolean isPermissionsGranted() {
        return googleApiClient != null;
    }

    /**
     * Connecting leads to onConnected, where updates are actually requested; if the Context is
     * already gone nothing happens and isPermissionsGranted stays false.
     */
    public void onPermissionsGranted() {

        Context context = weakReferenceContext.get();
        if (context != null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            googleApiClient.connect();
        }
    }

    @Override
    public UserPosition getUserPosition() {
        return userPosition;
    }

    /**
     * Returns metres from the last known fix, or -1 while there is none, so before the first
     * update any caller gets -1.0 and a negative value means "unknown" rather than a distance.
     */
    @Override
    public float getDistanceTo(final Location location) {

        if (userPosition != null && userPosition.getLocation() != null) {
            return userPosition.getLocation().distanceTo(location);
        } else {
            return -1.0F;
        }
    }

    @Override
    public void setUserMovementsHandlerListener(final UserMovementsHandlerListener userMovementsHandlerListener) {
        this.userMovementsHandlerListener = userMovementsHandlerListener;
    }

    @Override
    public void onConnected(@Nullable final Bundle bundle) {

        log.debug("onConnected");

        Context context = weakReferenceContext.get();
        if (context != null) {

            // From API 23 (M) location permission is granted at runtime, so it is checked here; on
            // earlier versions it is granted at install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    log.debug("PERMISSION_DENIED");
                    return;
                }
            }

            // Returns without registering anything if the client is not connected at this point.
            if (!googleApiClient.isConnected()) {
                log.debug("googleApiClient NOT connected");
                return;
            }

            // Created before either update path starts, so the single-shot lambda below can write
            // into it without its own null check.
            if (userPosition == null) {
                userPosition = new UserPosition();
            }

	        // Forwards only the newest fix of each delivered batch, so a batch notifies the
	        // listener once.
	        locationCallback = new LocationCallback() {
		        @Override
		        public void onLocationResult(final LocationResult locationResult) {
			        FusedMovementsHandler.this.onLocationChanged(locationResult.getLastLocation());
		        }
	        };

			FusedLocationProviderClient fusedLocationProviderClient =
				LocationServices.getFusedLocationProviderClient(context);
	        // Callbacks run on the Looper of the thread that executes onConnected.
	        fusedLocationProviderClient.requestLocationUpdates(
		        getLocationSettingsRequest(),
		        locationCallback,
		        Looper.myLooper());

			// Requests one fix independent of the repeating stream; it also stores the coordinates
			// in LogUtils before updating the shared position and notifying the listener.
			SingleShotLocationProvider.requestSingleUpdate(context, coordinates -> {
				log.debug("my location is " + coordinates.getLocation().toString());
				log.debug(
					"onNewLocationAvailable lo=" + coordinates.getLocation().getLongitude()
						+ " la=" + coordinates.getLocation().getLatitude()
						+ " sp=" + coordinates.getLocation().getSpeed()
						+ " t=" + coordinates.getLocation().getTime());
				LogUtils.getInstance().setLatLng(coordinates.getLocation().getLongitude(),
					coordinates.getLocation().getLatitude());
				userPosition.setLocation(coordinates.getLocation());
				if (userMovementsHandlerListener != null) {
					userMovementsHandlerListener.onUserLocationChanged(userPosition);
				}
			});
        }
    }

    /**
     * Asks for a fix about every 10 s, accepts them as often as every 1 s, at high accuracy.
     */
    private LocationRequest getLocationSettingsRequest() {

        return LocationRequest.create()
                .setInterval(10_000)
                .setFastestInterval(1000)       // 1 * 1000 ms
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Common sink for the LocationCallback above and the LocationListener interface; it expects a
     * non-null location, stores it, and calls the listener synchronously on the delivering thread.
     */
    @Override
    public void onLocationChanged(Location location) {

        log.debug("onLocationChanged lo=" + location.getLongitude()
                + " la=" + location.getLatitude()
                + " sp=" + location.getSpeed()
                + " t=" + location.getTime());

        if (userPosition == null) {
            userPosition = new UserPosition();
        }
        userPosition.setLocation(location);

        if (userMovementsHandlerListener != null) {
            userMovementsHandlerListener.onUserLocationChanged(userPosition);
        }
    }
}
