/*
 * Mosby view contract that receives a ready-built track: Google Maps polyline options, the bounds
 * to frame, and marker options.
 */
package club.weldebex.presentation.ui.mvpview;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.hannesdorfmann.mosby3.mvp.MvpView;

import java.util.List;

public interface TrackMvpView extends MvpView {

    void showTrack(List<PolylineOptions> polylineOptions, LatLngBounds latLngBounds,
                   List<MarkerOptions> markerOptions);

}
