/*
 * Shows the details of one rental. onCreate binds the toolbar, progress and error displays and all
 * the views, reads the rent id from the intent and asks the presenter to load it. onSuccesRent
 * hides the progress, fills the price, times, car, duration, mileage, fuel and cost fields and
 * reveals the data view. It picks which cost rows are visible from the parity of the tariff id,
 * and the same flag selects the duration unit. onErrorRent hides the progress and shows an error;
 * confirming it closes the screen. The track button opens the track screen with the id the
 * presenter reports, and the support menu item goes through the permissions dispatcher.
 */
package club.weldebex.ui.activities.transactions;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import club.weldebex.R;
import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.presenters.DetailsRentPresenter;
import club.weldebex.presentation.ui.activities.TrackActivity;
import club.weldebex.presentation.ui.mvpview.DetailsRentMvpView;
import club.weldebex.rest.entity.DetailsRentEntity;
import club.weldebex.ui.displays.IErrorsDisplay;
import club.weldebex.ui.displays.IProcessDisplay;
import club.weldebex.ui.displays.impl.ActivityErrorsDisplay;
import club.weldebex.ui.displays.impl.ActivityProcessDisplay;
import club.weldebex.ui.utils.SupportMenu;
import club.weldebex.utils.DateUtils;
import club.weldebex.utils.FundsValueFormatter;

import com.hannesdorfmann.mosby3.mvp.MvpActivity;
import com.squareup.leakcanary.RefWatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("ALL")
public class TransactionDetailsRentActivity extends MvpActivity<DetailsRentMvpView, DetailsRentPresenter>
		implements DetailsRentMvpView, IErrorsDisplay.OnErrorsDisplayActionListener {

	private static final Logger log = LoggerFactory.getLogger(TransactionDetailsRentActivity.class);

	/**
	 * The same key reads this screen's rent id and passes the id on to the track screen.
	 */
	public static final String RENT_ID = "RENT_ID";

	@Override
	public DetailsRentPresenter createPresenter() {
		return new DetailsRentPresenter();
	}

	private IErrorsDisplay errorsDisplay;

	private IProcessDisplay processDisplay;

	private TextView rentStartTimeTxt;
	private TextView rentEndTimeTxt;
	private TextView carNumberTxt;
	private TextView carModelTxt;
	private TextView rentPriceTxt;

	private View rootDataView;

	private TextView duration;
	private TextView mileage;
	private TextView fuelLevelStart;
	private TextView fuelLevelEnd;

	private TextView costDriving;
	private TextView costParking;
	private TextView costFuel;
	private TextView costDriving2;
	private TextView costOverdrive;

	/**
	 * These four wrap the cost rows that onSuccesRent shows or hides according to the tariff.
	 */
	@SuppressWarnings("WeakerAccess")
	RelativeLayout costDrivingLayout;
	@SuppressWarnings("WeakerAccess")
	RelativeLayout costParkingLayout;
	@SuppressWarnings("WeakerAccess")
	RelativeLayout costFuelLayout;
	@SuppressWarnings("WeakerAccess")
	RelativeLayout costDriving2Layout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_details_rent);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar()!= null){
			getSupportActionBar().setTitle(getString(R.string.transaction_detail));
		}

		toolbar.setNavigationIcon(R.drawable.back_arrow);
		toolbar.setNavigationOnClickListener(view -> {
			onBackPressed();
		});

		errorsDisplay = new ActivityErrorsDisplay(this);
		errorsDisplay.setOnErrorsDisplayActionListener(this);

		processDisplay = new ActivityProcessDisplay(this);
		// The progress stays up until one of the presenter callbacks hides it.
		processDisplay.show();

		rootDataView = findViewById(R.id.transaction_details_rent_activity_layout_data);

		rentPriceTxt = findViewById(R.id.transaction_details_rent_activity_txt_price);
		rentStartTimeTxt = findViewById(R.id.transaction_details_rent_activity_txt_rent_start_time);
		rentEndTimeTxt = findViewById(R.id.transaction_details_rent_activity_txt_rent_end_time);
		carNumberTxt = findViewById(R.id.transaction_details_rent_activity_txt_car_number);
		carModelTxt = findViewById(R.id.transaction_details_rent_activity_txt_car_model);

		duration = findViewById(R.id.transaction_duration);
		mileage = findViewById(R.id.transaction_mileage);
		fuelLevelStart = findViewById(R.id.transaction_fuel_level_start);
		fuelLevelEnd = findViewById(R.id.transaction_fuel_level_end);

		costDriving = findViewById(R.id.transaction_cost_driving);
		costParking = findViewById(R.id.transaction_cost_parking);
		costFuel = findViewById(R.id.transaction_cost_fuel);
		costDriving2 = findViewById(R.id.transaction_cost_driving2);
		costOverdrive = findViewById(R.id.transaction_cost_overdrive);

		costDrivingLayout = findViewById(R.id.transaction_cost_driving_layout);
		costParkingLayout = findViewById(R.id.transaction_cost_parking_layout);
		costFuelLayout = findViewById(R.id.transaction_cost_fuel_layout);
		costDriving2Layout = findViewById(R.id.transaction_cost_driving2_layout);

		AppCompatButton buttomShowTrack = findViewById(R.id.buttomShowTrack);
		buttomShowTrack.setOnClickListener(view -> startShowTrack());

		// Falls back to 0 when the extra is absent.
		int rentId = getIntent().getIntExtra(RENT_ID, 0);

		// Issued after every view is bound, because both callbacks write to them.
		presenter.getDetailsRentPayments(rentId);

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.show_activity_private_account_open_transaction, R.anim.hide_activity_transaction);
	}

	@Override
	public void onErrorConfirmed(int code) {
		finish();
	}


	/**
	 * Package-private so the permissions dispatcher can call it after the phone permission is
	 * granted; the popup anchors on the toolbar's support action view.
	 */
	void callSupport() {
        View v = findViewById(R.id.action_call_support);
        SupportMenu supportMenu = new SupportMenu(this, v);
        supportMenu.create();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_support, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_call_support) {
			// Routed through the dispatcher so that the phone-call permission is checked or
			// requested first.
			TransactionDetailsRentActivityPermissionsDispatcher.callSupportWithPermissionCheck(this);
			return  true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Lets the dispatcher run callSupport when its request is granted.
		TransactionDetailsRentActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	private void startShowTrack() {

		Intent mIntent = new Intent(this, TrackActivity.class);
		// The id comes back from the presenter and is not read from the intent again; it is
		// forwarded under the same RENT_ID key.
		int rentId = presenter.getRentId();
		log.debug("startShowTrack  RENT_ID:" + rentId);

		mIntent.putExtra(RENT_ID, rentId);
		startActivity(mIntent);
		overridePendingTransition(R.anim.show_activity_transaction, R.anim.hide_activity_private_account_open_transaction);
		}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After destruction the activity is registered with the leak watcher when the application
		// supplies one.
		RefWatcher refWatcher = WeldebexApplication.getRefWatcher(this);
		if (refWatcher!= null) {
			refWatcher.watch(this);
		}
	}

	@Override
	public void onSubButtonClicked(int buttonId) {
	}


	@Override
	public void onSuccesRent(DetailsRentEntity result) {


		processDisplay.hide();

		// Unit strings from resources that are appended to the raw values below.
		String abbr_rub = getString(R.string.abbr_rub);
		String abbr_space = getString(R.string.abbr_space);
		String abbr_km = getString(R.string.abbr_km);
		String abbr_litre = getString(R.string.abbr_litre);
		String abbr_sutok = getString(R.string.abbr_sutok);
		String abbr_minut = getString(R.string.abbr_minut);

		// The price is formatted with a currency suffix and shown with a leading minus as a
		// charge.
		String sFormat = FundsValueFormatter.format(result.getPrice()) + abbr_rub;
		rentPriceTxt.setText("- " + sFormat);
		// Booking and end times arrive in UTC and are shown in local medium format.
		rentStartTimeTxt.setText(DateUtils.mapLocalMiddleFromUTC(result.getBookingTime()));
		rentEndTimeTxt.setText(DateUtils.mapLocalMiddleFromUTC(result.getEndTime()));
		carNumberTxt.setText(result.getCarRegistrationNumber().substring(0, 6) + result.getCarRegistrationNumber().substring(6));
		carModelTxt.setText(result.getCarBrand() + abbr_space + result.getCarModel());

		// Even tariff ids are daily tariffs, odd ones are per-minute
		boolean isTarif24 = result.getTarifId()%2 == 0;

		// A daily tariff hides the driving and parking rows and shows fuel and the second driving
		// row, while a per-minute tariff shows the opposite pair. Examples: tariff 4 gives 4 % 2
		// == 0 and is daily; tariff 7 gives 1 and is per-minute; a negative odd id such as -3
		// gives -1 and is also per-minute.
		if (isTarif24) {
			costDrivingLayout.setVisibility(View.GONE);
			costParkingLayout.setVisibility(View.GONE);
			costFuelLayout.setVisibility(View.VISIBLE);
			costDriving2Layout.setVisibility(View.VISIBLE);

		} else {
			costDrivingLayout.setVisibility(View.VISIBLE);
			costParkingLayout.setVisibility(View.VISIBLE);
			costFuelLayout.setVisibility(View.GONE);
			costDriving2Layout.setVisibility(View.GONE);
		}

		// The duration's unit comes from the same daily or per-minute flag.
		duration.setText(result.getDuration() + (isTarif24?abbr_sutok:abbr_minut));

		// An empty mileage string is shown as 0 with the km unit, not as a bare unit.
		if (result.getMileage().length() == 0) {
			mileage.setText("0" + abbr_km);
		} else {
			mileage.setText(result.getMileage() + abbr_km);
		}
		fuelLevelStart.setText(result.getFuelLevelStart() + abbr_litre);
		fuelLevelEnd.setText(result.getFuelLevelEnd() + abbr_litre);
		costDriving.setText(result.getCostDriving() + abbr_rub);
		costParking.setText(result.getCostParking() + abbr_rub);
		costFuel.setText(result.getCostFuel() + abbr_rub);

		// The driving cost fills both driving rows; only one of them is visible for a given
		// tariff.
		costDriving2.setText(result.getCostDriving() + abbr_rub);
		// The overdrive row is not toggled by tariff and is always filled.
		costOverdrive.setText(result.getCostOverdrive() + abbr_rub);

		// Revealed only once every field has been set.
		rootDataView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onErrorRent(int errcode) {
		processDisplay.hide();
		// Shows the error with its code and the default title and message.
		errorsDisplay.show(errcode, getString(R.string.error_title), getString(R.string.error_message_default));
	}
}
