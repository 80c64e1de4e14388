/*
 * Converts a track's stored bounding box into a Google Maps LatLngBounds. Each Y is read as
 * latitude and each X as longitude, with corner 1 taken as southwest and corner 2 as northeast.
 */
package club.weldebex.entity.mapper;

import club.weldebex.entity.TrackEntity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import io.reactivex.functions.Function;

public class TrackBoundsMapper implements Function<TrackEntity.Bounds, LatLngBounds> {

    @Override
    public LatLngBounds apply(TrackEntity.Bounds bounds) {
        return new LatLngBounds(
                        new LatLng(bounds.getY1(), bounds.getX1()),
                        new LatLng(bounds.getY2(), bounds.getX2())
                );
    }
}
