/*
 * Drives a map screen of rental cars for a Mosby MVP view: a repository listener turns each car
 * list into Google Maps markers, shows or hides them by a bitmask filter and asks the view to
 * refresh. setMap must be called with the map and an icon map before markers can be drawn, and the
 * map's load callback sets the flag that gates animated refreshes and nearest-car zooming. The
 * other public methods start RxJava REST calls for car info, geo zones, ratings and car tasks,
 * keep their disposables in one CompositeDisposable and pass results or error codes to the view
 * while it is attached.
 */
package club.weldebex.presentation.presenters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.entity.CarEntry;
import club.weldebex.entity.CarListEntity;
import club.weldebex.presentation.ui.mvpview.CarListMvpView;
import club.weldebex.repositories.CarListRepository;
import club.weldebex.rest.RestService;
import club.weldebex.rest.entity.CarInfoEntry;
import club.weldebex.rest.entity.GeoEntry;
import club.weldebex.rest.entity.support.TaskStateEntry;
import club.weldebex.rest.entity.support.TasksListEntry;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.utils.FileUtils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.HttpException;

public class CarListPresenter extends MvpBasePresenter<CarListMvpView> {

    private final static Logger log = LoggerFactory.getLogger(CarListPresenter.class);
    private static final boolean SERVICE_BUILD = false;
    /**
     * Set from the map's load callback and read by isMapLoaded and zoomToNearestCar, so it is
     * volatile.
     */
    private volatile boolean mapLoaded = false;
    /**
     * Padding in pixels around the bounds given to CameraUpdateFactory.newLatLngBounds.
     */
    private static final int CAMERA_ZOOM_BOUNDS_PADDING = 100;
    /**
     * Created on the first updateUserMarker call that finds a "userPos" icon, and then only moved.
     */
    private Marker userMarker;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Marker> hashMapMarker = new HashMap<>(300);
    /**
     * Icons keyed by model name, plus the "userPos" icon for the user marker. It stays null until
     * setMap, and updateMarkers draws nothing while it is null.
     */
    private Map<String, BitmapDescriptor> hashMapBitmap;
    private GoogleMap googleMap;
    /**
     * Bitmask read by the listener's filter. Zero shows every car.
     */
    private int carFilter;
    private RestService restService;
    private CompositeDisposable disposables = new CompositeDisposable();
    private Gson gson = new Gson();
    private GeoEntry geoEntryCache;
    private static final String BASE_URL = "https://carsharing.example:443/";


    /**
     * The repository reports through this listener. Marker changes happen only when a view is
     * attached, because updateMarkers is called inside ifViewAttached.
     */
    private CarListRepository carListRepository = new CarListRepository(new CarListRepository.Listener() {
        @Override
        public void onComplete(CarListEntity carListEntity, boolean full) {
            log.debug("onComplete");
            log.debug(" carListEntity={}", carListEntity);
            ifViewAttached(view -> {
                updateMarkers(carListEntity);
                // The view animates its refresh only for a full list on a map that has finished
                // loading.
                boolean animated = full && isMapLoaded();
                view.refreshMap(animated);
            });
        }

        @Override
        public void onFailed() {
            log.debug("onFailed");
            ifViewAttached(CarListMvpView::refreshFailed);
        }

        @Override
        public void onCompleteCarKey(String key) {
            log.debug("onFailed");
            ifViewAttached(view -> view.saveCarKey(key));
        }

        // Decides marker visibility for one car. Example: with carFilter 5 (Solaris and Moscow
        // area), "Solaris" gives false on both sides of the OR and is hidden, while "Solaris new"
        // passes on !isOutAreaFilter() && isSolarisCarFilter() and is shown. With carFilter 8
        // (outside area, no car bit), "Solaris" is shown through the second clause and "Solaris
        // new" is hidden.
        boolean filter(CarEntry carEntry) {
            log.info("model: {}, CarId:{}  Id: {}", carEntry.getModel(), carEntry.getCarId(), carEntry.getId());
            if (carFilter == 0)
                return true;
            switch (carEntry.getModel()) {
                case "Solaris":
                    return !isMosAreaFilter() && isSolarisCarFilter() ||
                            isOutAreaFilter() && (!isAnyCarFilter() || isSolarisCarFilter());
                case "Solaris new":
                    return !isOutAreaFilter() && isSolarisCarFilter() ||
                            isMosAreaFilter() && (!isAnyCarFilter() || isSolarisCarFilter());
                case "R2":
                    return !isOutAreaFilter() && isR2CarFilter() ||
                            isMosAreaFilter() && (!isAnyCarFilter() || isR2CarFilter());
                case "R2 old":
                    return !isMosAreaFilter() && isR2CarFilter() ||
                            isOutAreaFilter() && (!isAnyCarFilter() || isR2CarFilter());
                case "Granta":
                    return !isMosAreaFilter() && isGrantaCarFilter() ||
                            isOutAreaFilter() && (!isAnyCarFilter() || isGrantaCarFilter());
                case "Granta new":
                    return !isOutAreaFilter() && isGrantaCarFilter() ||
                            isMosAreaFilter() && (!isAnyCarFilter() || isGrantaCarFilter());
                // Zero has already returned true above, so any model not listed here is hidden
                // whenever a filter bit is set.
                default:
                    log.debug("model  not found: {}, CarId:{}  Id: {}", carEntry.getModel(), carEntry.getCarId(), carEntry.getId());
                    return (carFilter == 0);
            }
        }

        // Filter bits: 1 Solaris, 2 R2, 0x10 Granta, 4 Moscow area, 8 outside area
        private boolean isMosAreaFilter() {
            return (carFilter & 4) != 0;
        }

        private boolean isOutAreaFilter() {
            return (carFilter & 8) != 0;
        }


        private boolean isR2CarFilter() {
            return (carFilter & 2) != 0;
        }

        private boolean isGrantaCarFilter() {
            return (carFilter & 0x10) != 0;
        }


        private boolean isAnyAreaFilter() {
            return (carFilter & 0xc) != 0;
        }

        private boolean isAnyCarFilter() {
            return (carFilter & 0x13) != 0;
        }

        private boolean isSolarisCarFilter() {
            return (carFilter & 1) != 0;
        }

        // Places or reuses a marker for each listed car, applies the filter, then hides the
        // markers of cars absent from this list. setMap must have run first, since both googleMap
        // and the icons come from it.
        private void updateMarkers(CarListEntity carListEntity) {
            log.debug("updateMarkers");
            if (hashMapBitmap == null) {
                log.error("hashMapBitmap==null");
                return;
            }
            Marker marker;
            BitmapDescriptor markerIcon;
            Set<Integer> listedCarIds = new HashSet<>();
            List<CarEntry> carList = carListEntity.getCars();
            if (carList != null) {
                for (CarEntry carEntry : carList) {
                    int nId = carEntry.getCarId();
                    final LatLng carPoint = new LatLng(carEntry.getPointEntity().getLat(), carEntry.getPointEntity().getLng());
                    // Known car: move the marker, refresh its tag and make it visible before
                    // filtering, so a car hidden by an earlier filter can show again.
                    if (hashMapMarker.containsKey(nId)) {
                        marker = hashMapMarker.get(nId);
                        if (marker != null) {
                            marker.setPosition(carPoint);
                            marker.setTag(carEntry);
                            marker.setVisible(true);
                        } else {
                            log.error("marker is NULL");
                        }
                    } else {
                        if (carEntry.getModel().contains("scooter"))
                            log.debug("scooter");

                        // Models without their own icon take the first entry that the icon map's
                        // iterator yields, so the map needs at least one entry or next() throws.
                        if (hashMapBitmap.containsKey(carEntry.getModel()))
                            markerIcon = hashMapBitmap.get(carEntry.getModel());
                        else
                            markerIcon = hashMapBitmap.entrySet().iterator().next().getValue();
                        marker = googleMap.addMarker(new MarkerOptions().position(carPoint).icon(markerIcon));
                        // The CarEntry tag is what the marker click listener and getNearestCar
                        // read back.
                        marker.setTag(carEntry);
                        hashMapMarker.put(nId, marker);
                    }
                    listedCarIds.add(nId);

                    // A marker left null by a null map entry is skipped here.
                    if(!filter(carEntry) && marker != null) {
                        marker  .setVisible(false);
                    }

                }
            }
            // Copying the key set before removeAll leaves hashMapMarker itself unchanged.
            Set<Integer> unlistedCarIds = new HashSet<>(hashMapMarker.keySet());
            unlistedCarIds.removeAll(listedCarIds);
            for (Integer nId : unlistedCarIds) {
                marker = hashMapMarker.get(nId);
                if (marker != null)
                    marker.setVisible(false);
            }
        }
    });


    /**
     * Stores the new bits and asks the repository for a fast refresh. The bits take effect the
     * next time updateMarkers runs through onComplete.
     */
    public void setCarFilter(int carFilter) {
        log.debug("setCarFilter:{}", carFilter);
        this.carFilter = carFilter;
        carListRepository.fastRefresh();
    }

    public CarListPresenter(int carFilter) {
        this.carFilter = carFilter;
        // This client is built with the no-argument constructor and serves getCarInfo, getGeo and
        // setRankCar. The task methods build their own client with BASE_URL.
        this.restService = new RestService();
    }

    /**
     * Clears the load callback first so the map cannot call onMapLoaded on a destroyed presenter.
     * Disposing the composite cancels pending requests, and anything added to it afterwards is
     * disposed at once.
     */
    @Override
    public void destroy() {
        if (googleMap != null)
            googleMap.setOnMapLoadedCallback(null);
        super.destroy();
        disposables.dispose();

    }

    /**
     * Must be called before updateMarkers or updateUserMarker can draw anything. The icon map is
     * kept by reference and not copied here.
     */
    public void setMap(GoogleMap googleMap, Map<String, BitmapDescriptor> hashMapBitmap) {
        log.debug("setMap");
        this.googleMap = googleMap;
        this.hashMapBitmap = hashMapBitmap;
        googleMap.getUiSettings().setMapToolbarEnabled(false);


        this.googleMap.setOnMapLoadedCallback(() -> onMapLoaded());

        // Markers whose tag is not a CarEntry, such as the user marker tagged "userPos", are
        // ignored.
        this.googleMap.setOnMarkerClickListener(marker -> {
            if (marker.getTag() instanceof CarEntry) {
                CarEntry carEntry = (CarEntry) marker.getTag();
                ifViewAttached(view -> {
                    view.onCarMarkerSelected(carEntry.getCarId());
                });
            }
            // Returning false keeps the map's default click handling, which moves the camera to
            // the marker and opens its info window, on top of telling the view.
            return false;
        });
    }

    /**
     * Called by the map once its tiles are rendered. From then on zoomToNearestCar works and full
     * refreshes are animated.
     */
    private void onMapLoaded() {
        log.debug("onMapLoaded <<======== OK =====>>");
        mapLoaded = true;
        ifViewAttached(CarListMvpView::onMapLoaded);
    }

    public boolean isMapLoaded() {
        return mapLoaded;
    }

    public void zoomIn() {
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.zoomIn());
        }
    }

    public void zoomOut() {
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.zoomOut());
        }
    }

    /**
     * Results come back through the repository listener's onComplete or onFailed.
     */
    public void requestList(String accountID, String accountKey) {
        log.debug("requestList");
        carListRepository.requestCarList(accountID, accountKey);
    }

    /**
     * The key comes back through onCompleteCarKey, which passes it to the view's saveCarKey.
     */
    public void requestCarKey(String accountID, String accountKey) {
        log.debug("requestList");
        carListRepository.requestCarKey(accountID, accountKey);
    }

    /**
     * A non-null icon map implies setMap has run, so googleMap is set when the marker is added.
     * Without a "userPos" icon no marker is made, and each later call tries again.
     */
    public void updateUserMarker(LatLng userPos) {
        if (userMarker == null) {
            if (hashMapBitmap != null) {
                BitmapDescriptor markIcon = hashMapBitmap.get("userPos");
                if (markIcon != null) {
                    userMarker = googleMap.addMarker(new MarkerOptions().position(userPos).anchor(0.5f, 0.5f).icon(markIcon));
                    userMarker.setTag("userPos");
                }
            }
        } else {
            userMarker.setPosition(userPos);
        }
    }

    /**
     * Wraps a LatLng in a Location so that Location.distanceTo can measure it.
     */
    private static Location makeLocation(LatLng latLng) {
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    private static LatLng makeLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }


    /**
     * Returns null when no marker is visible, which sends zoomToNearestCar to its fallback.
     */
    private Location getNearestCarLocation(Location location) {
        CarEntry carEntry = getNearestCar(location);
        if (carEntry != null)
            return makeLocation(new LatLng(carEntry.getPointEntity().getLat(), carEntry.getPointEntity().getLng()));
        else {
            log.debug("carEntry=null");
            return null;
        }
    }

    /**
     * Linear scan over the cached markers by straight-line distance in metres. Hidden markers,
     * whether filtered out or unlisted, are skipped. On equal distances the car met first in the
     * hash map's order wins.
     */
    private CarEntry getNearestCar(Location location) {
        log.debug("getNearestCar= userLoc=" + location + " hashMapMarker.size="+ hashMapMarker.size());
        double nearestDistance = Double.MAX_VALUE;
        CarEntry nearestCar = null;
        for (Integer id : hashMapMarker.keySet()) {
            Marker marker = hashMapMarker.get(id);
            if(marker != null && marker.isVisible()) {
                Location carLocation = makeLocation(marker.getPosition());
                if (location.distanceTo(carLocation) < nearestDistance) {
                    nearestDistance = location.distanceTo(carLocation);
                    nearestCar = (CarEntry) marker.getTag();
                }
            }
        }
        return nearestCar;
    }

    /**
     * Before the map has loaded this returns false and leaves the camera alone, as newLatLngBounds
     * with a padding needs a laid-out map. The result is true only when a car was found and framed
     * together with the user.
     */
    public boolean zoomToNearestCar(Location userPos) {
        Location nearestCarLocation;
        log.debug("zoomToNearestCar mapLoaded={}", mapLoaded);
        if (!mapLoaded) return false;

        nearestCarLocation = getNearestCarLocation(userPos);
        log.debug("zoomToNearestCar userLoc = {} carLoc  ={}", userPos, nearestCarLocation);
        if (nearestCarLocation != null) {
            LatLngBounds bounds = calculateBounds(userPos, nearestCarLocation);
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, CAMERA_ZOOM_BOUNDS_PADDING);
            googleMap.animateCamera(update, 1200, null);
            return true;
        } else {
            log.debug("carLoc=null ");

            // Fallback box of 0.1 degrees on each side of the user. Example: a user at 55.75,
            // 37.62 gets bounds from 55.65, 37.52 to 55.85, 37.72, animated over 1200 ms.
            Location bottomLeft =  new Location("");
            bottomLeft.setLatitude(userPos.getLatitude() - 0.1);
            bottomLeft.setLongitude(userPos.getLongitude() - 0.1);
            Location topRight =  new Location("");
            topRight.setLatitude(userPos.getLatitude() + 0.1);
            topRight.setLongitude(userPos.getLongitude() + 0.1);

            LatLngBounds bounds = calculateBounds(bottomLeft, topRight);
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, CAMERA_ZOOM_BOUNDS_PADDING);
            googleMap.animateCamera(update, 1200, null);
            return false;
        }
    }

    /**
     * The builder grows to the smallest box holding both points, so the argument order does not
     * matter.
     */
    private LatLngBounds calculateBounds(Location userLoc, Location carLoc) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(makeLatLng(userLoc)).include(makeLatLng(carLoc));
        return builder.build();
    }

    /**
     * Account id and key come from ApplicationSettings at call time, so they reflect the login in
     * effect then.
     */
    public void getCarInfo(String carId) {

        WeldebexApplication application = WeldebexApplication.getInstance();
        String accountId = Integer.toString(ApplicationSettings.getAccountID(application));
        String accountKey = ApplicationSettings.getAccountKey(application);


        Disposable disposable = restService.getCarInfo(accountId, accountKey, carId)
                .subscribe(
                        carInfoEntry -> onSuccessCarInfo(carInfoEntry),
                        throwable -> onErrorCarInfo(throwable));

        disposables.add(disposable);
    }

    /**
     * A server error arrives as a string inside the response and is parsed as an int error code
     * for the view.
     */
    private void onSuccessCarInfo(CarInfoEntry carInfoEntry) {
        if (!carInfoEntry.hasError())
            ifViewAttached(view -> view.showCarInfo(carInfoEntry));
        else {
            int error_code = Integer.parseInt(carInfoEntry.getError());
            ifViewAttached(view -> view.showCarInfoError(error_code));
        }
    }


    /**
     * Only HTTP failures reach the view, carrying their status code. Other throwables are only
     * logged.
     */
    private void onErrorCarInfo(Throwable throwable) {
        log.error("", throwable);
        int error_code = 0;
        if (throwable instanceof HttpException) {
            error_code = ((HttpException) throwable).code();
            int finalError_code = error_code;
            ifViewAttached(view -> view.showCarInfoError(finalError_code));
        }
    }

    /**
     * With SERVICE_BUILD false, the source depends on whether both an account id and an account
     * key are saved. Logged-in users get zones from the server, and others get the bundled
     * geozone.json asset. Either path ends in onSuccessGeo or onErrorGeo.
     */
    public void getGeo() {
        final Context context = WeldebexApplication.getInstance();
        boolean login = (ApplicationSettings.hasAccountID(context) && ApplicationSettings.hasAccountKey(context));
        if (SERVICE_BUILD || login) {
            Disposable disposable = restService.getGeo()
                    .subscribe(
                            geoEntry -> onSuccessGeo(geoEntry),
                            throwable -> onErrorGeo(throwable));
            disposables.add(disposable);
        } else {
            final String fileName = "geozone.json";
            // The asset read and the Gson parse run on an io thread. Only the result is moved to the
            // main thread.
            Disposable disposable = Single.just(fileName)
                    .map(fileNameStr -> FileUtils.loadFromAsset(context, fileNameStr))
                    .map(string -> gson.fromJson(string, GeoEntry.class))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            geoEntry -> onSuccessGeo(geoEntry),
                            throwable -> onErrorGeo(throwable));
            disposables.add(disposable);
        }
    }


    private void onSuccessGeo(GeoEntry geoEntry) {
        // geoEntryCache keeps only the first result received, but the view is given every result.
        if (geoEntryCache == null)
            geoEntryCache = geoEntry;
        ifViewAttached(view -> view.onSuccessGeo(geoEntry));

    }

    /**
     * Failures are logged only, so the view keeps whatever zones it had.
     */
    private void onErrorGeo(Throwable throwable) {
        log.debug("onErrorGeo ", throwable);
    }

    public void setRankCar(int rentID, int intRank, int extRank) {

        WeldebexApplication application = WeldebexApplication.getInstance();
        String accountId = Integer.toString(ApplicationSettings.getAccountID(application));
        String accountKey = ApplicationSettings.getAccountKey(application);

        // The rent id and the two ranks are sent as strings. Success is only logged.
        Disposable disposable = restService.setRankCar(accountId, accountKey, String.valueOf(rentID),
                String.valueOf(intRank), String.valueOf(extRank))
                .subscribe(
                        () -> onSuccessRank(),
                        throwable -> onErrorRank(throwable));
        disposables.add(disposable);
    }

    private void onSuccessRank() {
        log.debug("onSuccessRank");
    }

    private void onErrorRank(Throwable throwable) {
        log.debug("onErrorRank ", throwable);
    }


    /**
     * Uses a separate client built with BASE_URL. The result goes to onAvailableTasksForCarOk, or
     * to the failure handler on a transport error.
     */
    public void requestTasksForCar(int carId) {

        WeldebexApplication application = WeldebexApplication.getInstance();
        String accountId = Integer.toString(ApplicationSettings.getAccountID(application));
        String accountKey = ApplicationSettings.getAccountKey(application);

        RestService restService = new RestService(BASE_URL);

        Disposable disposable = restService.getAvailableTasksForCar(accountId, accountKey, carId)
                .subscribe(
                        taskList -> onAvailableTasksForCarOk(taskList),
                        throwable -> onAvailableTasksForCarFailed(throwable)
                );
        disposables.add(disposable);
    }

    /**
     * Logs only and never tells the view. Errors wrapped from a response body are not
     * HttpException, so their code stays 0.
     */
    private void onAvailableTasksForCarFailed(Throwable throwable) {
        int errorCode = 0;
        if (throwable instanceof HttpException) {
            errorCode = ((HttpException) throwable).code();
        }
        log.error("code: {}", errorCode, throwable);
    }

    /**
     * A response that carries an error object is treated as a failure, with the server message
     * wrapped in an Exception.
     */
    private void onAvailableTasksForCarOk(TasksListEntry tasksListEntry) {
        log.debug("{}", tasksListEntry);
        if (tasksListEntry.getError() != null) {
            onAvailableTasksForCarFailed(new Exception(tasksListEntry.getError().getMsg()));
        } else {
            ifViewAttached(view -> view.showAvailableTasksForCar(tasksListEntry));
        }
    }


    /**
     * Same flow as cancelAcceptedTask and finishAcceptedTask: read credentials, call the BASE_URL
     * client, then route to an Ok handler that checks the response's error field.
     */
    public void acceptAvailableTask(int taskId) {
        log.debug("acceptAvailableTask");
        WeldebexApplication application = WeldebexApplication.getInstance();
        String accountId = Integer.toString(ApplicationSettings.getAccountID(application));
        String accountKey = ApplicationSettings.getAccountKey(application);
        RestService restService = new RestService(BASE_URL);
        Disposable disposable = restService.acceptAvailableTask(accountId, accountKey, taskId)
                .subscribe(
                        taskState -> onAcceptAvailableTaskOk(taskState),
                        throwable -> onAcceptAvailableTaskFailed(throwable)
                );
        disposables.add(disposable);
    }

    /**
     * Transport errors and wrapped server errors both reach the view as a toast of the exception
     * message.
     */
    private void onAcceptAvailableTaskFailed(Throwable throwable) {
        log.debug("onAcceptAvailableTaskFailed ", throwable);
        ifViewAttached(view -> view.onErrorToast(throwable.getMessage()));
    }

    /**
     * On success the view gets the task id from the response, not the id that was passed to
     * acceptAvailableTask.
     */
    private void onAcceptAvailableTaskOk(TaskStateEntry taskState) {
        log.debug("onAcceptAvailableTaskOk {}", taskState);
        if (taskState.getError() != null) {
            onAcceptAvailableTaskFailed(new Exception(taskState.getError().getMsg()));
        } else {
            int taskId = taskState.getTaskId();
            ifViewAttached(view -> view.onTaskChanged(taskId));
        }
    }

    /**
     * The response goes through onCancelAvailableTaskOk, which reports a server error or the
     * changed task id.
     */
    public void cancelAcceptedTask(int taskId) {
        log.debug("cancelAcceptedTask");
        WeldebexApplication application = WeldebexApplication.getInstance();
        String accountId = Integer.toString(ApplicationSettings.getAccountID(application));
        String accountKey = ApplicationSettings.getAccountKey(application);
        RestService restService = new RestService(BASE_URL);
        Disposable disposable = restService.cancelAcceptedTask(accountId, accountKey, taskId)
                .subscribe(
                        taskState -> onCancelAvailableTaskOk(taskState),
                        throwable -> onCancelAvailableTaskFailed(throwable)
                );
        disposables.add(disposable);
    }

    /**
     * Mirrors onAcceptAvailableTaskOk: an error object becomes a toast, otherwise the view gets
     * the task id from the response.
     */
    private void onCancelAvailableTaskOk(TaskStateEntry taskState) {
        log.debug("onCancelAvailableTaskOk {}", taskState);
        if (taskState.getError() != null) {
            onCancelAvailableTaskFailed(new Exception(taskState.getError().getMsg()));
        } else {
            int taskId = taskState.getTaskId();
            ifViewAttached(view -> view.onTaskChanged(taskId));
        }
    }

    /**
     * The view gets the message of a transport error or of the wrapped server error.
     */
    private void onCancelAvailableTaskFailed(Throwable throwable) {
        log.debug("onCanceAvailableTaskFailed");
        ifViewAttached(view -> view.onErrorToast(throwable.getMessage()));
    }


    /**
     * The response goes through onFinishAcceptedTaskOk. Errors, including ones in the response
     * body, end as a toast on the view.
     */
    public void finishAcceptedTask(int taskId) {
        log.debug("finishAcceptedTask");
        WeldebexApplication application = WeldebexApplication.getInstance();
        String accountId = Integer.toString(ApplicationSettings.getAccountID(application));
        String accountKey = ApplicationSettings.getAccountKey(application);
        RestService restService = new RestService(BASE_URL);
        Disposable disposable = restService.finishAcceptedTask(accountId, accountKey, taskId)
                .subscribe(
                        taskState -> onFinishAcceptedTaskOk(taskState),
                        throwable -> onFinishAcceptedTaskFailed(throwable)
                );
        disposables.add(disposable);
    }

    /**
     * No logging here: the throwable's message is shown to the view only.
     */
    private void onFinishAcceptedTaskFailed(Throwable throwable) {
        ifViewAttached(view -> view.onErrorToast(throwable.getMessage()));
    }

    /**
     * A non-null error object is rethrown as an Exception carrying the server's message. Otherwise
     * the view is told which task id changed.
     */
    private void onFinishAcceptedTaskOk(TaskStateEntry taskState) {
        log.debug("finishAcceptedTask");
        if (taskState.getError() != null) {
            onFinishAcceptedTaskFailed(new Exception(taskState.getError().getMsg()));
        } else {
            int taskId = taskState.getTaskId();
            ifViewAttached(view -> view.onTaskChanged(taskId));
        }
    }
}
