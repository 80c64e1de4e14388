package club.weldebex.ui.utils;

import club.weldebex.map.user.data.UserPosition;

import com.google.android.gms.maps.GoogleMap;

/**
 * Keeps the user's marker on the given map in step with the positions passed in.
 */
public interface IUserMarkerHandler {

    /**
     * Map such for using
     * @param map target map
     */
    void setMap(GoogleMap map);

    /**
     * Notify this handler about user position changing
     */
    void onUserPositionChanged(UserPosition userPos);
}
