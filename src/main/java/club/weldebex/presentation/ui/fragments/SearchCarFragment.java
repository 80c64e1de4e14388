/*
 * Shows a map of cars that the user can pick from. It is a Mosby MVP fragment: CarListPresenter
 * does the map work and the network requests, and this class passes UI events and lifecycle
 * changes to it. Once the map loads asynchronously, the fragment gives the presenter the map and a
 * table of pin icons keyed by model name, starts a CycledRequester that calls requestMarkers, and
 * asks for parking geo data. While any overlay display (car info, rent-over rating or car filter)
 * is visible, marker taps and the filter button do nothing, and each back press closes one
 * overlay. Location comes from a FusedMovementsHandler that waits for runtime permission, and
 * internal builds add a radio group that switches Configuration's private filter, so that marker
 * taps open a task dialog instead of car info.
 */
package club.weldebex.presentation.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import club.weldebex.Configuration;
import club.weldebex.MessageChatEvent;
import club.weldebex.MessageTCPEvent;
import club.weldebex.R;
import club.weldebex.application.WeldebexApplication;
import club.weldebex.map.ParkingGeoUtils;
import club.weldebex.map.user.IUserMovementsHandler;
import club.weldebex.map.user.data.UserPosition;
import club.weldebex.map.user.impl.FusedMovementsHandler;
import club.weldebex.presentation.presenters.CarListPresenter;
import club.weldebex.presentation.ui.mvpview.CarListMvpView;
import club.weldebex.rest.entity.CarInfoEntry;
import club.weldebex.rest.entity.GeoEntry;
import club.weldebex.rest.entity.support.TaskEntry;
import club.weldebex.rest.entity.support.TasksListEntry;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.ui.TaskDialog;
import club.weldebex.ui.displays.ICarInfoDisplay;
import club.weldebex.ui.displays.IFilterCarDisplay;
import club.weldebex.ui.displays.IRentOverDisplay;
import club.weldebex.ui.displays.base.IDisplay;
import club.weldebex.ui.displays.impl.CarInfoDisplay;
import club.weldebex.ui.displays.impl.FilterCarDisplay;
import club.weldebex.ui.displays.impl.RentOverDisplay;
import club.weldebex.ui.listeners.IBackButtonHandler;
import club.weldebex.ui.utils.IMapControlView;
import club.weldebex.ui.utils.TaskMenuPopup;
import club.weldebex.ui.utils.impl.MapControlView;
import club.weldebex.utils.LogEvent;
import club.weldebex.utils.NetUtils;
import club.weldebex.v2.utils.ErrorDescription;
import club.weldebex.v2.utils.impl.CycledRequester;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.hannesdorfmann.mosby3.mvp.MvpFragment;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class SearchCarFragment extends MvpFragment<CarListMvpView, CarListPresenter> implements
        CarListMvpView, IBackButtonHandler, ICarInfoDisplay.InteractionListener,
        IMapControlView.InteractionListener, IUserMovementsHandler.UserMovementsHandlerListener,
        IDisplay.OnDisplayClosedListener {

    private static final Logger log = LoggerFactory.getLogger(SearchCarFragment.class);

    /**
     * These Bundle keys are filled only by the three-argument newInstance. onViewCreated reads the
     * price with a default of -1, so -1 means there is no finished rent to rate.
     */
    private static final String LAUNCH_ARGUMENT_RENT_PRICE = "LAUNCH_ARGUMENT_RENT_PRICE";
    private static final String LAUNCH_ARGUMENT_MILEAGE = "LAUNCH_ARGUMENT_MILEAGE";
    private static final String LAUNCH_ARGUMENT_RENT_ID = "LAUNCH_ARGUMENT_RENT_ID";

    /**
     * Starting camera area: onActivityCreated centres on its midpoint, about 57.93 N, 34.10 E
     * ((55.92+59.94)/2 and (30.35+37.84)/2), at zoom level 4.
     */
    public static final LatLngBounds MOSCOW = new LatLngBounds(
            new LatLng(55.92, 30.35),//SW
            new LatLng(59.94,37.84));   //NE

    /**
     * Filled once the map is ready, with pin icons keyed by car model name plus a userPos entry,
     * and then handed to the presenter along with the map.
     */
    private Map<String, BitmapDescriptor> hashMapBitmap = new HashMap<String, BitmapDescriptor>();

    /**
     * Holds the internal-build filter controls; onCreateView shows it only when
     * Configuration.isInternalVersion() is true and hides it otherwise.
     */
    ConstraintLayout constraintLayout;

    /**
     * Its checked button selects Configuration's private car filter in onChecked; it also anchors
     * the popup for the unassigned sub-filter.
     */
    RadioGroup radioGroup;

    /**
     * Side length in pixels of the scaled user-position marker bitmap, so the marker is 33 by 33.
     */
    private static final int BOUNDS = 33;
    /**
     * Initial choice passed to FilterCarDisplay and the value that the filter callback compares
     * against.
     */
    private static final int DEFAULT_FILTER = 0;
    private ICarInfoDisplay carInfoDisplay;

    private IRentOverDisplay rentOverDisplay;
    private IFilterCarDisplay filterCarDisplay;

    /**
     * Wraps the zoom, filter and message controls of the inflated view; its button callbacks come
     * back through IMapControlView.InteractionListener.
     */
    private MapControlView mapControlView;
    private SupportMapFragment mapView;
    private GoogleMap map;

    private InteractionListener interactionListener;

    /**
     * Set to true in onCreate and cleared only when the presenter reports a successful zoom to the
     * nearest car; while it is true, location updates, refreshMap and zoomInCameraToNearestCar
     * keep retrying that zoom.
     */
    private boolean carsLoadedFirstTime;

    private FusedMovementsHandler userMovementsHandler;

    /**
     * Container shared by the car-info and rent-over displays.
     */
    FrameLayout frameDialog;

    private ParkingGeoUtils parkingGeoUtils;

    /**
     * Null until the map callback creates it, so onStart and onStop skip it until then; it runs
     * requestMarkers as its callback between start and stop.
     */
    private CycledRequester cycledRequester;


    /**
     * Presenter callback that stores the car key requested in the map callback, so later map loads
     * see a non-empty key and skip the request.
     */
    @Override
    public void saveCarKey(String cryptBT) {
        ApplicationSettings.setCryptBT(WeldebexApplication.getInstance(), cryptBT);
    }

    /**
     * Implemented by the host activity and cast in onAttach; it reports the progress of car-info
     * requests and carries rent requests out of the fragment.
     */
    public interface InteractionListener {

        void onCarInfoReceived();

        void onStartRequestCarInfo();

        void onFailedToRequestCarInfo(ErrorDescription errorDescription);

        /**
         * rentType is 1 for the regular rent button and 2 for the per-day button.
         */
        void onRentRequest(int carId, int rentType);

        /**
         * Used to rent the car of an accepted task, always with rent type 1.
         */
        void requestRent(int carId, int rentType);
    }



    public SearchCarFragment() {
        log.debug("SearchCarFragment");
    }

    public static SearchCarFragment newInstance() {
        log.debug("newInstance 1" );
        return new SearchCarFragment();
    }

    /**
     * Used after a finished rent: onViewCreated sees the price and opens the rent-over display
     * with the price and mileage, and onDisplayClosed sends rentID with the ratings.
     */
    public static SearchCarFragment newInstance(float rentPrice, int rentID, float mileage) {
        log.debug("newInstance 2" );
        SearchCarFragment searchCarFragment = new SearchCarFragment();
        Bundle args = new Bundle();
        args.putFloat(LAUNCH_ARGUMENT_RENT_PRICE, rentPrice);
        args.putInt(LAUNCH_ARGUMENT_RENT_ID, rentID);
        args.putFloat(LAUNCH_ARGUMENT_MILEAGE, mileage);
        searchCarFragment.setArguments(args);
        return searchCarFragment;
    }

    @Override
    public void onAttach(Context context) {
        log.debug("onAttach");
        super.onAttach(context);

        // Throws ClassCastException if the host activity does not implement InteractionListener;
        // onDetach clears it, so several callbacks check it for null first.
        interactionListener = (InteractionListener) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log.debug("onCreate");
        super.onCreate(savedInstanceState);

        // Reset on every create, so a recreated fragment tries the nearest-car zoom again.
        carsLoadedFirstTime = true;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_search_car, container, false);
        ButterKnife.bind(this, view);
        // The child map fragment is looked up after ButterKnife binds the layout; mapView is then
        // used for getMapAsync, for lifecycle forwarding and in onLowMemory and onDestroy.
        mapView = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.search_car_fragment_map);

        // A failure to initialize the maps library is only logged, so the view is still returned.
        try {
            MapsInitializer.initialize(WeldebexApplication.getInstance().getApplicationContext());
        } catch (Exception e) {
            log.error("error:", e);
        }

        // frameDialog must already be bound here because it becomes the car-info container; the
        // control view is built over the inflated layout.
        carInfoDisplay = new CarInfoDisplay (getActivity());
        carInfoDisplay.setOnDisplayClosedListener(this);
        carInfoDisplay.setContainer(frameDialog);
        carInfoDisplay.setInteractionListener(this);
        mapControlView = new MapControlView(view,  getActivity());
        mapControlView.setInteractionListener(this);

        // The radio group's listener is attached only in internal builds, so onChecked cannot run
        // in other builds.
        if (Configuration.isInternalVersion()) {
            constraintLayout.setVisibility(View.VISIBLE);
            radioGroup.setOnCheckedChangeListener((group,checkedId) -> onChecked(checkedId));
        } else {
            constraintLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Maps the checked button to a private filter and reloads the markers. For example,
     * radioButton2 sets ASSIGNED and then calls requestMarkers, and any id not listed falls back
     * to ALL.
     */
    private void onChecked(int checkedId) {
        log.debug("onChecked {}" , checkedId);
        switch (checkedId) {
            case R.id.radioButton4:
                Configuration.setFilter(Configuration.PrivateFilter.PUBLIC_CAR);
                break;
            case R.id.radioButton2:
                Configuration.setFilter(Configuration.PrivateFilter.ASSIGNED);
                break;
            case R.id.radioButton3:
                Configuration.setFilter(Configuration.PrivateFilter.UNASSIGNED);
                subfilterUnassigned();
                return; // выходим, реквест произойдет после выбора фильтра
            default:
                Configuration.setFilter(Configuration.PrivateFilter.ALL);
                break;
        }
        requestMarkers();

    }

    private void subfilterUnassigned() {
        //вызывваем диалог выбора фильтра под радиогруппой
        try {
            // The popup's callback reloads the markers once a sub-filter has been chosen; a
            // NullPointerException while building it is logged, and no popup appears.
            TaskMenuPopup taskMenuPopup = new TaskMenuPopup(getActivity(), radioGroup, () -> requestMarkers());
            taskMenuPopup.create();
        } catch (NullPointerException e) {
            log.error("", e);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        log.debug("onViewCreated");
        super.onViewCreated(view, savedInstanceState);


        // Built only while the field is null, so a recreated view keeps the same rent-over display
        // unless onDisplayClosed has cleared it.
        if (rentOverDisplay == null) {
            rentOverDisplay = new RentOverDisplay(getActivity());
            rentOverDisplay.setContainer(frameDialog);
            rentOverDisplay.setOnDisplayClosedListener(SearchCarFragment.this);
        }


        // The rating display opens only when newInstance stored a price other than the -1 default;
        // the zoom-in button stays hidden until a display closes.
        if (getArguments() != null && getArguments().getFloat(LAUNCH_ARGUMENT_RENT_PRICE, -1) != -1) {
            mapControlView.hideZoomInButton();
            rentOverDisplay.setRentDetails(getArguments().getFloat(LAUNCH_ARGUMENT_RENT_PRICE), getArguments().getFloat(LAUNCH_ARGUMENT_MILEAGE));
            rentOverDisplay.show();
        }

        // Created once per fragment instance; the filter callback below passes each choice to the
        // presenter.
        if (filterCarDisplay == null) {
            log.debug("create filterCarDisplay");
            // The presenter applies the filter. Any value other than the default shows the filter
            // image as active.
            filterCarDisplay = new FilterCarDisplay(getActivity(), DEFAULT_FILTER, (int filter) -> {
                SearchCarFragment.super.getPresenter().setCarFilter(filter);
                updateFilterImage(filter != DEFAULT_FILTER);
            });
            // The filter display uses its own dialog container, found by id, rather than
            // frameDialog.
            filterCarDisplay.setContainer(view.findViewById(R.id.search_car_fragment_container_dialogs));
            filterCarDisplay.setOnDisplayClosedListener(SearchCarFragment.this);
        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /*
         * Start map locator
         */
        userMovementsHandler = new FusedMovementsHandler(getActivity());
        // The listener is set before the permission check so that onUserLocationChanged can
        // receive updates as soon as initMovementsHandler runs.
        userMovementsHandler.setUserMovementsHandlerListener(this);
        // Calls initMovementsHandler at once if permission is held; otherwise it requests
        // permission, and the answer comes back through onRequestPermissionsResult.
        SearchCarFragmentPermissionsDispatcher.initMovementsHandlerWithPermissionCheck(this);
        final Resources resources = WeldebexApplication.getInstance().getResources();
        // Everything that needs the map runs in this callback, after onActivityCreated has
        // returned; until then map, parkingGeoUtils and cycledRequester stay null.
        mapView.getMapAsync( googleMap -> {
            map = googleMap;

            // New Solaris, new Granta and R2 get the orange pin, Solaris, Granta and R2 old get
            // the default car pin, and the scooter model gets its own pin.
            hashMapBitmap.put("Solaris new", BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.car_pin_orange)));
            hashMapBitmap.put("Solaris", BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.car_pin)));
            hashMapBitmap.put("Granta", BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.car_pin)));
            hashMapBitmap.put("Granta new", BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.car_pin_orange)));
            hashMapBitmap.put("R2 old", BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.car_pin)));
            hashMapBitmap.put("R2", BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.car_pin_orange)));
            hashMapBitmap.put("Kickscooter ES4", BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.scooter_pin)));
            // The userPos marker is scaled to BOUNDS by BOUNDS, 33 by 33 pixels, with filtering
            // turned off.
            hashMapBitmap.put("userPos", BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.user_marker), BOUNDS, BOUNDS, false)));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(MOSCOW.getCenter(), 4));
            // Gives the presenter the ready map and the icon table before the cycled requester or
            // the geo request is started below.
            getPresenter().setMap(map, hashMapBitmap);

            // выполняем если не существует ключа
            WeldebexApplication application = WeldebexApplication.getInstance();
            // For a stored account, a car key is requested only when the saved key is null or
            // empty; the account ID becomes a String by concatenation with an empty string.
            if (ApplicationSettings.hasAccountID(application)) {
                String accountID = ApplicationSettings.getAccountID(application) + "";
                String accountKey = ApplicationSettings.getAccountKey(application);
                String cryptBT = ApplicationSettings.getCryptBT(application);
                if (cryptBT == null || cryptBT.length() == 0) {
                    getPresenter().requestCarKey(accountID, accountKey);
                }
            }

            parkingGeoUtils = new ParkingGeoUtils(this.map);
            // Started here on first load, restarted in each later onStart and stopped in onStop.
            cycledRequester= new CycledRequester(this::requestMarkers);
            cycledRequester.start();
            // The parking areas arrive in onSuccessGeo and are drawn by parkingGeoUtils, which is
            // created just above.
            presenter.getGeo();

        });

        log.debug("onActivityCreated");

    }
    /**
     * Requests the car list with the stored account ID and key, or with two nulls when no context
     * is attached or no account ID is stored. It is called on resume, by the cycled requester,
     * after filter changes and after task dialogs.
     */
    private void requestMarkers() {
        log.debug("requestMarkers");
        Context context = getContext();
        if (context != null && ApplicationSettings.hasAccountID(context)) {
            String accountID = ApplicationSettings.getAccountID(context) + "";
            String accountKey = ApplicationSettings.getAccountKey(context);
            getPresenter().requestList(accountID, accountKey);

        } else {
            getPresenter().requestList(null,null);
        }
    }

    @Override
    public void onStart() {
        log.debug("onStart");
        super.onStart();
        /*
         * Requests location and movements updates
         */
        if (userMovementsHandler != null) userMovementsHandler.onStart();
        // On the first start the requester is still null, because the map callback starts it
        // itself; later calls resume it after onStop.
        if (cycledRequester != null) cycledRequester.start();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Markers are requested on every resume, even before the map callback has run; EventBus
        // registration here is paired with unregister in onPause.
        requestMarkers();
        if (mapView != null) mapView.onResume();
        EventBus.getDefault().register(this);

        mapControlView.RefreshMessageIcon(getContext());
        log.debug("onResume");
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (appCompatActivity != null) {
            ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(getString(R.string.select_car));
            }
        }

        // Resumes a pending minute rent if one is flagged, then zooms to the nearest car only when
        // the presenter reports the map loaded.
        checkRentCar();
        if (getPresenter().isMapLoaded()) onZoomToNearestCar();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, and only between onResume and onPause while the fragment is
     * registered; only chat server messages refresh the message icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageChatEvent event) {
        // получаем сообщение от сервера chat

        if (event.code == MessageChatEvent.CodeMessage.CODE_TCP_CHAT_SERVER_MESSAGE) {
            mapControlView.RefreshMessageIcon(getContext());

        }
    }

    @Override
    public void onStop() {
        log.debug("onStop");
        super.onStop();
        /*
         * Stops location and movements updates
         */
        if (userMovementsHandler != null) userMovementsHandler.onStop();
        if (cycledRequester != null) cycledRequester.stop();
    }

    @Override
    public void onDetach() {
        log.debug("onDetach");
        super.onDetach();

        // Callbacks that arrive after detach skip the listener wherever they check it for null.
        interactionListener = null;
    }

    /**
     * Car info display callback
     * @param carInfoEntry received from server
     */
    @Override
    public void showCarInfo(CarInfoEntry carInfoEntry) {
        // Ends the request-progress state in the host, then hides the zoom-in button;
        // onDisplayClosed shows it again.
        if(interactionListener != null)
            interactionListener.onCarInfoReceived();

        mapControlView.hideZoomInButton();
        carInfoDisplay.setCarInfo(carInfoEntry,userMovementsHandler);
        carInfoDisplay.show();
    }

    /**
     * Car info display callback
     * @param errorCode received from server
     */
    @Override
    public void showCarInfoError(int errorCode) {
        // The message joins two string resources with the code between them; for example, code 500
        // gives the unknown-error text, then "500", then the try-later text.
        if(interactionListener != null)
            interactionListener.onFailedToRequestCarInfo(
                    new ErrorDescription(
                            errorCode,
                            getString(R.string.searchcar_error_title),
                            getString(R.string.searchcar_error_unknown) + errorCode + getString(R.string.searchcar_error_trylater)
                    ));
    }

    @Override
    public void onSuccessGeo(GeoEntry geoEntry) {
        log.debug("onSuccessGeo");
        // Skipped while parkingGeoUtils is null.
        if (parkingGeoUtils != null) parkingGeoUtils.add2mapParkingGeo(geoEntry);

    }

    /**
     *  Car marker selected
     * @param carId car identifier
     */
    @Override
    public void onCarMarkerSelected(int carId) {
        // Internal builds with any filter other than PUBLIC_CAR request the car's tasks. Otherwise
        // car info is fetched only for a user with a stored account ID and key, with no overlay
        // showing, and while online.
        log.debug("onCarMarkerSelected  carID={}" , carId);
        if (Configuration.isInternalVersion() && (Configuration.getFilter() != Configuration.PrivateFilter.PUBLIC_CAR) ) {
            onAvailableTasksForCar(carId);
        }else {
            Context context = getContext();
            // не выполняем если не существует ключа
            boolean isUserAuthorized = ApplicationSettings.hasAccountID(context) && ApplicationSettings.hasAccountKey(context);
            log.debug("fullAccess={}", isUserAuthorized);
            if(isUserAuthorized && isMapTopView()) {
                if (NetUtils.isOnline()==true) {
                    interactionListener.onStartRequestCarInfo();
                    presenter.getCarInfo(String.valueOf(carId));
                    LogEvent.getCarInfo();
                }
            }
        }
    }

    /**
     * Uses the same overlay and online checks as the car-info path; the answer arrives in
     * showAvailableTasksForCar or showAvailableTasksForCarError.
     */
    private void onAvailableTasksForCar(int carId) {
        log.debug("requestTasksForCar  carID={}" , carId);
        if (isMapTopView()) {
            if (NetUtils.isOnline()) {
                interactionListener.onStartRequestCarInfo();
                presenter.requestTasksForCar(carId);
            }
        }
    }

    /**
     * Returns true only when none of the three overlay displays is visible; a display that is null
     * counts as hidden.
     */
    private boolean isMapTopView() {
        if (carInfoDisplay != null && carInfoDisplay.isVisible()) {
            log.debug("============= NAHER 1 =========");
            return false; // wir sind nicht too
        }

        if (rentOverDisplay != null && rentOverDisplay.isVisible()) {
            log.debug("============= NAHER 2 =========");
            return false; //wir sind nicht too
        }

        if (filterCarDisplay != null && filterCarDisplay.isVisible()) {
            log.debug("============= NAHER 3 =========");
            return false;
        }
        return true;
    }


    /**
     * Closes one overlay per press, in the order rent-over, filter, car info, and returns true to
     * consume the press; false lets the host handle back. carInfoDisplay is used without a null
     * check because onCreateView creates it.
     */
    @Override
    public boolean onBackButtonPressed() {
        log.debug("onBackButtonPressed");
        if(rentOverDisplay != null && rentOverDisplay.isVisible()) {
            rentOverDisplay.hide();
            return true;

        } else if(filterCarDisplay != null && filterCarDisplay.isVisible()) {
            filterCarDisplay.hide();
            return true;

        } else if(carInfoDisplay.isVisible()) {
            carInfoDisplay.hide();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCarInfoDialogRentCarBtnClicked(int carId) {
        log.debug("onCarInfoDialogRentCarBtnClicked");
        makeRentRequest(carId, 1);
    }

    @Override
    public void onCarInfoDialogRentCarForDayBtnClicked(int carId) {
        log.debug("onCarInfoDialogRentCarBtnClicked");
        makeRentRequest(carId, 2);
    }

    /**
     * The host activity carries out the rent; rentType 1 comes from the regular button and 2 from
     * the per-day button.
     */
    private void makeRentRequest(int carId, int rentType) {
        interactionListener.onRentRequest(carId, rentType);
    }

    /**
     *  Map view control callbacks
     */
    @Override
    public void onMapZoomIn() {
        getPresenter().zoomIn();
    }

    @Override
    public void onMapZoomOut() {
        getPresenter().zoomOut();
    }


    @Override
    public void onMapLoaded() {
        log.debug("onMapLoaded() <==========<<");
        onZoomToNearestCar();

    }

    @Override
    public void onZoomToNearestCar() {
        log.debug("onZoomToNearestCar()");

        try {
            if (userMovementsHandler.isPermissionsGranted()) {
                log.debug("permissionsGranted = true");
                UserPosition userPosition = userMovementsHandler.getUserPosition();
                if (userPosition != null) {
                    log.debug("UserPosition up = null");
                    Location userLoc = userPosition.getLocation();
                    if (userLoc == null) {
                        log.error ("userLoc is null");
                        return;
                    }
                    if (getPresenter().zoomToNearestCar(userLoc) ) {
                        carsLoadedFirstTime = false;
                        log.debug("zoom SUCCESSED");
                    }
                } else {
                    log.debug("UserPosition not defined");
                }
            } else {
                log.debug("permissionsGranted = false");

                SearchCarFragmentPermissionsDispatcher.initMovementsHandlerWithPermissionCheck(this);
            }
        } catch (Exception e) {
            log.error("err", e);
        }


    }

    /**
     * User movements updates handler method
     * @param position if user's location present
     */
    @Override
    public void onUserLocationChanged(UserPosition position) {
        log.debug("onUserLocationChanged");
        // Every update moves the user marker, and the zoom is retried only until the first one
        // succeeds.
        getPresenter().updateUserMarker(position.getLatLng());
        if(carsLoadedFirstTime) {
            onZoomToNearestCar();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the generated dispatcher, which calls initMovementsHandler if
        // permission was granted.
        SearchCarFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    /**
     * Runs only while location permission is held, and tells the movements handler that it is now
     * available.
     */
    @NeedsPermission( { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION })
    void initMovementsHandler() {
        userMovementsHandler.onPermissionsGranted();
    }

    /**
     * Display closed callback
     * @param closedDialog closed dialog
     */
    @Override
    public void onDisplayClosed(IDisplay closedDialog) {
        log.debug("onDisplayClosed  display=" + closedDialog.getClass().getSimpleName());
        // The zoom-in button comes back whenever car info is not showing. A closed rent-over
        // display sends its two ratings and the rent ID argument (0 if absent) to the presenter,
        // and the field is then nulled so onViewCreated can build a fresh one.
        if(!carInfoDisplay.isVisible()) mapControlView.showZoomInButton();
        if (closedDialog instanceof RentOverDisplay) {
            rentOverDisplay = (RentOverDisplay) closedDialog;
            int intRank = rentOverDisplay.getIntRank();
            int extRank = rentOverDisplay.getExtRank();
            log.debug("RentOverDisplay: intRang= {}  extRank {}" , intRank, extRank);
            int rentID = 0;
            try {
                if (getArguments() != null)
                    rentID = getArguments().getInt(LAUNCH_ARGUMENT_RENT_ID, 0);
            } catch (Exception e) {
                log.error("error rentId:", e);
            }
            super.presenter.setRankCar(rentID, intRank, extRank);
            rentOverDisplay = null;
        }
        if (closedDialog instanceof FilterCarDisplay) {
            log.debug("(display instanceof FilterCarDisplay");
        }
    }

    /**
     * Zooms only while no nearest-car zoom has succeeded yet.
     */
    public void zoomInCameraToNearestCar() {
        log.debug ("zoomInCameraToNearestCar");

        if(carsLoadedFirstTime) {
            onZoomToNearestCar();
        }
    }

    /**
     * For an account with a stored ID and key, and with the try-start-rent flag set in settings,
     * posts a minute-rent TCP event carrying ApplicationSettings.NON_EXISTENT_CAR_ID.
     */
    private void checkRentCar() {
        log.debug ("chekRentCar 50000");
        WeldebexApplication application = WeldebexApplication.getInstance();
        if (isAccountExists(application)) {
            if (ApplicationSettings.isTryStartRent(application)) {
                log.debug("isTryStartRent = true");
                EventBus.getDefault().post(new MessageTCPEvent(MessageTCPEvent.CodeMessage.CODE_RENT_CAR_BY_MINUTES, null, ApplicationSettings.NON_EXISTENT_CAR_ID));

            } else {
                log.debug ("isTryStartRent = false");
            }
        }
    }

    /**
     * Requires both the account ID and the account key to be stored.
     */
    private boolean isAccountExists(Context context) {
        // не выполняем если не существует ключа
        return ApplicationSettings.hasAccountID(context)
                && ApplicationSettings.hasAccountKey(context);

    }

    @Override
    public void onCarFilter() {
        log.debug("onCarFilter");
        if (isTheTopFragment()) {
            filterCarDisplay.show();
        }
    }

    /**
     * Makes the same visibility checks as isMapTopView, but also returns false while
     * filterCarDisplay is null, so onCarFilter never calls show on a null display.
     */
    private boolean isTheTopFragment() {

        if (carInfoDisplay != null && carInfoDisplay.isVisible()) {
            log.debug("============= NAHER x1 =========");
            return false; // wir sind nicht too
        }


        if (rentOverDisplay != null && rentOverDisplay.isVisible()) {
            log.debug("============= NAHER x2 =========");
            return false; //wir sind nicht too
        }

        if (filterCarDisplay != null && filterCarDisplay.isVisible()) {
            log.debug("============= NAHER x3 =========");
            return false; //wir sind nicht too
        }
        return filterCarDisplay != null;
    }

    @Override
    public CarListPresenter createPresenter() {
        log.debug("createPresenter");
        return new CarListPresenter(0);
    }

    @Override
    public void refreshMap(boolean onStartRequest) {
        log.debug("refreshMap");
        if(carsLoadedFirstTime || onStartRequest) {
            onZoomToNearestCar();
        }
    }

    @Override
    public void refreshFailed() {
        log.error("refreshFailed");
    }



    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void updateFilterImage(boolean isFilterOn) {
        log.debug("updateFilterImage");
        if (mapControlView != null)
            mapControlView.updateFilterImage(isFilterOn);
    }

    @Override
    public void showAvailableTasksForCar(TasksListEntry tasksListEntry) {
        if(interactionListener != null)
            interactionListener.onCarInfoReceived();
        log.debug("tasksListEntry:{}" , tasksListEntry);
        try {
            TaskDialog dialog = TaskDialog.newInstance(tasksListEntry, false, false);
            dialog.setTargetFragment(SearchCarFragment.this, TaskDialog.TASK_DIALOG);
            dialog.show(getFragmentManager(), TaskDialog.TAG_TASK_DIALOG);
        } catch (Exception e) {
            log.error("", e);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes a fixed string entry into the state bundle before the superclass saves, so the
        // bundle always holds at least this entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showAvailableTasksForCarError(int err, String msg) {
        if(interactionListener != null)
            interactionListener.onCarInfoReceived();

        // No toast appears while the fragment is being removed. A nonzero code is appended, so err
        // 3 gives msg followed by " Код ошибки:3".
        if (!isRemoving()) {
            if (err != 0) {
                Toast.makeText(getContext(), msg + " Код ошибки:" + err, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void beforeReleaseCar(TasksListEntry tasksListEntry) {
        // Left as a logged no-op here.
        log.debug("beforeReleaseCar will not be implemented for this fragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,  Intent data) {
        // Only the task dialog's request code is handled, and it reloads the markers; every other
        // code is ignored.
        switch (requestCode) {
            case TaskDialog.TASK_DIALOG:
                log.debug ("onActivityResult + TaskDialog.TASK_DIALOG");
                requestMarkers();
                break;
            default:
                break;
        }
    }

    // после press Menu in TaskDialog
    @Override
    public void onTaskChanged(int rentalRequestId) {
        // Dismisses the task dialog found by its tag, logging the error if none is found, and
        // reloads the markers either way.
        try {
            TaskDialog dialog = (TaskDialog) getFragmentManager().findFragmentByTag(TaskDialog.TAG_TASK_DIALOG);
            dialog.dismiss();
        } catch (NullPointerException e) {
            log.error("", e);
        }

        requestMarkers();
    }

    @Override
    public void onErrorToast(String errMsg) {
        Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void startRentForTask(TaskEntry taskEntry) {
        // Rents the task's car with rent type 1 through the host, if one is still attached.
        if(interactionListener != null)
            interactionListener.requestRent(taskEntry.getCarId(),1);

    }

    /**
     * This method and the two after it pass the task action for the given rental request ID to the
     * presenter.
     */
    @Override
    public void acceptAvailableTask(int rentalRequestId) {
        getPresenter().acceptAvailableTask(rentalRequestId);
    }

    @Override
    public void cancelAcceptedTask(int rentalRequestId) {
        getPresenter().cancelAcceptedTask(rentalRequestId);
    }

    @Override
    public void finishAcceptedTask(int rentalRequestId) {
        getPresenter().finishAcceptedTask(rentalRequestId);
    }
}
