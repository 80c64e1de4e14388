/*
 * Contract for a source of the user's position: callers read the latest position, measure distance
 * from it, and register a listener for changes.
 */
package club.weldebex.map.user;

import android.location.Location;

import club.weldebex.map.user.data.UserPosition;

public interface IUserMovementsHandler {

	interface UserMovementsHandlerListener {
		void onUserLocationChanged(UserPosition userPosition);
	}

	UserPosition getUserPosition();
	float getDistanceTo(Location location);
	void setUserMovementsHandlerListener(UserMovementsHandlerListener listener);
}
