/*
 * Runs the map screen that shows geozones, fuel stations and cars with assigned tasks, and accepts
 * or cancels those tasks. setMap must come first: it stores the GoogleMap and the icon map that
 * both marker builders use, and installs a click listener that reports station markers. Request
 * methods read the stored account ID and key, subscribe to a RestService call, and send each
 * result to a handler that touches markers and the view only while a view is attached. Station
 * markers are kept and reused by station ID, while car markers are rebuilt on each refresh. Every
 * subscription is tracked in one CompositeDisposable that destroy() disposes.
 */
package club.weldebex.presentation.presenters;

import android.content.Context;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.entity.CarEntry;
import club.weldebex.entity.CarListEntity;
import club.weldebex.presentation.ui.fragments.SearchCarFragment;
import club.weldebex.presentation.ui.mvpview.PathToCarMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.GeoEntry;
import club.weldebex.rest.entity.station.StationEntity;
import club.weldebex.rest.entity.station.StationsEntity;
import club.weldebex.rest.entity.support.TaskStateEntry;
import club.weldebex.rest.entity.support.TasksListEntry;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.utils.FileUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.HttpException;

public class PathToCarPresenter extends MvpBasePresenter<PathToCarMvpView> {

    /**
     * Set by onSuccessGeo from the first geozone result this presenter receives.
     */
    private GeoEntry geoEntryCache;
    private static final Logger log = LoggerFactory.getLogger(PathToCarPresenter.class);
    private CompositeDisposable disposables;
    private RestService restService;
    private GoogleMap googleMap;
    /**
     * Station markers keyed by station ID; entries are never removed, so a station missing from a
     * later list keeps its marker on the map.
     */
    private Map<String, Marker> hashMapMarkerStation;
    /**
     * Icon name to descriptor, supplied by setMap; it is null until then, which makes both marker
     * updates return early.
     */
    private Map<String, BitmapDescriptor> hashMapBitmap;
    /**
     * Car markers keyed by the car ID as text; emptied and rebuilt on each assigned-task refresh.
     */
    private Map<String, Marker> hashCarsWithAssignedTask;
    private Gson gson = new Gson();
    /**
     * Base address for the task endpoints, used through a fresh RestService for each task call
     * instead of the shared restService.
     */
    private static final String BASE_URL = "https://carshare.example:443/";

    public PathToCarPresenter() {
        disposables = new CompositeDisposable();
        // The sizes are only initial capacities; both maps grow as needed.
        hashMapMarkerStation = new HashMap<>(200);
        hashCarsWithAssignedTask = new HashMap<>(20);
        restService = new RestService();
    }

    @Override
    public void destroy() {
        super.destroy();
        disposables.dispose();
    }

    /**
     * Must be called before any marker update, because googleMap and hashMapBitmap are
     * dereferenced there. The camera starts at the centre of SearchCarFragment.MOSCOW at zoom 4.
     */
    public void setMap(GoogleMap googleMap, Map<String, BitmapDescriptor> hashMapBitmap) {
        this.googleMap = googleMap;
        this.hashMapBitmap = hashMapBitmap;
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(SearchCarFragment.MOSCOW.getCenter(), 4.0f));
        // Only markers tagged with a StationEntity are reported; car markers carry a CarEntry tag
        // and are ignored. Returning false keeps the map's default click behaviour, such as
        // showing the info window.
        this.googleMap.setOnMarkerClickListener(marker -> {
            if (marker.getTag() instanceof StationEntity) {
                StationEntity se = (StationEntity) marker.getTag();
                ifViewAttached(view -> view.onStationMarkerSelected(se.getId(), marker));
            }
            return false;
        });
    }

    /**
     * Logged in means both an account ID and a key are stored; only then is the server asked,
     * otherwise the bundled file is parsed.
     */
    public void getGeo() {
        Context context = WeldebexApplication.getInstance();
        boolean isLogin = ApplicationSettings.hasAccountID(context) && ApplicationSettings.hasAccountKey(context);
        // Both branches end in the same handlers. In the asset branch, reading and parsing run on
        // the io scheduler and the result arrives on the main thread. A read or JSON failure ends
        // in onErrorGeo.
        if (isLogin) {
            Disposable disposable =
                    restService.getGeo()
                            .subscribe(
                                    result -> onSuccessGeo(result),
                                    error -> onErrorGeo(error)
                            );
            disposables.add(disposable);
        } else {
            // Without an account the geozones come from the bundled asset
            Disposable disposable =
                    Single.just("geozone.json")
                            .map(name -> FileUtils.loadFromAsset(context, name))
                            .map(result -> gson.fromJson(result, GeoEntry.class))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    result -> onSuccessGeo(result),
                                    error -> onErrorGeo(error)
                            );
            disposables.add(disposable);
        }
    }

    private void onSuccessGeo(GeoEntry result) {
        // Once the cache is set it is kept, so later getGeo results still reach the view but leave
        // the cache unchanged.
        if (geoEntryCache == null) {
            geoEntryCache = result;
        }
        ifViewAttached(view->view.onSuccessGeo(result));
    }

    /**
     * Geozone failures are only logged; the view is never told.
     */
    private void onErrorGeo(Throwable error) {
        log.debug("onErrorGeo ", error);
    }

    /**
     * Unlike getGeo, there is no login check here; the stored ID and key are sent as they are.
     */
    public void requestCarsWithAssignedTask() {
        log.debug("requestAssignedTask");
        WeldebexApplication app = WeldebexApplication.getInstance();
        String userID = Integer.toString(ApplicationSettings.getAccountID(app));
        String key = ApplicationSettings.getAccountKey(app);
        Disposable disposable =
                restService.getCarsWithAssignedTask(userID, key)
                        .subscribe(
                                result -> onCarsWithAssignedTaskSuccess(result),
                                error -> onCarsWithAssignedTaskFailed(error)
                        );
        disposables.add(disposable);
    }

    /**
     * Only logged; the existing car markers stay as they were.
     */
    private void onCarsWithAssignedTaskFailed(Throwable error) {
        log.error("onCarsWithAssignedTaskFailed ", error);
    }

    /**
     * Markers are updated inside ifViewAttached, so a result that arrives with no view leaves the
     * map untouched. When a view is attached, the markers are rebuilt before it refreshes.
     */
    private void onCarsWithAssignedTaskSuccess(CarListEntity result) {
        log.debug("onCarsWithAssignedTaskSuccess {}", result);
        ifViewAttached(view -> {
            updateCarsWithAssignedTaskMarkers(result);
            view.refreshMap(result);
        });
    }

    /**
     * Station results feed updateStationMarkers, which reuses markers by ID across repeated calls.
     */
    public void requestStations() {
        WeldebexApplication app = WeldebexApplication.getInstance();
        String userID = Integer.toString(ApplicationSettings.getAccountID(app));
        String key = ApplicationSettings.getAccountKey(app);
        Disposable disposable =
                restService.getStations(userID, key)
                        .subscribe(
                                result -> onStationsSuccess(result),
                                error -> onStationsFailed(error)
                        );
        disposables.add(disposable);
    }

    /**
     * On success the fuel dialog opens with the returned info; errors go straight to the view
     * without being logged.
     */
    public void requestStationInfo(String stationId) {
        WeldebexApplication app = WeldebexApplication.getInstance();
        Disposable disposable = restService.getStationInfo(Integer.toString(ApplicationSettings.getAccountID(app)),
                ApplicationSettings.getAccountKey(app), stationId)
                .subscribe(info -> ifViewAttached(view -> view.showFuelDialog(info)),
                        error -> ifViewAttached(view -> view.onStationInfoFailed(error)));
        disposables.add(disposable);
    }

    private void onStationsFailed(Throwable error) {
        log.error("onStationsFailed ", error);
    }

    /**
     * A response with its error flag set becomes an Exception carrying the server message and is
     * logged through onStationsFailed, so the map is not changed.
     */
    private void onStationsSuccess(StationsEntity result) {
        log.debug("onStationsSuccess");
        if (!result.hasError()) {
            List<StationEntity> list = result.getStations();
            ifViewAttached(view -> {
                updateStationMarkers(list);
                view.refreshMap(list);
            });
        } else {
            onStationsFailed(new Exception(result.getMsg()));
        }
    }

    /**
     * Requires setMap first: a null icon map makes it return before any marker work, and googleMap
     * is used to add new markers.
     */
    private void updateStationMarkers(List<StationEntity> list) {
        log.debug("updateStationMarkers");
        if (hashMapBitmap == null) {
            log.error("hashMapBitmap==null");
            return;
        }
        for (StationEntity item : list) {
            String key = item.getId();
            LatLng latLng = new LatLng(item.getLocation().getLat(), item.getLocation().getLon());
            // A known ID reuses its marker: the marker is moved, shown again and retagged with the
            // fresh entity, so the click listener reports current data.
            if (hashMapMarkerStation.containsKey(key)) {
                Marker marker = hashMapMarkerStation.get(key);
                if (marker != null) {
                    marker.setPosition(latLng);
                    marker.setVisible(true);
                    marker.setTag(item);
                }
            } else {
                // The gas_pin icon is preferred. Without it, the first icon the map's iterator
                // yields is used, and an empty icon map makes next() throw NoSuchElementException.
                BitmapDescriptor bitmap;
                if (hashMapBitmap.containsKey("gas_pin")) {
                    bitmap = hashMapBitmap.get("gas_pin");
                } else {
                    // Fall back to any available icon
                    Map.Entry<String, BitmapDescriptor> mapEntry = hashMapBitmap.entrySet().iterator().next();
                    bitmap = mapEntry.getValue();
                }
                Marker marker = googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(item.getName())
                        .snippet(item.getAddress())
                        .icon(bitmap));
                // addMarker's result is checked before use; a null marker is not stored, so the
                // station is tried again on the next update.
                if (marker != null) {
                    marker.setTag(item);
                    hashMapMarkerStation.put(key, marker);
                }
            }
        }
    }

    /**
     * Order matters: every old car marker is removed from the map and the table cleared before the
     * new list is read, so cars absent from the new list disappear.
     */
    private void updateCarsWithAssignedTaskMarkers(CarListEntity result) {
        log.debug("updateCarsWithAssignedTaskMarkers");
        if (hashMapBitmap == null) {
            log.error("hashMapBitmap==null");
            return;
        }

        for (Map.Entry<String, Marker> item : hashCarsWithAssignedTask.entrySet()) {
            item.getValue().remove();
        }
        hashCarsWithAssignedTask.clear();

        List<CarEntry> listCarPoint = result.getCars();
        // A null list still leaves the map with no car markers, because the clearing has already
        // happened.
        if (listCarPoint == null) {
            log.error("listCarsWithAssignedTask == null");
            return;
        }
        // Example: cars with IDs 7 and 9 give keys "7" and "9" and two new markers. A list that
        // repeats ID 7 makes the second entry move the first one's marker instead of adding
        // another.
        for (CarEntry item : listCarPoint) {
            LatLng latLng = new LatLng(item.getPointEntity().getLat(), item.getPointEntity().getLng());
            String key = Integer.toString(item.getId());
            placeMarker(item, key, latLng);
        }
    }

    /**
     * Right after the clearing in updateCarsWithAssignedTaskMarkers the table is empty, so the
     * old-marker branch is taken only for an ID that appears twice in one list.
     */
    private void placeMarker(CarEntry car, String key, LatLng latLng) {
        if (hashCarsWithAssignedTask.containsKey(key)) {
            placeOldMarker(car, key, latLng);
        } else {
            placeNewMarker(car, key, latLng);
        }
    }

    private void placeOldMarker(CarEntry car, String key, LatLng latLng) {
        Marker marker = hashCarsWithAssignedTask.get(key);
        if (marker != null) {
            marker.setPosition(latLng);
            marker.setVisible(true);
            marker.setTag(car);
        }
    }

    /**
     * Picks the icon the same way as for stations, but prefers task_pin; with no icons at all,
     * next() throws NoSuchElementException. The title joins brand and model with no separator, and
     * the snippet formats fuel through %d.
     */
    private void placeNewMarker(CarEntry car, String key, LatLng latLng) {
        BitmapDescriptor bitmap;
        if (hashMapBitmap.containsKey("task_pin")) {
            bitmap = hashMapBitmap.get("task_pin");
        } else {
            // Fall back to any available icon
            Map.Entry<String, BitmapDescriptor> mapEntry = hashMapBitmap.entrySet().iterator().next();
            bitmap = mapEntry.getValue();
        }
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(car.getBrand()+car.getModel())
                .snippet(String.format("Топливо:%dл.", car.getFuel()))
                .icon(bitmap));
        if (marker != null) {
            marker.setTag(car);
            hashCarsWithAssignedTask.put(key, marker);
        }

    }

    /**
     * Task calls go through a new RestService built on BASE_URL rather than the shared
     * restService.
     */
    public void requestTasksForCar(int carId) {
        WeldebexApplication app = WeldebexApplication.getInstance();
        String userID = Integer.toString(ApplicationSettings.getAccountID(app));
        String key = ApplicationSettings.getAccountKey(app);
        Disposable disposable =
                new RestService(BASE_URL).getAvailableTasksForCar(userID, key, carId)
                        .subscribe(
                                result -> onAvailableTasksForCarOk(result),
                                error -> onAvailableTasksForCarFailed(error)
                        );
        disposables.add(disposable);
    }

    /**
     * The status code stays 0 unless the failure is a retrofit HttpException. For example, an HTTP
     * 404 gives 404, while a server error entry wrapped by onAvailableTasksForCarOk gives 0.
     */
    private void onAvailableTasksForCarFailed(Throwable error) {
        log.error("", error);
        int statusCode = 0;
        if (error instanceof HttpException) {
            HttpException ex = (HttpException) error;
            statusCode = ex.code();
        }
        // The lambda needs an effectively final value, hence the copy.
        int finalStatusCode = statusCode;
        ifViewAttached(view -> view.showAvailableTasksForCarError(finalStatusCode, error.getMessage()));
    }

    /**
     * A response carrying an error entry is treated as a failure with the server message, so the
     * view gets code 0 and that message.
     */
    private void onAvailableTasksForCarOk(TasksListEntry result) {
        log.debug("{}", result);
        if (result.getError() != null) {
            onAvailableTasksForCarFailed(new Exception(result.getError().getMsg()));
            return;
        }
        ifViewAttached(view -> view.showAvailableTasksForCar(result));
    }

    /**
     * Cancelling and accepting have the same shape: an error entry in the TaskStateEntry becomes a
     * toast with its message; otherwise the view learns the task ID to refresh.
     */
    public void cancelAcceptedTask(int taskId) {
        log.debug("cancelAcceptedTask");
        WeldebexApplication app = WeldebexApplication.getInstance();
        String userID = Integer.toString(ApplicationSettings.getAccountID(app));
        String key = ApplicationSettings.getAccountKey(app);
        Disposable disposable =
                new RestService(BASE_URL).cancelAcceptedTask(userID, key, taskId)
                        .subscribe(
                                result -> onCancelAcceptedTaskOk(result),
                                error -> onCancelAcceptedTaskFailed(error)
                        );
        disposables.add(disposable);
    }

    private void onCancelAcceptedTaskOk(TaskStateEntry result) {
        log.debug("onCancelAvailableTaskOk {}", result);
        if (result.getError() != null) {
            onCancelAcceptedTaskFailed(new Exception(result.getError().getMsg()));
        } else {
            // The task ID comes from the response, not from the argument passed to
            // cancelAcceptedTask.
            int taskId = result.getTaskId();
            ifViewAttached(view -> view.onTaskChanged(taskId));
        }
    }

    /**
     * Network failures and server error entries both end up as a toast of the message; the
     * throwable itself is not logged here.
     */
    private void onCancelAcceptedTaskFailed(Throwable error) {
        log.debug("onCanceAvailableTaskFailed");
        ifViewAttached(view -> view.onErrorToast(error.getMessage()));
    }


    public void acceptAvailableTask(int taskId) {
        log.debug("acceptAvailableTask");
        WeldebexApplication app = WeldebexApplication.getInstance();
        String userID = Integer.toString(ApplicationSettings.getAccountID(app));
        String key = ApplicationSettings.getAccountKey(app);
        Disposable disposable =
                new RestService(BASE_URL).acceptAvailableTask(userID, key, taskId)
                        .subscribe(
                                result -> onAcceptAvailableTaskOk(result),
                                error -> onAcceptAvailableTaskFailed(error)
                        );
        disposables.add(disposable);
    }

    /**
     * Same result as onCancelAcceptedTaskFailed, but the throwable is also logged.
     */
    private void onAcceptAvailableTaskFailed(Throwable error) {
        log.debug("onAcceptAvailableTaskFailed ", error);
        ifViewAttached(view -> view.onErrorToast(error.getMessage()));
    }

    private void onAcceptAvailableTaskOk(TaskStateEntry result) {
        log.debug("onAcceptAvailableTaskOk {}", result);
        if (result.getError() != null) {
            onAcceptAvailableTaskFailed(new Exception(result.getError().getMsg()));
        } else {
            // As with cancelling, the ID reported to the view is the one the server returned.
            int taskId = result.getTaskId();
            ifViewAttached(view -> view.onTaskChanged(taskId));
        }
    }
}
