package club.weldebex.map.markers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import club.weldebex.R;
import club.weldebex.map.user.data.UserPosition;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Маркер обозначающий юзера на карте
 */
public class UserMarker {
    /**
     * The icon is scaled to a fixed 33x33 pixels, not adjusted for screen density.
     */
    private static final int BOUNDS = 33;
    /**
     * Added to every rotation. A bearing of 90 gives 135, and a NaN bearing leaves the marker at
     * 45.
     */
    private static final float IMAGE_TURN_DEGREES = 45F;

    private Marker markerOnMap;
    private Resources resources;
    private GoogleMap map;

    public UserMarker(Resources resource) {
        this.resources = resource;
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    /**
     * Метод обновления описания маркера
     *
     * @param position позиция маркера
     */
    public void update(UserPosition position) {
        // Once the marker exists, only its position changes here. A position without
        // coordinates leaves the marker where it is.
        if (markerOnMap != null) {
            if (position.getLatLng() != null) {
                markerOnMap.setPosition(position.getLatLng());
            }
        } else {
            // Nothing is created until both a map and a position are available. A later update
            // retries. A flat marker with a centred anchor rotates around the user's point.
            if (map != null && position.getLatLng() != null) {
                markerOnMap = map.addMarker(new MarkerOptions()
                        .flat(true)
                        .position(position.getLatLng())
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(
                                Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.user_marker), BOUNDS, BOUNDS, false)
                        )));
            }
        }
        // A new marker and an existing one both take the rotation of this position.
        if (markerOnMap != null) {
            if (Double.isNaN(position.getTurnAngleInDegrees())) {
                markerOnMap.setRotation(IMAGE_TURN_DEGREES);
            } else {
                markerOnMap.setRotation((float) position.getTurnAngleInDegrees() + IMAGE_TURN_DEGREES);
            }
            markerOnMap.showInfoWindow();
        }
    }
}
