/*
 * Forwards the map and every user position change to one UserMarker, which it creates from the
 * context's resources, so the marker is owned here and drawn on whichever map was set last.
 */
package club.weldebex.ui.utils.impl;

import android.content.Context;

import club.weldebex.map.markers.UserMarker;
import club.weldebex.map.user.data.UserPosition;
import club.weldebex.ui.utils.IUserMarkerHandler;

import com.google.android.gms.maps.GoogleMap;

public class UserMarkerHandler implements IUserMarkerHandler {

    private UserMarker userMarker;

    public UserMarkerHandler(Context context) {
        this.userMarker = new UserMarker(context.getResources());
    }

    @Override
    public void setMap(GoogleMap map) {
        userMarker.setMap(map);
    }

    @Override
    public void onUserPositionChanged(UserPosition userPosition) {
        userMarker.update(userPosition);
    }
}
