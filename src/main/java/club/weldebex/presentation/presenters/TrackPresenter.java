/*
 * Loads a rental's GPS track page by page, collecting points and per-page bounds in caches. It
 * then turns them into map polylines, camera bounds and markers for the view. requestTrack calls
 * itself again from its subscribe callback, advancing pageNumber, until the cached point count
 * reaches the total the server reports. onComplete then maps the caches and calls showTrack. The
 * page counter, both caches and cacheRentID are mutable state shared across those chained calls,
 * and destroy() disposes every page subscription.
 */
package club.weldebex.presentation.presenters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import club.weldebex.R;
import club.weldebex.application.WeldebexApplication;
import club.weldebex.entity.TrackEntity;
import club.weldebex.entity.mapper.TrackBoundsMapper;
import club.weldebex.entity.mapper.TrackMapper;
import club.weldebex.presentation.ui.mvpview.TrackMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.utils.DateUtils;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackPresenter extends MvpBasePresenter<TrackMvpView> {
    private static final Logger log = LoggerFactory.getLogger(TrackPresenter.class);
    private RestService restService = new RestService();
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Zero-based index of the next page to request for cacheRentID.
     */
    private int pageNumber = 0;
    /**
     * -1 means no rental has been cached yet, or its track was fully loaded, so the next request
     * starts again from page 0.
     */
    private int cacheRentID = -1;
    private List<TrackEntity.TrackPoint> trackPointsCache = new ArrayList<>();
    private List<TrackEntity.Bounds> boundsCache = new ArrayList<>();
    private TrackBoundsMapper trackBoundsMapper = new TrackBoundsMapper();
    private TrackMapper trackMapper = new TrackMapper();
    /**
     * Points requested per page. A 7500-point track takes three requests: pages 0, 1 and 2.
     */
    private static final int PAGE_SIZE = 3000;
    private static final int MARKER_HEIGHT = 80;
    private static final int MARKER_WIDTH = 80;
    /**
     * Points whose event equals this value get a parking-pin marker in applyMarker.
     */
    private static final int EVENT_LOCK = 201;

    /**
     * A different rentID resets the page counter and both caches. The same rentID keeps them and
     * continues from the current page until the track is complete.
     */
    public void requestTrack(int rentID, String id, String key) {
        if (cacheRentID != rentID) {
            pageNumber = 0;
            cacheRentID = rentID;
            trackPointsCache.clear();
            boundsCache.clear();
        }

        // Pages are fetched one after another until all points of the track are loaded
        Disposable disposable = restService.requestTrackData(id, key, rentID, pageNumber, PAGE_SIZE)
                .subscribe(trackEntity -> {
                    trackPointsCache.addAll(trackEntity.getTrack());
                    boundsCache.add(trackEntity.getBounds());
                    // Example with a count of 5000: page 0 adds 3000, and 3000 < 5000, so page 1
                    // is requested. It adds 2000, reaching 5000, so the track completes.
                    if (trackPointsCache.size() < trackEntity.getCount()) {
                        pageNumber++;
                        requestTrack(rentID, id, key);
                    } else {
                        log.debug("TRACK COMPLETED");
                        cacheRentID = -1;
                        onComplete();
                    }
                }, this::onFailed);
        disposables.add(disposable);
    }


    /**
     * Any exception, such as an empty boundsCache, is only logged and the view gets nothing.
     */
    public void onComplete() {
        try {


            List<PolylineOptions> track = trackMapper.apply(trackPointsCache);
            // Only the first page's bounds position the map; bounds from later pages stay in the
            // cache unused.
            LatLngBounds bounds = trackBoundsMapper.apply(boundsCache.get(0));
            List<MarkerOptions> markers = applyMarker(trackPointsCache);

            ifViewAttached(view -> view.showTrack(track, bounds, markers));
        } catch (Exception e) {
            log.error("{}", e);
        }

    }

    /**
     * The view is not told. cacheRentID keeps the rental, so a later requestTrack for the same
     * rentID resumes from the failed page with the points already cached.
     */
    public void onFailed(Throwable throwable) {
        log.error("{}", throwable);
    }


    /**
     * First adds one marker per EVENT_LOCK point in track order, then start and end markers. Each
     * marker decodes and scales its own bitmap from resources.
     */
    List<MarkerOptions> applyMarker(List<TrackEntity.TrackPoint> trackPointsCache) {
        Resources resources = WeldebexApplication.getInstance().getResources();
        List<MarkerOptions> markerOptionsList = new ArrayList<>();

        for (TrackEntity.TrackPoint point : trackPointsCache) {
            if (point.getEvent() == EVENT_LOCK) {
                markerOptionsList.add(new MarkerOptions()
                        .position(new LatLng(point.getY(), point.getX()))
                        .anchor(0.5f, 1)
                        .title("Время постановки на охрану")
                        .snippet(DateUtils.trackTime(point.getTime()))
                        .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.parking_pin), MARKER_HEIGHT, MARKER_WIDTH, false))));
            }

        }
        int size = trackPointsCache.size();
        // With fewer than two points there are no start or end markers, so an empty or one-point
        // track shows only lock markers.
        if (size >= 2) {
            TrackEntity.TrackPoint startPoint = trackPointsCache.get(0);
            TrackEntity.TrackPoint endPoint = trackPointsCache.get(size - 1);
            // The start pin is centred on the first point, while the end flag is anchored at its
            // bottom-left corner on the last point.
            markerOptionsList.add(new MarkerOptions().position(new LatLng(startPoint.getY(), startPoint.getX()))
                    .anchor(0.5f, 0.5f)
                    .title("Начало")
                    .snippet(DateUtils.trackTime(startPoint.getTime()))
                    .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.circle_pin), 53, 53, false))));

            markerOptionsList.add(new MarkerOptions().position(new LatLng(endPoint.getY(), endPoint.getX()))
                    .anchor(0,1)
                    .title("Завершение")
                    .snippet(DateUtils.trackTime(endPoint.getTime()))
                    .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.flag_pin), 53, 53, false))));
        }


        return markerOptionsList;
    }


    @Override
    public void destroy() {
        super.destroy();
        disposables.dispose();
    }
}
