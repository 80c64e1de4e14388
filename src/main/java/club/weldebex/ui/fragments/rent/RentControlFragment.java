/*
 * Shows and controls a running car rent, built from the RentInfo stored in the fragment arguments.
 * The fragment binds to WeldebexService to receive rent price updates, and a Timer asks the
 * service every 60000 ms to refresh car info. User actions go either to the hosting activity
 * through InteractionListener (door toggling, signal, paths, ending the rent) or to
 * RentControlPresenter (car info, fuel, stations, orders, tasks). Presenter results come back
 * through the RentControlMvpView callbacks, which hide the spinner, update the door and fuel
 * icons, and open dialogs. After a door toggle, car info is polled every
 * DELAY_BEFORE_ASK_DOOR_STATE ms until the reported state is accepted against expectedDoorState.
 */
package club.weldebex.ui.fragments.rent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import club.weldebex.Configuration;
import club.weldebex.MessageChatEvent;
import club.weldebex.MessageEvent;
import club.weldebex.R;
import club.weldebex.application.WeldebexApplication;
import club.weldebex.audio.WeldebexSoundManager;
import club.weldebex.presentation.presenters.RentControlPresenter;
import club.weldebex.presentation.ui.activities.MessagesActivity;
import club.weldebex.presentation.ui.mvpview.RentControlMvpView;
import club.weldebex.rest.entity.CarInfoEntry;
import club.weldebex.rest.entity.station.Order;
import club.weldebex.rest.entity.station.StationInfoEntity;
import club.weldebex.rest.entity.support.TaskEntry;
import club.weldebex.rest.entity.support.TasksListEntry;
import club.weldebex.service.IWeldebexServiceBinderInterface;
import club.weldebex.service.WeldebexService;
import club.weldebex.service.car.ICarTenant;
import club.weldebex.service.car.data.RentInfo;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.ui.FuelGetDialog;
import club.weldebex.ui.RefuelingDialog;
import club.weldebex.ui.TaskDialog;
import club.weldebex.ui.displays.IFillFuelInfoDisplay;
import club.weldebex.ui.displays.impl.FillFuelInfoDisplay;
import club.weldebex.ui.listeners.IBackButtonHandler;
import club.weldebex.ui.utils.NavigatorMenuPopup;
import club.weldebex.ui.utils.RentTimeViewUpdater;
import club.weldebex.utils.FundsValueFormatter;
import club.weldebex.utils.LogEvent;
import club.weldebex.utils.NetUtils;
import club.weldebex.utils.WeldebexFontsManager;
import club.weldebex.v2.utils.ErrorDescription;

import com.google.android.gms.maps.model.LatLng;
import com.hannesdorfmann.mosby3.mvp.MvpFragment;

import java.io.ByteArrayInputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Экран управления текущей арендой.
 */
public class RentControlFragment
        extends MvpFragment<RentControlMvpView, RentControlPresenter>
        implements RentControlMvpView,
        View.OnClickListener,
        RentTimeViewUpdater.TimeToUpdateRentTimeViewListener,
        ServiceConnection,
        ICarTenant.RentUpdateListener,
        IBackButtonHandler {

    private final static Logger log = LoggerFactory.getLogger(RentControlFragment.class);

    /**
     * Callbacks the hosting activity must implement. onAttach casts the activity to this type, and
     * onDetach sets the reference back to null.
     */
    public interface InteractionListener {

        /**
         * doReleaseCar passes its isStartPaidPeriod flag as isApproximate. The fuel value comes
         * from the caller, for example 4 from onReleaseCar during the free period.
         */
        void onEndRentRequest(int fuel, boolean isApproximate);

        void onSignalBtnClicked();

        void onRequestFillFuelInfoEnd();

        void onTakeDamagePhotoBtnClicked();

        void onShowPathToCarBtnClicked();

        void onShowPathToGas();
        void onShowPathToTasks();

        /**
         * Called by directToggleCarDoor when the last reported door state is closed. The close
         * counterpart below is called when it is open.
         */
        void directTCPOpenDoor();

        void directTCPCloseDoor();

        /**
         * Called from updateCarInfo each time an open door report is accepted. This includes
         * reports that arrive while no toggle is pending.
         */
        void onCarOpened();

        void showError(ErrorDescription error);
    }

    public interface NearListener {
        void onNearGas();
    }

    /**
     * Bundle key under which newInstance stores the parcelable RentInfo and onCreate reads it
     * back.
     */
    private static final String ARGUMENT_RENT_INFO = "ARGUMENT_RENT_INFO";

    /**
     * The request codes are passed to setTargetFragment for RefuelingDialog and FuelGetDialog.
     * onActivityResult dispatches on them.
     */
    private static final int REFUELING_REQ_CODE = 8888;
    private static final int FUELGET_REQ_CODE = 7777;

    private TextView rentTitleTxt;
    private TextView rentTimerTxt;   // Таймер аренды, либо пробег
    private ImageView openCloseCarBtn;
    private ImageView fillFuelInfoBtn;
    /**
     * Created in onCreate, started in onStart and stopped in onStop. While running it calls
     * onTimeToUpdateRentTimeView.
     */
    private RentTimeViewUpdater rentTimeViewUpdater;
    /**
     * Plays the sound on every click in onClick, and is released in onDestroy.
     */
    private WeldebexSoundManager soundManager = new WeldebexSoundManager();

    private InteractionListener interactionListener;
    /**
     * Null until onServiceConnected accepts a WeldebexServiceBinder, and null again after
     * onServiceDisconnected. refreshCarInfo and onDestroy check it before use.
     */
    private IWeldebexServiceBinderInterface weldebexServiceBinderInterface;

    /**
     * Created in onViewCreated. onBackButtonPressed and showCarInfo dereference it, so they need
     * the view to have been created first.
     */
    private IFillFuelInfoDisplay fillFuelInfoDisplay;

    /**
     * Read from the arguments in onCreate. The view setup, timer text and presenter requests
     * dereference it, so the fragment must come from newInstance with a non-null RentInfo.
     */
    private RentInfo rentInfo;

    /**
     * Door state awaited after a toggle. EXPECTED_DOOR_ANY means no toggle is pending and any
     * reported state is accepted.
     */
    private ExpectedDoorState expectedDoorState = ExpectedDoorState.EXPECTED_DOOR_ANY;

    private ProgressBar spinner;

    /**
     * Created by autoRefreshCarInfo in onCreate and cancelled in onDestroy.
     */
    private Timer timer;
    private Button unreadMessages;
    private Button buttonNextCar;
    /**
     * Last car info received from the presenter. directToggleCarDoor reads its door flag to choose
     * between open and close, and does nothing while this is null.
     */
    private CarInfoEntry carInfoEntry;

    /**
     * Delay in milliseconds before car info is requested again after a toggle, a mismatched door
     * report, or an error while a toggle is pending.
     */
    private static final int DELAY_BEFORE_ASK_DOOR_STATE = 2000;

    /**
     * Gas values below this show the low-tank icon. For example, 19 gives fuel_tank_low and 20
     * gives fuel_tank.
     */
    private static final int FUEL_TANK_LOW = 20;

    /**
     * Set through setOrdercallback. onOrderStateOk hands each received Order to it when it is not
     * null.
     */
    private Consumer<Order> orderCallback;

    /**
     * The value is set by directToggleCarDoor and reset to EXPECTED_DOOR_ANY by updateCarInfo.
     */
    enum ExpectedDoorState {
        EXPECTED_DOOR_OPEN,
        EXPECTED_DOOR_CLOSE,
        EXPECTED_DOOR_ANY
    }

    @Override
    public RentControlPresenter createPresenter() {
        return new RentControlPresenter();
    }

    public static RentControlFragment newInstance(RentInfo rentInfo) {
        log.debug("newInstance");

        RentControlFragment fragment = new RentControlFragment();

        Bundle args = new Bundle();
        // Keeping RentInfo in the arguments Bundle lets the framework restore it when it recreates
        // the fragment, so onCreate can read it again.
        args.putParcelable(ARGUMENT_RENT_INFO, rentInfo);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * обратная связь с активити.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting activity does not implement
        // InteractionListener.
        interactionListener = (InteractionListener) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug("onCreate");

        Bundle args = getArguments();
        if (args != null) {
            // rentInfo stays null if there are no arguments. Code that dereferences it would then
            // fail.
            rentInfo = args.getParcelable(ARGUMENT_RENT_INFO);
        }

        rentTimeViewUpdater = new RentTimeViewUpdater();
        // The updater calls back into this fragment through onTimeToUpdateRentTimeView.
        rentTimeViewUpdater.setTimeToUpdateRentTimeViewListener(this);

        //подключение к сервису.
        if (getActivity() != null) {
            Intent bindServiceIntent = new Intent(getActivity(), WeldebexService.class);
            // Flags 0 do not create the service, so the connection arrives only once
            // WeldebexService is running. Until then weldebexServiceBinderInterface stays null and
            // refreshes do nothing.
            getActivity().bindService(bindServiceIntent, this, 0);
        }

        // Starts the periodic refresh right away. refreshCarInfo skips the service call until the
        // binding has delivered the interface.
        autoRefreshCarInfo();

        AlphaAnimation anim = new AlphaAnimation(0.5F, 1.0F);
        anim.setRepeatCount(AlphaAnimation.INFINITE);
        anim.setDuration(400);
        anim.setRepeatMode(AlphaAnimation.REVERSE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.debug("onCreateView");
        View layout = inflater.inflate(R.layout.fragment_rent_control, container, false);

        rentTitleTxt = layout.findViewById(R.id.rent_control_fragment_txt_rent_title);
        TextView carBrand = layout.findViewById(R.id.rent_control_fragment_txt_car_brand_and_model);
        TextView carRegistrationFirstChar = layout.findViewById(R.id.rent_control_fragment_txt_car_registration_first_chars);
        TextView carRegistrationCode = layout.findViewById(R.id.rent_control_fragment_txt_car_registration_number);
        TextView carRegistrationLastChar = layout.findViewById(R.id.rent_control_fragment_txt_car_registration_last_chars);
        TextView carRegistrationRegionCode = layout.findViewById(R.id.rent_control_fragment_txt_car_registration_district);
        rentTimerTxt = layout.findViewById(R.id.rent_control_fragment_txt_timer);
        openCloseCarBtn = layout.findViewById(R.id.rent_control_fragment_btn_open_close_car);
        // Starts with no animation and the locked icon. updateCarInfo later switches the icon to
        // match the reported door state.
        openCloseCarBtn.setAnimation(null);
        openCloseCarBtn.setImageResource(R.drawable.lock_car_background);
        unreadMessages = layout.findViewById(R.id.unread_messages_button);
        unreadMessages.setOnClickListener(this);

        // Shows or hides the unread-messages button from the stored message count now that the
        // button exists.
        updateIconVisability();

        View signalView = layout.findViewById(R.id.rent_control_fragment_btn_signal);
        View showPathToCarView = layout.findViewById(R.id.rent_control_fragment_btn_show_path_to_car);
        View getDamagePhotoView = layout.findViewById(R.id.rent_control_fragment_btn_get_damage_photo);
        LinearLayoutCompat endRentView = layout.findViewById(R.id.rent_control_fragment_btn_end_rent);

        WeldebexFontsManager.setFont(carBrand, WeldebexFontsManager.Fonts.ROBOTO_BOLD);
        WeldebexFontsManager.setFont(rentTimerTxt, WeldebexFontsManager.Fonts.ROBOTO_BOLD);

        // The plate is split into four views: the first character, characters 1 to 3 padded with
        // spaces, characters 4 and 5, and the rest. For example, "A123BC77" gives "A", " 123 ",
        // "BC" and "77". A plate shorter than 6 characters makes substring throw.
        carRegistrationFirstChar.setText(rentInfo.getCarRegPlate().substring(0, 1));
        carRegistrationCode.setText(String.format(" %s ", rentInfo.getCarRegPlate().substring(1, 4)));
        carRegistrationLastChar.setText(rentInfo.getCarRegPlate().substring(4, 6));
        carRegistrationRegionCode.setText(rentInfo.getCarRegPlate().substring(6));

        // These calls store the price, but updateRentTimeTxt returns early while the fragment is
        // not resumed. The texts are filled by a later update once it is resumed.
        onRentPriceUpdate(rentInfo.getPrice());
        updateRentTimeTxt();

        // replace removes every occurrence of "new" in the model. For example, "Polo new" becomes
        // "Polo ", with a trailing space.
        carBrand.setText(String.format(Locale.getDefault(), "%s %s", rentInfo.getBrand(), rentInfo.getModel().replace("new", "")));

        openCloseCarBtn.setOnClickListener(this);
        getDamagePhotoView.setOnClickListener(this);
        signalView.setOnClickListener(this);
        showPathToCarView.setOnClickListener(this);
        endRentView.setOnClickListener(this);

        spinner = layout.findViewById(R.id.progressBar);
        // hideSpinner also enables the door button, so the button starts clickable.
        hideSpinner();

        Button taskButton = layout.findViewById(R.id.buttonTask);
        buttonNextCar = layout.findViewById(R.id.buttonNextCar);

        // The task and next-car buttons work only in the isInternalVersion build; otherwise GONE
        // removes them from the layout.
        if (Configuration.isInternalVersion()) {
            taskButton.setOnClickListener(v -> showTask());
            buttonNextCar.setOnClickListener(v -> navigateNextCar());
        } else {
            taskButton.setVisibility(View.GONE);
            buttonNextCar.setVisibility(View.GONE);
        }

        return layout;
    }

    /**
     * Reads the count of new messages saved by ApplicationSettings. A count above zero shows the
     * messages button. It does nothing while detached.
     */
    private void updateIconVisability() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            int messagesOnServer = ApplicationSettings.getNewMessage(activity);
            setPrivateAccountMessagesIconVisability(messagesOnServer > 0);
        }
    }

    /**
     * INVISIBLE hides the button but keeps its layout space. The null check covers calls that
     * arrive before onCreateView has found the button.
     */
    private void setPrivateAccountMessagesIconVisability(boolean isShow) {
        if (unreadMessages == null) return;
        if (isShow) {
            unreadMessages.setVisibility(View.VISIBLE);
        } else {
            unreadMessages.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log.debug("onViewCreated");

        fillFuelInfoBtn = view.findViewById(R.id.rent_control_fragment_img_fill_fuel_info);
        fillFuelInfoBtn.setOnClickListener(this);

        // The display is given the minute-tariff flag and a callback to onNearGas, which starts
        // the gas station search.
        fillFuelInfoDisplay = new FillFuelInfoDisplay(getActivity(),
                isMinuteTarif(),
                () -> onNearGas());

        ViewGroup dialogsContainer = view.findViewById(R.id.rent_control_fragment_container_dialogs);
        fillFuelInfoDisplay.setContainer(dialogsContainer);
        // Gives the display the same activity callbacks the fragment uses.
        fillFuelInfoDisplay.setInteractionListener(interactionListener);
    }

    /**
     * True for the three minute-based rent types. updateRentTimeTxt makes the same check to choose
     * between cost and elapsed time.
     */
    private boolean isMinuteTarif() {
        return rentInfo.getRentType() == ICarTenant.RentType.RENT_TYPE_FOR_MINUTES
            || rentInfo.getRentType() == ICarTenant.RentType.RENT_TYPE_FOR_MINUTES_RAVON
            || rentInfo.getRentType() == ICarTenant.RentType.RENT_TYPE_FOR_MINUTES2;
    }

    @Override
    public void onStart() {
        log.debug("onStart");
        super.onStart();
        // Registering in onStart and unregistering in onStop means the @Subscribe handlers only
        // receive events while the fragment is started.
        EventBus.getDefault().register(this);
        rentTimeViewUpdater.start();
        log.debug("rentInfo.getTimeToStartPaidPeriod()=" + rentInfo.getTimeToStartPaidPeriod());
    }

    @Override
    public void onResume() {
        super.onResume();
        log.debug("onResume");
        updateIconVisability();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null && activity.getSupportActionBar() != null) {
            String title= getString(R.string.car_access);
            activity.getSupportActionBar().setTitle(title);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // The 50 ms post on the main looper runs the service refresh after onResume has returned.
        handler.postDelayed(() -> refreshCarInfo(), 50);
        // Asks the presenter for car info without the fuel dialog, so the door and gas icons match
        // the car on every resume.
        onGetFillFuel(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log.debug("onDestroyView");
    }

    @Override
    public void onStop() {
        log.debug("onStop");
        super.onStop();
        rentTimeViewUpdater.stop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        log.debug("onDestroy");
        super.onDestroy();
        try {
            // Timer cancel and unbindService are wrapped together. Any exception is logged so the
            // listener removal and sound release below still run.
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
            Activity activity = getActivity();
            if (activity != null) {
                activity.unbindService(this);
            }
        } catch (Exception e) {
            log.error("err", e);
        }

        if (weldebexServiceBinderInterface != null) {
            // Undoes the addRentUpdateListener done in onServiceConnected so the service stops
            // calling onRentPriceUpdate.
            weldebexServiceBinderInterface.getCarTenant().removeRentUpdateListener(this);
        }

        soundManager.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        log.debug("onServiceConnected");
        // Any other binder type is ignored, and the service interface stays null.
        if (service instanceof WeldebexService.WeldebexServiceBinder) {
            WeldebexService.WeldebexServiceBinder serviceBinder = (WeldebexService.WeldebexServiceBinder) service;
            weldebexServiceBinderInterface = serviceBinder.getServiceInterface();

            // After this, the car tenant reports price changes through onRentPriceUpdate, possibly
            // from a background thread.
            weldebexServiceBinderInterface.getCarTenant().addRentUpdateListener(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        log.debug("onServiceDisconnected");
        weldebexServiceBinderInterface = null;
    }

    //=== onClick and callback's ==================================================

    @Override
    public void onClick(View clickedView) {
        log.debug("onClick");
        soundManager.playSound(this.getContext());
        switch (clickedView.getId()) {
            case R.id.rent_control_fragment_btn_open_close_car:
                // showSpinner also disables the door button. It stays disabled until a car info
                // answer or error calls hideSpinner, which blocks a second toggle meanwhile.
                showSpinner();

                directToggleCarDoor(); //Быстрое переключение двери - напрямую без прерывания через сервис
                // After DELAY_BEFORE_ASK_DOOR_STATE ms, car info is requested again so
                // updateCarInfo can compare the reported door with expectedDoorState.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    onGetFillFuel(false);
                }, DELAY_BEFORE_ASK_DOOR_STATE);
                break;

            case R.id.rent_control_fragment_btn_get_damage_photo:
                interactionListener.onTakeDamagePhotoBtnClicked();
                break;

            case R.id.rent_control_fragment_btn_signal:
                interactionListener.onSignalBtnClicked();
                break;

            case R.id.rent_control_fragment_btn_show_path_to_car:
                interactionListener.onShowPathToCarBtnClicked();
                break;

            case R.id.unread_messages_button:
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, MessagesActivity.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.show_activity_private_account, R.anim.hide_activity_main_open_menu_item);
                }
                break;

            case R.id.rent_control_fragment_btn_end_rent:
                // In the isInternalVersion build, ending the rent first asks for the car's
                // remaining tasks instead of releasing directly.
                if (Configuration.isInternalVersion()) {
                    presenter.requestRemainedTasksForCar(rentInfo.getCarID());
                } else {
                    onReleaseCar();
                }
                break;

            case R.id.rent_control_fragment_img_fill_fuel_info:
                // This is the only call that passes true to the presenter. The door button,
                // onResume and the retry paths pass false.
                onGetFillFuel(true);
                break;

            default:
                log.error("unknown onClick");
        }
        log.debug("onClick  end.");
    }

    //Быстрое переключение двери - напрямую без прерывания через сервис
    private void directToggleCarDoor() {
        // With no car info yet, or no activity listener, nothing is sent and expectedDoorState
        // stays as it was.
        if ((carInfoEntry != null) && (interactionListener != null)) {
            if(carInfoEntry.isDoorOpen()) {
                interactionListener.directTCPCloseDoor();
                // The expected state is the opposite of the last reported one, and updateCarInfo
                // checks later answers against it.
                expectedDoorState = ExpectedDoorState.EXPECTED_DOOR_CLOSE;
            } else {
                interactionListener.directTCPOpenDoor();
                expectedDoorState = ExpectedDoorState.EXPECTED_DOOR_OPEN;
            }
        }
    }

    private void onReleaseCar() {
        log.debug("onReleaseCar");

        // A positive time to the paid period ends the rent at once with a fuel value of 4; otherwise
        // the release waits on the remaining-fuel request.
        boolean isStartPaidPeriod = rentInfo.getTimeToStartPaidPeriod() > 0;

        // The spinner stays until doReleaseCar or an error hides it.
        showSpinner();

        if (!isStartPaidPeriod) {
            // Sends the car ID as a string to ask the presenter for the car's remaining fuel.
            presenter.getRestFuel(String.valueOf(rentInfo.getCarID()));
        } else {
            doReleaseCar(4, isStartPaidPeriod);
        }

    }

    /**
     * Shows the spinner and requests car info for the rented car. showDialog is passed on
     * unchanged to the presenter.
     */
    private void onGetFillFuel(boolean showDialog) {
        log.debug("onGetFillFuel  showDialog={}", showDialog);
        showSpinner();
        presenter.getCarInfo(String.valueOf(rentInfo.getCarID()), showDialog);
    }

    @Override
    public void doReleaseCar(int fuel, boolean isStartPaidPeriod) {

        // Ends the fuel-info request state in the activity before asking it to end the rent. The
        // LogEvent call runs even when the listener is null.
        hideSpinner();

        if (this.interactionListener != null) {
            this.interactionListener.onRequestFillFuelInfoEnd();
            this.interactionListener.onEndRentRequest(fuel, isStartPaidPeriod);
        }

        LogEvent.releaseCar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.debug("onActivityResult()");
        // Only the two dialog request codes are handled. Other codes are ignored.
        if (requestCode == FUELGET_REQ_CODE) {
            onDialogFuelGetResult(resultCode, data);
        } else if (requestCode == REFUELING_REQ_CODE) {
            onDialogRefuelingResult(resultCode, data);
        }
    }

    /**
     * Может вызываться из фонового потока.
     */
    @Override
    public void onTimeToUpdateRentTimeView() {
        Activity activity = getActivity();
        if (activity != null) {
            // The timer callback may come from a background thread, so the text is updated on the
            // UI thread. Nothing happens while the fragment is detached.
            activity.runOnUiThread(() -> updateRentTimeTxt());
        }
    }

    /**
     * Может вызываться из фонового потока.
     */
    @Override
    public void onRentPriceUpdate(float rentPrice) {
        log.debug("onRentPriceUpdate()  rentPrice=" + rentPrice);

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // The price is written inside the UI-thread runnable, so updateRentTimeTxt reads
                // it on the same thread that draws it.
                rentInfo.setPrice(rentPrice);
                updateRentTimeTxt();
            });
        }

    }

    @Override
    public boolean onBackButtonPressed() {
        // Consumes the back press only to close a visible fuel display. Returning false lets the
        // caller handle it.
        if (fillFuelInfoDisplay.isVisible()) {
            fillFuelInfoDisplay.hide();
            return true;
        } else {
            return false;
        }
    }

    //=== utils ===================================================================

    private void updateRentTimeTxt() {
        // Skips updates unless the fragment is resumed and its views and rentInfo exist. Calls
        // made earlier therefore change nothing on screen.
        if (!isResumed()) {
            return;
        }

        if (rentTitleTxt == null || rentTimerTxt == null || rentInfo == null) {
            return;
        }

        Resources resources;
        if (getActivity() != null) {
            resources = getActivity().getResources();
        } else {
            // Falls back to the application's resources when the fragment has no activity.
            resources = WeldebexApplication.getInstance().getApplicationContext().getResources();
        }

        // A positive time before the paid period shows a countdown as mm:ss. After that, the title
        // and value show cost or duration together with the mileage.
        if (rentInfo.getTimeToStartPaidPeriod() > 0) {
            rentTitleTxt.setText(resources.getString(R.string.rent_timestart));
            rentTimerTxt.setText(formatTimeSeconds(rentInfo.getTimeToStartPaidPeriod()));
        } else {
            String title = null;
            String value = null;
            if ((rentInfo.getRentType() == ICarTenant.RentType.RENT_TYPE_FOR_MINUTES)
                || (rentInfo.getRentType() == ICarTenant.RentType.RENT_TYPE_FOR_MINUTES_RAVON)
                || (rentInfo.getRentType() == ICarTenant.RentType.RENT_TYPE_FOR_MINUTES2)) {
                title = resources.getString(R.string.rent_cost) + " / " + "Текущий пробег";
                value = FundsValueFormatter.format(rentInfo.getPrice()) + " Р / " + rentInfo.getMileage() + " км";
            } else {
                title = resources.getString(R.string.rent_duration) + " / " + "Текущий пробег";
                // Elapsed time is measured from the rent's local start time to the current wall
                // clock.
                value = formatTimeHours(System.currentTimeMillis() - rentInfo.getLocalStartTime()) + " / " + rentInfo.getMileage() + " км";
            }
            rentTitleTxt.setText(title);
            rentTimerTxt.setText(value);
        }
    }

    /**
     * Converts milliseconds to minutes and seconds without capping the minutes. For example,
     * 125000 ms gives "02:05" and 3700000 ms (3700 s) gives "61:40".
     */
    private static String formatTimeSeconds(long time) {
        long seconds = (time / 1000) % 60;
        long minutes = ((time / 1000) / 60);
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * Converts milliseconds to hours and minutes and drops the seconds. For example, 5430000 ms is
     * 90 minutes, which gives "01ч:30м".
     */
    private static String formatTimeHours(long time) {
        long minutes = (time / 1000 / 60) % 60;
        long hours = ((time / 1000 / 60) / 60);
        return String.format(Locale.getDefault(), "%02dч:%02dм", hours, minutes);
    }

    private String makeBtNameMask(String btDeviceName) {

        String s = btDeviceName.replaceAll("[^0-9]", "");
        return s.substring(0, Math.min(s.length(), 7));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        log.debug("event:" + event.code.toString() + " " + event.message);
        switch (event.code) {
            default:
                log.error("unknown:{}", event.code);
        }
    }

    /**
     * Called on the main thread, so the button visibility can be changed directly. Only server
     * chat messages refresh the icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageChatEvent chatEvent) {
        if (chatEvent.code == MessageChatEvent.CodeMessage.CODE_TCP_CHAT_SERVER_MESSAGE) {
            updateIconVisability();
        }
    }

    public void showError(String title, String description, boolean canceled) {
        log.debug("showError " + title + "  " + description);
        // When canceled is true, the error is only logged.
        if (!canceled) {
            interactionListener.showError(new ErrorDescription(title, description));
        }
    }

    /**
     * Запрос обновления данных по текущему авто.
     */
    private void refreshCarInfo() {
        // Runs on the timer's thread and, after onResume, on the main thread. The refresh is sent
        // only when the device is online and the service is bound.
        log.debug("refreshCarInfo");
        if (NetUtils.isOnline()) {
            if (weldebexServiceBinderInterface != null) {
                weldebexServiceBinderInterface.getCarTenant().refreshCarInfo();
            }
        } else {
            log.debug("error: Network is not awaible now!");
        }
    }

    private void autoRefreshCarInfo() {
        log.debug("autoRefreshCarInfo");

        // The first run happens immediately, then every 60000 ms on the Timer's own background
        // thread until onDestroy cancels it.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                log.debug("timer");
                refreshCarInfo();
            }
        }, 0, 60000);
    }

    //=== network =================================================================

    @Override
    public void showCarInfo(CarInfoEntry carInfoEntry) {
        log.debug("showCarInfo {}", carInfoEntry);

        this.carInfoEntry = carInfoEntry;

        hideSpinner();

        updateGasIcon(carInfoEntry.getGas() < FUEL_TANK_LOW);

        if (interactionListener != null) {
            interactionListener.onRequestFillFuelInfoEnd();
        }

        fillFuelInfoDisplay.setFuelValue(carInfoEntry.getGas());
        fillFuelInfoDisplay.setMinFillFuelValue(carInfoEntry.getFcmin());
        fillFuelInfoDisplay.setMaxFillFuelValue(carInfoEntry.getFcmax());
        fillFuelInfoDisplay.show();
    }

    @Override
    public void updateCarInfo(CarInfoEntry carInfoEntry) {

        log.debug("== updateCarInfo  {}", carInfoEntry);

        // Stored before the door check so directToggleCarDoor uses the latest reported state.
        this.carInfoEntry = carInfoEntry;

        updateGasIcon(carInfoEntry.getGas() < FUEL_TANK_LOW);

        hideSpinner();
        log.debug("==show door status == open = {}", carInfoEntry.isDoorOpen());
        // Checks the door after a toggle. If the reported state matches expectedDoorState, or
        // expectedDoorState is EXPECTED_DOOR_ANY, the icon is set and the method returns; a match
        // resets expectedDoorState to EXPECTED_DOOR_ANY. A mismatch resets it too and falls
        // through to one more poll, so the next response is accepted whatever it reports.
        if (carInfoEntry.isDoorOpen()) {
            if (expectedDoorState == ExpectedDoorState.EXPECTED_DOOR_OPEN) {
                expectedDoorState = ExpectedDoorState.EXPECTED_DOOR_ANY;
                openCloseCarBtn.setImageResource(R.drawable.unlock_car_background);
                // Also called for open reports while no toggle is pending.
                interactionListener.onCarOpened();
                return;
            } else if (expectedDoorState == ExpectedDoorState.EXPECTED_DOOR_ANY) {
                openCloseCarBtn.setImageResource(R.drawable.unlock_car_background);
                interactionListener.onCarOpened();
                return;
            }
            else {
                expectedDoorState = ExpectedDoorState.EXPECTED_DOOR_ANY;
            }
        } else {
            if (expectedDoorState == ExpectedDoorState.EXPECTED_DOOR_CLOSE) {
                expectedDoorState = ExpectedDoorState.EXPECTED_DOOR_ANY;
                openCloseCarBtn.setImageResource(R.drawable.lock_car_background);
                return;
            } else if (expectedDoorState == ExpectedDoorState.EXPECTED_DOOR_ANY) {
                openCloseCarBtn.setImageResource(R.drawable.lock_car_background);
                return;
            }
            else {
                expectedDoorState = ExpectedDoorState.EXPECTED_DOOR_ANY;
            }
        }

        //если дверь закрыта или открыта и не соответствует желаемому (была нажата кнопка), попробуем еще раз.
        showSpinner();
        // For example, tapping while the door is reported closed sets EXPECTED_DOOR_OPEN. If the
        // first answer still says closed, a poll follows 2000 ms later. If that poll also says
        // closed, the lock icon stays and onCarOpened is not called.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            onGetFillFuel(false);
        }, DELAY_BEFORE_ASK_DOOR_STATE);
    }

    /**
     * Switches the fuel button image between the normal and low-tank icons. It is skipped before
     * onViewCreated has found the button.
     */
    private void updateGasIcon(boolean lowGas) {
        if (fillFuelInfoBtn != null) {
            if (lowGas) {
                fillFuelInfoBtn.setImageResource(R.drawable.fuel_tank_low);
            } else {
                fillFuelInfoBtn.setImageResource(R.drawable.fuel_tank);
            }
        }
    }

    @Override
    public void showCarInfoError(int errorCode) {
        hideSpinner();

        // While a toggle is pending, an error schedules another poll. expectedDoorState is not
        // reset here, so the polls repeat every 2000 ms until a successful answer reaches
        // updateCarInfo.
        if (expectedDoorState != ExpectedDoorState.EXPECTED_DOOR_ANY) {
            showSpinner();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                onGetFillFuel(false);
            }, DELAY_BEFORE_ASK_DOOR_STATE);
        }
        else {
            if (interactionListener != null) {
                interactionListener.onRequestFillFuelInfoEnd();
                // The message is the unknown-error text, the numeric error code and the try-later
                // text joined together.
                interactionListener.showError(new ErrorDescription(errorCode,
                        getString(R.string.searchcar_error_title),
                        getString(R.string.searchcar_error_unknown) + errorCode + getString(R.string.searchcar_error_trylater)));
            }
        }
    }

    /**
     * Reached from the fuel display's near-gas callback. It shows the spinner and asks the
     * presenter for stations.
     */
    private void onNearGas() {
        showSpinner();
        presenter.findStations();
    }

    @Override
    public void onStationInfoSuccess(List<StationInfoEntity> entries, int valueTank) {

        hideSpinner();

        try {
            FragmentManager stationDialogManager = getFragmentManager();
            assert stationDialogManager != null;

            FuelGetDialog dialog = FuelGetDialog.newInstance(entries, valueTank);
            // The target fragment and FUELGET_REQ_CODE route the dialog's result to
            // onActivityResult and then to onDialogFuelGetResult. A null FragmentManager ends in a
            // logged NullPointerException.
            dialog.setTargetFragment(this, FUELGET_REQ_CODE);
            dialog.show(stationDialogManager, "XERWAM");
        } catch (NullPointerException e) {
            log.error("", e);
        }
    }

    @Override
    public void onStationInfoFailed(String message) {
        log.debug("onStationInfoFailed:={}", message);
        showError(message);
    }

    /**
     * Only RESULT_OK is handled. The station is restored from the RESULT_STATION bytes with Java
     * object deserialization, and with the column and volume extras it is sent to the presenter
     * for refueling. Any failure is logged and no request is made.
     */
    private void onDialogFuelGetResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // obtain the filled data
            assert data != null;
            Bundle extras = data.getExtras();
            assert extras != null;
            try (ByteArrayInputStream bis = new ByteArrayInputStream(extras.getByteArray("RESULT_STATION"));
                 ObjectInput in = new ObjectInputStream(bis)) {
                StationInfoEntity entry = (StationInfoEntity) in.readObject();
                int column = extras.getInt("RESULT_COLUMN");
                int volume = extras.getInt("RESULT_VOLUME");
                log.debug("entry={} columnId={} fuelVolume={}", entry, column, volume);
                showSpinner();
                getPresenter().refueling(entry, column, volume);
            } catch (Exception e) {
                log.error("", e);
            }
        }
    }

    private void onDialogRefuelingResult(int resultCode, Intent data) {
        log.debug("onDialogRefuelingResult");
    }

    @Override
    public void onShowOrder(Order order, StationInfoEntity entry) {
        hideSpinner();
        try {
            // No dialog is opened while the fragment is being removed. Otherwise RefuelingDialog
            // is shown for the order, with REFUELING_REQ_CODE as its target request code.
            if (!isRemoving()) {
                FragmentManager refuelingDialogManager = getFragmentManager();
                assert refuelingDialogManager != null;
                RefuelingDialog dialog = RefuelingDialog.newInstance(order, entry);
                dialog.setTargetFragment(this, REFUELING_REQ_CODE);
                dialog.show(refuelingDialogManager, "XERWAM");
            }
        } catch (NullPointerException e) {
            log.error("", e);
        }
    }

    @Override
    public void onFailedOrder(String message) {
        log.debug("onFailedOrder:={}", message);
        showError(message);
    }

    // =========== state helpers ==============================================

    private void showSpinner() {
        // Showing and hiding the spinner always change the door button's enabled state with it.
        spinner.setVisibility(View.VISIBLE);
        openCloseCarBtn.setEnabled(false);
    }

    private void hideSpinner() {
        spinner.setVisibility(View.GONE);
        openCloseCarBtn.setEnabled(true);
    }

    @Override
    public void refreshOrder(String orderId) {
        // Asks the presenter for the order's state. onOrderStateOk forwards a received order to
        // orderCallback.
        getPresenter().getStateOrder(orderId);
    }

    @Override
    public void onOrderStateFailed(String message) {
        log.debug("onOrderStateFailed:={}", message);
        showError(message);
    }

    @Override
    public void onOrderStateOk(Order order) {
        log.debug("onOrderStateOk:={}", order);
        if (orderCallback != null) {
            orderCallback.accept(order);
        }
    }

    @Override
    public void setOrdercallback(Consumer<Order> callback) {
        orderCallback = callback;
    }

    /**
     * Hides the spinner, then shows a cancelable alert with the message. A missing context ends in
     * a logged NullPointerException instead of a dialog.
     */
    private void showError(String message) {

        hideSpinner();

        try {
            Context context = getContext();
            assert context != null;
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setTitle("Произошла ошибка");
            builder.setMessage(message);
            builder.setCancelable(true);

            builder.setPositiveButton(
                "ОК",
                (dialog, id) -> {
                    dialog.cancel();
                });

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (NullPointerException e) {
            log.error("", e);
        }
    }

    //==== tasks ==========================================

    private void showTask() {
        log.debug("showTask");
        // The spinner stays until showAvailableTasksForCar or its error callback hides it.
        showSpinner();
        presenter.requestTasksForCar(rentInfo.getCarID());
    }

    private void navigateNextCar() {
        log.debug("navigateNextCar TODO!!!");
        // Asks the activity to show the path to the tasks.
        interactionListener.onShowPathToTasks();
    }

    @Override
    public void showAvailableTasksForCar(TasksListEntry tasksListEntry) {
        hideSpinner();
        log.debug("tasksListEntry:{}", tasksListEntry);

        try {
            if (!isRemoving()) {
                // An empty list gets a plain alert. A non-empty one opens TaskDialog under the tag
                // TAG_TASK_DIALOG, which onTaskChanged uses to find and dismiss it.
                if (tasksListEntry.getTasks().isEmpty()) {
                    Context context = getContext();
                    assert context != null;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    builder.setTitle("Список задач");
                    builder.setMessage("Для данного автомобиля нет задач");
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "Выйти",
                            (dialog, id) -> {
                                dialog.cancel();
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    FragmentManager dialogManager = getFragmentManager();
                    if (dialogManager != null) {
                        TaskDialog dialog = TaskDialog.newInstance(tasksListEntry, true, false);
                        dialog.setTargetFragment(this, TaskDialog.TASK_DIALOG);
                        dialog.show(dialogManager, "TAG_TASK_DIALOG");
                    }
                }
            }
        } catch (Exception e) {
            log.error("", e);
        }
    }

    @Override
    public void showAvailableTasksForCarError(int errorCode, String errorMessage) {
        hideSpinner();
        showError(errorMessage);
    }

    @Override
    public void beforeReleaseCar(TasksListEntry tasksListEntry) {
        log.debug("beforeReleaseCar {}", tasksListEntry);
        // With no tasks, null or empty, the rent is released at once. Otherwise a non-cancelable
        // dialog asks first: the positive button only closes it, and the negative button releases
        // the car.
        if ((tasksListEntry.getTasks() == null) || (tasksListEntry.getTasks().isEmpty())) {
            onReleaseCar();
        }
        else {
            try {
                Context context = getContext();
                assert context != null;
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                builder.setTitle("Внимание");
                builder.setMessage("Для данного автомобиля есть незавершенные задачи!\n Вернуться к задачам?");
                builder.setCancelable(false);

                builder.setPositiveButton(
                        "Вернуться",
                        (dialog, id) -> {
                            dialog.cancel();
                        });

                builder.setNegativeButton(
                        "Завершить",
                        (dialog, id) -> {
                            // DO FINISH
                            onReleaseCar();
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            } catch (NullPointerException e) {
                log.error("", e);
            }
        }
    }

    @Override
    public void onTaskChanged(int taskId) {
        try {
            if (!isRemoving()) {
                FragmentManager rentControlDialogManager = getFragmentManager();
                assert rentControlDialogManager != null;
                // Finds the open TaskDialog by the tag used in showAvailableTasksForCar and
                // dismisses it. If no such dialog exists, the NullPointerException is logged.
                TaskDialog dialog = (TaskDialog) (rentControlDialogManager.findFragmentByTag("TAG_TASK_DIALOG"));
                assert dialog != null;
                dialog.dismiss();
            }
        } catch (NullPointerException e) {
            log.error("", e);
        }
    }

    @Override
    public void startRentForTask(TaskEntry taskEntry) {
        log.error("startRentForTask is not available here");
    }

    @Override
    public void acceptAvailableTask(int taskId) {
        log.debug("acceptAvailableTask");
        // The three task actions pass the task ID to the presenter unchanged.
        getPresenter().acceptAvailableTask(taskId);
    }

    @Override
    public void cancelAcceptedTask(int taskId) {
        log.debug("cancelAcceptedTask");
        getPresenter().cancelAcceptedTask(taskId);
    }

    @Override
    public void finishAcceptedTask(int taskId) {
        log.debug("finishAcceptedTask");
        getPresenter().finishAcceptedTask(taskId);
    }

    @Override
    public void navigateToNextFailed(String message) {
        showError(message);
    }

    @Override
    public void navigateToNextTarget(LatLng targetLatLng) {
        try {
            FragmentActivity activity = Objects.requireNonNull(getActivity());
            // Opens the navigation popup anchored at the next-car button for the target
            // coordinates. Without an activity, requireNonNull throws and the exception is logged.
            NavigatorMenuPopup navigator = new NavigatorMenuPopup(activity, buttonNextCar, targetLatLng, null);
            navigator.create();
        } catch (NullPointerException e) {
            log.error("", e);
        }
    }

    @Override
    public void onErrorToast(String message) {

    }
}
