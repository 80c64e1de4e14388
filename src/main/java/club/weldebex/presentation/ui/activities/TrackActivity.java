/*
 * Draws the route of one rent on a Google map. onCreate finds the map fragment, initialises Maps
 * and, once the map is ready, asks the presenter for the track. The request uses the "RENT_ID"
 * extra plus the account ID and key from settings. The presenter answers with showTrack, passing
 * polylines, markers and the track bounds. The zoom buttons act only after the map exists, and the
 * floating button refits the camera to the stored bounds. Lifecycle calls are forwarded to the map
 * fragment, and onDestroy detaches listeners and passes the activity to LeakCanary's watcher when
 * one is available.
 */
package club.weldebex.presentation.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import club.weldebex.R;
import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.presenters.TrackPresenter;
import club.weldebex.presentation.ui.mvpview.TrackMvpView;
import club.weldebex.settings.ApplicationSettings;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hannesdorfmann.mosby3.mvp.MvpActivity;
import com.squareup.leakcanary.RefWatcher;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackActivity extends MvpActivity<TrackMvpView, TrackPresenter> implements TrackMvpView {
    private final static Logger log = LoggerFactory.getLogger(TrackActivity.class);

    private SupportMapFragment mapView;
    /**
     * Null until the getMapAsync callback runs; every use checks it first.
     */
    private GoogleMap map;

    ImageView zoomInBtn;
    ImageView zoomOutBtn;
    Toolbar toolbar;
    FloatingActionButton zoomInFAB;

    /**
     * Set by showTrack; until then the floating button does nothing.
     */
    private LatLngBounds trackArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.transaction_track));
        }
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        mapView = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapView);

        try {
            // A failure here is only logged, and setup continues.
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception exception) {
            log.error("", exception);
        }

        // The track is requested inside the callback, so the presenter is asked only after map has
        // been set.
        mapView.getMapAsync(googleMap -> {
            map = googleMap;
            String ownerId = Integer.toString(ApplicationSettings.getAccountID(getApplicationContext()));
            String token = ApplicationSettings.getAccountKey(getApplicationContext());
            // A missing extra defaults to 0, which is still sent to the presenter.
            int rentId = getIntent().getIntExtra("RENT_ID", 0);
            log.debug("rent_id={}", rentId);
            presenter.requestTrack(rentId, ownerId, token);
        });

        ImageView imageCarFilter = findViewById(R.id.imageCarFilter);
        // The filter icon and the messages button are hidden on this screen, while the speed line
        // image is shown.
        imageCarFilter.setVisibility(View.GONE);

        zoomInBtn = findViewById(R.id.map_control_view_btn_zoom_in);
        zoomOutBtn = findViewById(R.id.map_control_view_btn_zoom_out);
        zoomInFAB = findViewById(R.id.map_control_view_fab);

        zoomInBtn.setOnClickListener((view -> {
            if (map != null) {
                map.animateCamera(CameraUpdateFactory.zoomIn());
            }
        }));
        zoomOutBtn.setOnClickListener((view -> {
            if (map != null) {
                map.animateCamera(CameraUpdateFactory.zoomOut());
            }
        }));

        zoomInFAB.setOnClickListener((view -> {
            if (map != null && trackArea !=null) {
                    // Fits the whole track with no padding, whereas showTrack uses 4 px.
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(trackArea, 0));
            }
        }));

        Button messagesBtn = findViewById(R.id.unread_messages_button);
        messagesBtn.setVisibility(View.INVISIBLE);

        ImageView speedImage = findViewById(R.id.imageSpeedLine);
        speedImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.show_activity_private_account_open_transaction, R.anim.hide_activity_transaction);
    }

    @Override
    public void showTrack(List<PolylineOptions> lineOptions, LatLngBounds area, List<MarkerOptions> markerOptions) {
        // Stored even when the map is not ready, so the floating button can still use the bounds
        // later.
        trackArea = area;
        if (map != null) {
            for (PolylineOptions option : lineOptions) {
                map.addPolyline(option);
            }
            // Markers are optional: null skips them, and each added marker has its info window
            // hidden right away.
            if(markerOptions != null) {
                for (MarkerOptions marker : markerOptions) {
                    Marker resultMarker = map.addMarker(marker);
                    resultMarker.hideInfoWindow();
                }
            }
            if (area != null) {
                // moveCamera jumps to the bounds without animation, with 4 px of padding.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(area, 4));
            }

            UiSettings uiSettings = map.getUiSettings();
            // Disables the map toolbar that Google Maps shows when a marker is tapped.
            uiSettings.setMapToolbarEnabled(false);
        }
    }

    @Override
    public TrackPresenter createPresenter() {
        return new TrackPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Listeners are cleared so the lambdas that capture this activity are released with it.
        zoomInBtn.setOnClickListener(null);
        zoomOutBtn.setOnClickListener(null);
        zoomInFAB.setOnClickListener(null);
        toolbar.setNavigationOnClickListener(null);

        mapView.onDestroy();
        // Nulled after destroy, so the null checks in onLowMemory, onPause and onResume skip the
        // fragment from then on.
        mapView = null;

        RefWatcher refWatcher = WeldebexApplication.getRefWatcher(this);
        // Only watched when the application provides a RefWatcher.
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }
}
