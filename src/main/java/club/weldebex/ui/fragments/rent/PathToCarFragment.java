/*
 * Shows a Google map around one car's position in one of three modes picked from the construction
 * arguments: a route from the user's live location to the car, fuel stations near the car, or cars
 * with assigned tasks. onCreate reads the arguments and builds the action bar and, for the routed
 * mode only, the route manager. onActivityCreated builds the user marker, camera and location
 * helpers. The map arrives later in onMapReady, which wires the marker listeners, adds the car
 * pin, hands the map and scaled pin icons to the presenter and starts its requests. Location fixes
 * and presenter results then return through the listener and PathToCarMvpView callbacks, which
 * move the camera or open navigation, fuel and task dialogs.
 */
package club.weldebex.ui.fragments.rent;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import club.weldebex.R;
import club.weldebex.application.WeldebexApplication;
import club.weldebex.entity.CarEntry;
import club.weldebex.entity.CarListEntity;
import club.weldebex.map.MapWindowsAdapter;
import club.weldebex.map.ParkingGeoUtils;
import club.weldebex.map.route.IRouteManager;
import club.weldebex.map.route.impl.RouteManager;
import club.weldebex.map.user.IUserMovementsHandler;
import club.weldebex.map.user.data.UserPosition;
import club.weldebex.map.user.impl.FusedMovementsHandler;
import club.weldebex.presentation.presenters.PathToCarPresenter;
import club.weldebex.presentation.ui.mvpview.PathToCarMvpView;
import club.weldebex.rest.entity.GeoEntry;
import club.weldebex.rest.entity.station.LocationEntity;
import club.weldebex.rest.entity.station.StationEntity;
import club.weldebex.rest.entity.station.StationInfoEntity;
import club.weldebex.rest.entity.support.TaskEntry;
import club.weldebex.rest.entity.support.TasksListEntry;
import club.weldebex.ui.FuelDialog;
import club.weldebex.ui.PinColor;
import club.weldebex.ui.TaskDialog;
import club.weldebex.ui.utils.IMapCameraHandler;
import club.weldebex.ui.utils.IMapControlView;
import club.weldebex.ui.utils.IUserMarkerHandler;
import club.weldebex.ui.utils.NavigatorMenuPopup;
import club.weldebex.ui.utils.impl.MapCameraHandler;
import club.weldebex.ui.utils.impl.MapControlView;
import club.weldebex.ui.utils.impl.UserMarkerHandler;
import club.weldebex.utils.NavigationUtils;
import club.weldebex.utils.NetUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.hannesdorfmann.mosby3.mvp.MvpFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the presenter's view, the map-ready callback, the map control listener and the location
 * listener, so the map, presenter, controls and location helper all report back into this one
 * object.
 */
public class PathToCarFragment extends MvpFragment<PathToCarMvpView, PathToCarPresenter>
        implements PathToCarMvpView, OnMapReadyCallback, IMapControlView.InteractionListener
        , IUserMovementsHandler.UserMovementsHandlerListener {

    private static final Logger log = LoggerFactory.getLogger(PathToCarFragment.class);

    private static final String ARGUMENT_CAR_POSITION = "ARGUMENT_CAR_POSITION";

    /**
     * Despite its name, this key holds the whole PinColor value, not a flag.
     */
    private static final String ARGUMENT_CAR_ORANGE = "ARGUMENT_CAR_ORANGE";
    private static final String ARGUMENT_CAR_ID = "ARGUMENT_CAR_ID";

    private static final String ARGUMENT_SHOW_GAS = "ARGUMENT_SHOW_GAS";

    /**
     * Action bar titles chosen in createActionBar by mode; the leading spaces are part of the text
     * put in the title view.
     */
    private static final String FRAGMENT_TITLE = "        \u041f\u043e\u0438\u0441\u043a \u043c\u0430\u0448\u0438\u043d\u044b";
    private static final String FRAGMENT_TITLE_GAS = "        \u0421\u043f\u0438\u0441\u043e\u043a \u0410\u0417\u0421";
    private static final String FRAGMENT_TITLE_TASKS = "   \u041d\u0430\u0437\u043d\u0430\u0447\u0435\u043d\u043d\u044b\u0435 \u0437\u0430\u0434\u0430\u0447\u0438";

    /**
     * A Location needs a provider name; the Location objects built here only carry coordinates for
     * zoomToPair.
     */
    private static final String dummyProvider = "dummyprovider";

    private LatLng carPosition;
    private FusedMovementsHandler userMovementsHandler;
    private IUserMarkerHandler userMarkerHandler;
    private IMapCameraHandler mapCameraHandler;
    private SupportMapFragment mapView;

    /**
     * Pixel size the task pin bitmap is scaled to in onMapReady; the station pin uses the square
     * BOUNDS_PIN size instead.
     */
    private static final int TASKS_PIN_W = 60;
    private static final int TASKS_PIN_H = 80;

    private static final int BOUNDS_PIN = 66;
    /**
     * Filled in onMapReady under the keys "gas_pin" and "task_pin" and handed to the presenter
     * with the map, so its markers share these scaled icons.
     */
    private Map<String, BitmapDescriptor> hashMapBitmap = new HashMap<String, BitmapDescriptor>();

    private boolean showGas;

    public PathToCarFragment() {}

    /**
     * Stays 0 unless set by the car id factory; a positive value selects the tasks mode.
     */
    private int currentMaintainedCarID;

    /**
     * Hidden in onViewCreated, but still passed to NavigatorMenuPopup as its anchor view.
     */
    private ImageView filterOnOff;
    /**
     * Built only when isRoutedMap holds in onCreate with an activity attached; otherwise it stays
     * null, so every use sits behind an isRoutedMap check.
     */
    private IRouteManager routeManager;

    /**
     * Routed mode is neither stations nor tasks: showGas false with id 0 gives true; id 5, or
     * showGas true, gives false.
     */
    private boolean isRoutedMap() {
        return !showGas && (currentMaintainedCarID <= 0);
    }

    private ParkingGeoUtils parkingGeoUtils;

    private PinColor pinColor;

    /**
     * Makes the camera jump to the car on the first location fix only, so later fixes do not undo
     * the user's panning.
     */
    private boolean startFragmentCameraZoomed;

    @Override
    public PathToCarPresenter createPresenter() {
        return new PathToCarPresenter();
    }

    /**
     * Use this factory method to create a new instance of fragment using the provided parameters
     */
    public static PathToCarFragment newInstance(LatLng pCarPosition, PinColor pinColor, boolean aShowGas) {
        PathToCarFragment fragment = new PathToCarFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGUMENT_CAR_POSITION, pCarPosition);
        args.putSerializable(ARGUMENT_CAR_ORANGE, pinColor);
        args.putBoolean(ARGUMENT_SHOW_GAS, aShowGas);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of fragment using the provided parameters
     */
    public static PathToCarFragment newInstance(LatLng pCarPosition, int carId) {
        PathToCarFragment fragment = new PathToCarFragment();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_CAR_ID, carId);
        args.putParcelable(ARGUMENT_CAR_POSITION, pCarPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug("onCreate");
        if (getArguments() != null) {
            Bundle args = getArguments();
            // Missing keys fall back to 0 and false, which is what the factory that omits them
            // relies on.
            currentMaintainedCarID = args.getInt(ARGUMENT_CAR_ID, 0);
            carPosition = args.getParcelable(ARGUMENT_CAR_POSITION);
            pinColor = (PinColor) args.getSerializable(ARGUMENT_CAR_ORANGE);
            showGas = args.getBoolean(ARGUMENT_SHOW_GAS, false);
        }
        // pinColor is null when the fragment was built by the car id factory or without arguments.
        if (pinColor == null) {
            pinColor = PinColor.GREEN_CAR;
        }
        // The action bar and route manager both need the activity; if none is attached here,
        // neither is made.
        AppCompatActivity pCompatActivity = (AppCompatActivity) getActivity();
        if (pCompatActivity != null) {
            createActionBar(pCompatActivity);
            if (isRoutedMap()) {
                routeManager = new RouteManager(getActivity());
            }
        }
        startFragmentCameraZoomed = false;
    }

    private void createActionBar(AppCompatActivity pCompatActivity) {
        ActionBar actionBar = pCompatActivity.getSupportActionBar();
        // With no action bar installed, the layout's toolbar is tried; if neither exists, the
        // title and back button are skipped and only a log line is written.
        if (null == actionBar) {
            Toolbar myToolbar = pCompatActivity.findViewById(R.id.toolbar);
            if (null != myToolbar) {
                pCompatActivity.setSupportActionBar(myToolbar);
                actionBar = pCompatActivity.getSupportActionBar();
            }
        }
        if (null != actionBar) {
            actionBar.setCustomView(R.layout.action_bar_custom);
            TextView txtTitle = actionBar.getCustomView().findViewById(R.id.txt_title);
            // A positive car id always wins and shows the tasks title; otherwise showGas picks the
            // stations or car title.
            if (currentMaintainedCarID > 0) {
                txtTitle.setText(FRAGMENT_TITLE_TASKS);
            } else {
                txtTitle.setText(showGas ? FRAGMENT_TITLE_GAS : FRAGMENT_TITLE);
            }
            ImageView btnBack = actionBar.getCustomView().findViewById(R.id.btn_back);
            btnBack.setOnClickListener(view -> goBack());
            actionBar.setDisplayShowCustomEnabled(true);
        } else {
            log.debug("ERROR actionBar==null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.debug("onCreateView");
        return inflater.inflate(R.layout.fragment_path_to_car, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        log.debug("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // The map is a child fragment from the layout; getMapAsync below delivers onMapReady
        // later, not during this call.
        mapView = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.path_to_car_fragment_map);
        // A failure to initialise Maps is only logged, so the rest of view setup still runs.
        try {
            Context context = getContext();
            if (context != null) {
                MapsInitializer.initialize(context);
            }
        } catch (Exception e) {
            log.error("", e);
        }
        mapView.getMapAsync(this);
        // Control interactions are reported to this fragment's InteractionListener methods below.
        new MapControlView(view, getActivity()).setInteractionListener(this);
        filterOnOff = view.findViewById(R.id.imageCarFilter);
        filterOnOff.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        log.debug("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        Context context = getContext();
        if (context != null) {
            userMarkerHandler = new UserMarkerHandler(context);
            mapCameraHandler = new MapCameraHandler();
            userMovementsHandler = new FusedMovementsHandler(context);
            userMovementsHandler.setUserMovementsHandlerListener(this);
            // Permission-gated start of the location helper; results of the system prompt come
            // back through onRequestPermissionsResult, which forwards them to the same dispatcher.
            PathToCarFragmentPermissionsDispatcher.initMovementsHandlerWithPermissionCheck(this);
        }
    }

    @Override
    public void onStart() {
        log.debug("onStart");
        super.onStart();
        // The location helper is created in onActivityCreated, which runs before onStart, when a
        // context was available there.
        userMovementsHandler.onStart();
    }

    @Override
    public void onStop() {
        log.debug("onStop");
        super.onStop();
        userMovementsHandler.onStop();
    }

    private void goBack() {
        log.debug("goBack");
        Handler handler = new Handler();
        Activity pActivity = getActivity();
        if (pActivity != null) {
            // Back navigation runs 100 ms later on the handler of the calling thread, and is
            // skipped if the fragment is already detached.
            handler.postDelayed(pActivity::onBackPressed, 100);
        }
    }

    @Override
    public void onMapReady(GoogleMap pGoogleMap) {
        log.debug("onMapReady");
        // Tapping any marker leaves the screen; returning false still lets the map do its default
        // marker handling.
        pGoogleMap.setOnMarkerClickListener(marker -> {
            goBack();
            return false;
        });
        pGoogleMap.setInfoWindowAdapter(new MapWindowsAdapter(getActivity()));
        pGoogleMap.setOnInfoWindowClickListener(marker -> onInfoWindowClickListener(marker));
        pGoogleMap.setOnInfoWindowLongClickListener(marker -> onInfoWindowLongClickListener(marker));
        pGoogleMap.getUiSettings().setMapToolbarEnabled(false);

        // Both helpers come from onActivityCreated, so this callback depends on that having run
        // with a context.
        userMarkerHandler.setMap(pGoogleMap);
        mapCameraHandler.setMap(pGoogleMap);
        Resources resource = WeldebexApplication.getInstance().getResources();
        // Only ORANGE_CAR gets the orange pin; every other color, including the GREEN_CAR
        // fallback, uses car_pin.
        int carRes = ((pinColor == PinColor.ORANGE_CAR) ? R.drawable.car_pin_orange : R.drawable.car_pin);
        pGoogleMap.addMarker(new MarkerOptions().position(carPosition)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resource, carRes))));
        // Pin icons are decoded and scaled once per map and shared through the map passed to the
        // presenter below.
        hashMapBitmap.put("gas_pin", BitmapDescriptorFactory.fromBitmap(
                Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resource, R.drawable.station_pin), BOUNDS_PIN,
                        BOUNDS_PIN, false)));
        hashMapBitmap.put("task_pin", BitmapDescriptorFactory.fromBitmap(
                Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resource, R.drawable.service_pin), TASKS_PIN_W,
                        TASKS_PIN_H, false)));
        // routeManager exists only when this same condition held in onCreate with an activity
        // attached.
        if (isRoutedMap()) {
            routeManager.setMap(pGoogleMap);
        }
        parkingGeoUtils = new ParkingGeoUtils(pGoogleMap);
        getPresenter().setMap(pGoogleMap, hashMapBitmap);
        // Parking geo data is requested in every mode; the reply is drawn by onSuccessGeo.
        getPresenter().getGeo();
        // In routed mode nothing more is requested here: the route is drawn from location updates
        // in onUserLocationChanged.
        if (!isRoutedMap()) {
            if (showGas) {
                getPresenter().requestStations();
            } else {
                getPresenter().requestCarsWithAssignedTask();
            }
        }
    }

    @Override
    public void onMapZoomIn() {
        mapCameraHandler.zoomIn();
    }

    @Override
    public void onMapZoomOut() {
        mapCameraHandler.zoomOut();
    }

    @Override
    public void onCarFilter() {
        log.debug("onCarFilter  not implemented");
    }

    @Override
    public void onZoomToNearestCar() {
        log.debug("onZoomToNearestCar");
        // Without location permission the check is started again and the call returns; with it,
        // the zoom happens only once a user fix exists, though the target is the car, not the
        // user.
        if (userMovementsHandler != null) {
            if (!userMovementsHandler.isPermissionsGranted()) {
                PathToCarFragmentPermissionsDispatcher.initMovementsHandlerWithPermissionCheck(this);
                return;
            }
            if (userMovementsHandler.getUserPosition() != null) {
                if (mapCameraHandler != null) {
                    mapCameraHandler.zoomToCarPosition(carPosition);
                }
            }
        }
    }

    @Override
    public void onUserLocationChanged(UserPosition userPosition) {
        log.debug("onUserLocationChanged");
        userMarkerHandler.onUserPositionChanged(userPosition);
        mapCameraHandler.setUserPosition(userPosition);
        // The flag is set before zooming, so only the first fix after onCreate moves the camera.
        if (!startFragmentCameraZoomed) {
            startFragmentCameraZoomed = true;
            mapCameraHandler.zoomToCarPosition(carPosition);
        }
        if (isRoutedMap()) {
            // Once the route manager has a previous destination, each fix redraws the route to it;
            // before that, the first route is built from the user's fix to carPosition.
            if (routeManager.hasLastLocation()) {
                log.debug("buildAndDrawRouteToLastLocation");
                routeManager.buildAndDrawRouteToLastLocation(userPosition.getLatLng());
            } else {
                log.debug("buildAndDrawRoute");
                routeManager.buildAndDrawRoute(userPosition.getLatLng(), carPosition);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log.debug("onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PathToCarFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Reached through the permissions dispatcher once location access is granted; tells the
     * location helper it may start.
     */
    void initMovementsHandler() {
        log.debug("initMovementsHandler");
        userMovementsHandler.onPermissionsGranted();
    }

    @Override
    public void onLowMemory() {
        log.debug("onLowMemory");
        super.onLowMemory();
        // Lifecycle events are forwarded to the child map fragment when it was found in
        // onViewCreated.
        if (mapView != null)
            mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        log.debug("onDestroy");
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onPause() {
        log.debug("onPause");
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public void onResume() {
        log.debug("onResume");
        super.onResume();
        // onResume for the map is deferred through postRefresh rather than called directly.
        postRefresh();
    }

    private void postRefresh() {
        log.debug("postRefresh");
        Handler handler = new Handler();
        // The map fragment's onResume runs 100 ms later and only if the fragment is still attached
        // to an activity by then.
        handler.postDelayed(() -> {
            if (getActivity() != null) {
                if (mapView != null)
                    mapView.onResume();
            }
        }, 100);
    }

    @Override
    public void onSuccessGeo(GeoEntry response) {
        log.debug("onSuccessGeo");
        // parkingGeoUtils is created in onMapReady, so a reply that arrives before the map is
        // ready is dropped.
        if (null != parkingGeoUtils) {
            parkingGeoUtils.add2mapParkingGeo(response);
        }
    }

    @Override
    public void onErrorToast(String pErrorText) {
        // No toast while the fragment is being removed.
        if (!isRemoving()) {
            Toast.makeText(getContext(), pErrorText, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void refreshMap(List<StationEntity> stationEntityList) {
        log.debug("refreshMap");
        // Frames the camera on the car and its nearest station; the non-empty check also meets
        // findNear's need for at least one element.
        if ((carPosition != null) && (stationEntityList != null) && (!stationEntityList.isEmpty())) {
            StationEntity pStationEntity = findNear(stationEntityList);
            Location pLocationEntity = new Location(dummyProvider);
            pLocationEntity.setLatitude(pStationEntity.getLocation().getLat());
            pLocationEntity.setLongitude(pStationEntity.getLocation().getLon());

            Location loc1 = new Location(dummyProvider);
            loc1.setLatitude(carPosition.latitude);
            loc1.setLongitude(carPosition.longitude);
            mapCameraHandler.zoomToPair(pLocationEntity, loc1);
        }
    }

    @Override
    public void refreshMap(CarListEntity carListEntity) {
        log.debug("refreshMap2");
        // Grows a bounding box that starts at the car: car (55.7, 37.6) with cars at (55.8, 37.5)
        // and (55.6, 37.7) yields corners (55.6, 37.5) and (55.8, 37.7), and the camera fits both
        // corners.
        if ((carPosition != null) && (carListEntity != null) && (carListEntity.getCars() != null)) {

            Location loc1 = new Location(dummyProvider);
            loc1.setLatitude(carPosition.latitude);
            loc1.setLongitude(carPosition.longitude);
            Location loc2 = new Location(dummyProvider);
            loc2.setLatitude(carPosition.latitude);
            loc2.setLongitude(carPosition.longitude);

            for (CarEntry car : carListEntity.getCars()) {
                if (car.getPointEntity().getLat() < loc1.getLatitude()) {
                    loc1.setLatitude(car.getPointEntity().getLat());
                }
                if (car.getPointEntity().getLng() < loc1.getLongitude()) {
                    loc1.setLongitude(car.getPointEntity().getLng());
                }
                if (car.getPointEntity().getLat() > loc2.getLatitude()) {
                    loc2.setLatitude(car.getPointEntity().getLat());
                }
                if (car.getPointEntity().getLng() > loc2.getLongitude()) {
                    loc2.setLongitude(car.getPointEntity().getLng());
                }
            }
            mapCameraHandler.zoomToPair(loc1, loc2);
        }
    }

    /**
     * Compares squared degree differences without a square root, which keeps the same order: car
     * (0,0) with stations (1,1) at 2 and (0,2) at 4 picks the first; ties keep the earlier station
     * because the test is strict. Needs a non-empty list, since the first element is read
     * unconditionally.
     */
    private StationEntity findNear(List<StationEntity> list) {
        log.debug("findNear");
        Iterator<StationEntity> iterator = list.iterator();
        StationEntity resultStationEntity = iterator.next(); // first element
        double latI = (carPosition.latitude - resultStationEntity.getLocation().getLat());
        double lonI = (carPosition.longitude - resultStationEntity.getLocation().getLon());
        double minDistance = latI * latI + lonI * lonI;
        while (iterator.hasNext()) {
            StationEntity pStationEntity = iterator.next();
            double lat = (carPosition.latitude - pStationEntity.getLocation().getLat());
            double lon = (carPosition.longitude - pStationEntity.getLocation().getLon());
            double distance = lat * lat + lon * lon;
            if (distance < minDistance) {
                resultStationEntity = pStationEntity;
                minDistance = distance;
            }
        }
        return resultStationEntity;
    }

    @Override
    public void onStationMarkerSelected(String aStationId, Marker aMarker) {
        log.debug("onStationMarkerSelected  stationId={}", aStationId);
        // isMapTopView returns true, so only the connectivity check decides whether the info
        // window opens and station info is requested.
        if (isMapTopView() && NetUtils.isOnline()) {
            aMarker.showInfoWindow();
            presenter.requestStationInfo(aStationId);
        }
    }

    @Override
    public void onStationsSuccess(List<StationEntity> stationsList) {
    }

    @Override
    public void onStationsFailed(Throwable error) {
    }

    @Override
    public void onStationInfoSuccess(String stationInfoEntity) {
    }

    @Override
    public void onStationInfoFailed(Throwable error) {
    }

    @Override
    public void showFuelDialog(StationInfoEntity stationInfoEntity) {
        log.debug("showFuelDialog");
        // Without a fragment manager, such as after detaching, the fuel dialog is not shown.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FuelDialog fuelDialog = FuelDialog.newInstance(stationInfoEntity);
            fuelDialog.show(fm, "XERWAM");
        }
    }

    @Override
    public void startRentForTask(TaskEntry taskEntry) {
    }

    @Override
    public void beforeReleaseCar(TasksListEntry pTasksListEntry) {
    }

    @Override
    public void finishAcceptedTask(int task) {
    }

    private void onInfoWindowClickListener(Marker aMarker) {
        log.debug("onInfoWindowClickListener");
        // The marker's tag type picks the navigation target: a StationEntity uses its location, a
        // CarEntry its point; any other tag opens nothing.
        Object o = aMarker.getTag();
        FragmentActivity pActivity = getActivity();
        if ((pActivity != null) && (o != null)) {
            if (o instanceof StationEntity) {
                StationEntity pStationEntity = (StationEntity) o;
                log.debug("stationEntity: {}", pStationEntity);
                LocationEntity pLocationEntity = pStationEntity.getLocation();
                LatLng gasLatLng = new LatLng(pLocationEntity.getLat(), pLocationEntity.getLon());
                new NavigatorMenuPopup(pActivity, filterOnOff, gasLatLng,
                        latLng -> firstAvaibleNav(latLng)).create();
            } else if (o instanceof CarEntry) {
                CarEntry carEntry = (CarEntry) o;
                log.debug("CarEntry: {}", carEntry);
                LatLng targetLatLng = new LatLng(carEntry.getPointEntity().getLat(), carEntry.getPointEntity().getLng());
                new NavigatorMenuPopup(pActivity, filterOnOff, targetLatLng,
                        latLng -> firstAvaibleNav(latLng)).create();
            }
        }
        // The info window is closed in every case, including when no popup was opened.
        aMarker.hideInfoWindow();
    }

    private void firstAvaibleNav(LatLng aLatLng) {
        log.debug("firstAvaibleNav");
        NavigationUtils.startNavigation(aLatLng);
    }

    private void onInfoWindowLongClickListener(Marker aMarker) {
        log.debug("onInfoWindowLongClickListener");
        Object o = aMarker.getTag();
        // Long clicks act only on car markers; the presenter answers through
        // showAvailableTasksForCar or showAvailableTasksForCarError.
        if ((getActivity() != null) && (o instanceof CarEntry)) {
            CarEntry carEntry = (CarEntry) o;
            log.debug("CarEntry: {} ", carEntry);
            presenter.requestTasksForCar(carEntry.getCarId());
        }
    }

    @Override
    public void showAvailableTasksForCar(TasksListEntry tasksEntryList) {
        log.debug("tasksListEntry:{}", tasksEntryList);
        // An empty task list gets a plain alert built from fixed string constants instead of the
        // task dialog.
        if (tasksEntryList.getTasks().isEmpty()) {
            Context pContext = getContext();
            if (pContext != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(pContext, R.style.Theme_AppCompat_Light_Dialog_Alert);
                builder.setTitle("\u0421\u043f\u0438\u0441\u043e\u043a \u0437\u0430\u0434\u0430\u0447");
                builder.setMessage("\u0414\u043b\u044f \u0434\u0430\u043d\u043d\u043e\u0433\u043e \u0430\u0432\u0442\u043e\u043c\u043e\u0431\u0438\u043b\u044f \u043d\u0435\u0442 \u0437\u0430\u0434\u0430\u0447");
                builder.setCancelable(true);
                builder.setPositiveButton("\u0412\u044b\u0439\u0442\u0438", (dialogInterface, i) -> dialogInterface.cancel());
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        } else {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                TaskDialog taskDialog = TaskDialog.newInstance(tasksEntryList, true, true);
                // Setting this fragment as target lets the dialog report back under the
                // TASK_DIALOG request code; the tag is what onTaskChanged uses to find and close
                // it.
                taskDialog.setTargetFragment(this, TaskDialog.TASK_DIALOG);
                taskDialog.show(fm, "TAG_TASK_DIALOG");
            }
        }
    }

    @Override
    public void showAvailableTasksForCarError(int errorCode, String errorMessage) {
        // Shows the error message passed in as is; errorCode is not used here.
        Context pContext = getContext();
        if (pContext != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(pContext, R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setTitle("\u041e\u0448\u0438\u0431\u043a\u0430");
            builder.setMessage(errorMessage);
            builder.setCancelable(true);
            builder.setPositiveButton("\u041e\u043a", (dialogInterface, i) -> dialogInterface.cancel());
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }

    @Override
    public void onTaskChanged(int taskId) {
        // Closes the open task dialog, if any, by the tag given in showAvailableTasksForCar, then
        // reloads the cars with assigned tasks so the map reflects the change.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            Fragment fragment = fm.findFragmentByTag("TAG_TASK_DIALOG");
            if (fragment != null) {
                TaskDialog taskDialog = (TaskDialog) fragment;
                taskDialog.dismiss();
            }
        }
        getPresenter().requestCarsWithAssignedTask();
    }

    @Override
    public void acceptAvailableTask(int task) {
        // Task accept and cancel actions are passed straight to the presenter.
        getPresenter().acceptAvailableTask(task);
    }

    @Override
    public void cancelAcceptedTask(int task) {
        getPresenter().cancelAcceptedTask(task);
    }

    private boolean isMapTopView() {
        return true;
    }

}
