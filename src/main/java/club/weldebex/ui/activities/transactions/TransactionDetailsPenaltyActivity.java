/*
 * Shows the details of one penalty transaction. onCreate sets up the toolbar, progress and error
 * displays and the text views, reads the penalty id from the launching intent and asks the
 * presenter to load it. The presenter answers through onSuccesPenalty, which hides the progress,
 * keeps the entity, fills the fields and reveals the data view, or through onErrorPenalty, which
 * hides the progress and shows an error whose confirmation closes the screen. The kept entity lets
 * the detail button open the photo screen by bill id. The support menu item passes through the
 * permissions dispatcher before callSupport runs.
 */
package club.weldebex.ui.activities.transactions;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import club.weldebex.R;
import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.presenters.DetailsPenaltyPresenter;
import club.weldebex.presentation.ui.activities.PenaltyPhotoActivity;
import club.weldebex.presentation.ui.mvpview.DetailsPenaltyMvpView;
import club.weldebex.rest.entity.DetailsPenaltyEntity;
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

public class TransactionDetailsPenaltyActivity extends MvpActivity<DetailsPenaltyMvpView, DetailsPenaltyPresenter>
		implements DetailsPenaltyMvpView, IErrorsDisplay.OnErrorsDisplayActionListener {

	private static final Logger log = LoggerFactory.getLogger(TransactionDetailsPenaltyActivity.class);

	/**
	 * Intent extra key under which callers pass the int penalty id that onCreate reads.
	 */
	public static final String PENALTY_ID = "PENALTY_ID";

	/**
	 * Mosby asks for the presenter here; the presenter field used at the end of onCreate holds the
	 * instance returned.
	 */
	@Override
	public DetailsPenaltyPresenter createPresenter() {
		return new DetailsPenaltyPresenter();
	}

	private IErrorsDisplay errorsDisplay;

	private IProcessDisplay processDisplay;

	private TextView amountTxt;
	private TextView penaltyTimeTxt;
	private TextView penaltyBillIdTxt;
	private TextView penaltyCarRegplateTxt;
	private TextView penaltyLocationTxt;
	private TextView penaltyArticleTxt;
	/**
	 * Container of all detail fields; it stays in its layout state until onSuccesPenalty fills the
	 * fields and makes it visible.
	 */
	private View rootDataView;

	private TextView penaltyBillDateTxt;

	/**
	 * Null until onSuccesPenalty stores the loaded result, so the detail button does nothing
	 * before a successful load.
	 */
	private DetailsPenaltyEntity penaltyEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_details_penalty);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar()!= null){
			getSupportActionBar().setTitle(getString(R.string.tran_detail));
		}

		toolbar.setNavigationIcon(R.drawable.back_arrow);
		toolbar.setNavigationOnClickListener(view -> onBackPressed());

		errorsDisplay = new ActivityErrorsDisplay(this);
		// Registers this activity so that confirming a shown error reaches onErrorConfirmed.
		errorsDisplay.setOnErrorsDisplayActionListener(this);

		processDisplay = new ActivityProcessDisplay(this);
		// The progress is shown before the request, and each presenter callback hides it.
		processDisplay.show();

		rootDataView = findViewById(R.id.transaction_details_penalty_activity_layout_data);
		amountTxt = findViewById(R.id.transaction_details_penalty_activity_txt_amount);
		penaltyTimeTxt           = findViewById(R.id.penalty_time);
		penaltyBillIdTxt         = findViewById(R.id.penalty_bill_id);
		penaltyCarRegplateTxt    = findViewById(R.id.penalty_car_regplate);
		penaltyLocationTxt       = findViewById(R.id.penalty_location_desc);
		penaltyArticleTxt        = findViewById(R.id.penalty_article_desc);

		penaltyBillDateTxt       = findViewById(R.id.penalty_bill_date_desc);

		Button detailBtn = findViewById(R.id.detail_button);

		detailBtn.setOnClickListener(view -> onClickDetail());

		Button trackBtn = findViewById(R.id.buttonTrack);
		// Only the detail button is wired on this screen; the track button is hidden.
		trackBtn.setVisibility(View.GONE);


		Intent mIntent = getIntent();
		// getIntExtra falls back to 0 when the extra is absent, so the presenter then receives 0.
		int penaltyId = mIntent.getIntExtra(PENALTY_ID, 0);
		// Called last, after every view and display is bound, because the callbacks write to them.
		presenter.getDetailsPenaltyPayments(penaltyId);

	}

	private void onClickDetail() {
		log.debug("=onClickDetail=");
		// Guards against a tap before the details have loaded.
		if (penaltyEntity!= null) {
			Intent mIntent = new Intent(this, PenaltyPhotoActivity.class);
			mIntent.putExtra("BILL_ID", penaltyEntity.getBill_id());
			startActivity(mIntent);
			// Opening animation pair; finish plays the mirrored pair when this screen closes.
			overridePendingTransition(R.anim.show_activity_transaction, R.anim.hide_activity_private_account_open_transaction);
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.show_activity_private_account_open_transaction, R.anim.hide_activity_transaction);
	}

	@Override
	public void onErrorConfirmed(int code) {
		// Every error code leads to the same result: the screen closes.
		finish();
	}


	/**
	 * Package-private so the permissions dispatcher can call it once the phone permission is held;
	 * the popup is anchored to the support action's toolbar view.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_call_support) {
			// Does not call callSupport directly, so that the phone-call permission is checked or
			// requested first.
			TransactionDetailsPenaltyActivityPermissionsDispatcher.callSupportWithPermissionCheck(this);
			return  true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the answer so the dispatcher can run callSupport when its own request is
		// granted.
		TransactionDetailsPenaltyActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After destruction the activity is handed to the leak watcher when the application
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
	public void onSuccesPenalty(DetailsPenaltyEntity result) {


		processDisplay.hide();
		penaltyEntity = result;
		// The formatted amount gets the currency suffix here and a leading minus below, because a
		// penalty is shown as a charge.
		String sFormat = FundsValueFormatter.format(result.getAmount()) + getString(R.string.tran_currency);
		amountTxt.setText("- " + sFormat);
		// The penalty time arrives in UTC and is shown as a short local time.
		penaltyTimeTxt.setText(DateUtils.mapLocalShortTimeFromUTC(result.getPenaltyTime()));
		penaltyCarRegplateTxt.setText(result.getCar_regplate());
		penaltyLocationTxt.setText(result.getLocation_desc());
		penaltyArticleTxt.setText(result.getArticle());
		penaltyBillIdTxt.setText(result.getBill_id());
		penaltyBillDateTxt.setText(result.getBill_date());
		// Revealed only after every field is filled, so a partly filled screen never shows.
		rootDataView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onErrorPenalty(int errcode) {
		processDisplay.hide();
		errorsDisplay.show(errcode, getString(R.string.tran_error), getString(R.string.tran_try_later));
	}
}
