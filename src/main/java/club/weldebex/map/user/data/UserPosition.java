/*
 * Mutable holder for the user's latest location fix and a turn angle; only the location getter and
 * setter are synchronized, the angle and LatLng accessors are not.
 */
package club.weldebex.map.user.data;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class UserPosition {

    private double turnAngleInDegrees;
    private Location location;

    public UserPosition() {
    }

    public double getTurnAngleInDegrees() {
        return turnAngleInDegrees;
    }

    public void setTurnAngleInDegrees(double turnAngleInDegrees) {
        this.turnAngleInDegrees = turnAngleInDegrees;
    }

    /**
     * Builds a new LatLng from the stored fix on each call, and returns null while no location has
     * been set.
     */
    public LatLng getLatLng() {
        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        } else {
            return null;
        }
    }

    public synchronized Location getLocation() {
        return location;
    }

    public synchronized void setLocation(final Location location) {
        this.location = location;
    }
}
