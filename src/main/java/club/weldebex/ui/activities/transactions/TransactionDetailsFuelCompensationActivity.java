/*
 * Shows one fuel-compensation transaction, fetched by its id. onCreate reads the COMPENSATION_ID
 * extra, shows the progress display and asks DetailsFuelPresenter for the details. The presenter
 * answers through onSuccesFuel, which fills the price, charge time and split car plate and then
 * reveals the data layout, or through onErrorFuel, which shows an error whose confirmation closes
 * the screen. The support menu item goes through
 * TransactionDetailsFuelCompensationActivityPermissionsDispatcher to callSupport, and onDestroy
 * passes the activity to the leak watcher when one exists.
 */
package club.weldebex.ui.activities.transactions;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import club.weldebex.R;
import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.presenters.DetailsFuelPresenter;
import club.weldebex.presentation.ui.mvpview.DetailsFuelMvpView;
import club.weldebex.rest.entity.DetailsFuelEntity;
import club.weldebex.ui.displays.IErrorsDisplay;
import club.weldebex.ui.displays.IProcessDisplay;
import club.weldebex.ui.displays.impl.ActivityErrorsDisplay;
import club.weldebex.ui.displays.impl.ActivityProcessDisplay;
import club.weldebex.ui.utils.SupportMenu;
import club.weldebex.utils.DateUtils;
import club.weldebex.utils.FundsValueFormatter;

import com.hannesdorfmann.mosby3.mvp.MvpActivity;
import com.squareup.leakcanary.RefWatcher;

public class TransactionDetailsFuelCompensationActivity extends MvpActivity<DetailsFuelMvpView, DetailsFuelPresenter> implements DetailsFuelMvpView, IErrorsDisplay.OnErrorsDisplayActionListener {

    /**
     * Intent extra key for the id; a missing extra becomes 0, which is still sent to the
     * presenter.
     */
    public static final String COMPENSATION_ID = "COMPENSATION_ID";

    private IProcessDisplay processDisplay;
    private IErrorsDisplay errorsDisplay;

    private View rootDataView;
    private TextView priceTxt;
    private TextView dateTxt;
    private TextView autoRegPlateTxt;

    @Override
    public DetailsFuelPresenter createPresenter() {
        return new DetailsFuelPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details_fuel_compensation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.tran_compensation));
        }
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        errorsDisplay = new ActivityErrorsDisplay(this);
        errorsDisplay.setOnErrorsDisplayActionListener(this);

        processDisplay = new ActivityProcessDisplay(this);
        // Progress is shown before the request, and whichever of onSuccesFuel or onErrorFuel
        // arrives hides it.
        processDisplay.show();

        rootDataView = findViewById(R.id.transaction_details_fuel_activity_layout_data);

        priceTxt = findViewById(R.id.transaction_details_fuel_activity_txt_price);
        dateTxt = findViewById(R.id.transaction_details_fuel_activity_txt_date);
        autoRegPlateTxt = findViewById(R.id.transaction_details_fuel_activity_txt_auto_reg_plate);

        // Starts the load; the answer comes back through onSuccesFuel or onErrorFuel on this view.
        presenter.getDetailsFuelPayments(getIntent().getIntExtra(COMPENSATION_ID, 0));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.show_activity_private_account_open_transaction, R.anim.hide_activity_transaction);
    }

    @Override
    public void onErrorConfirmed(int errorCode) {
        // Confirming the load error closes the screen, because there is nothing to show.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_support, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_call_support:
                // NOTE: delegate the permission handling to the dispatcher
                TransactionDetailsFuelCompensationActivityPermissionsDispatcher.callSupportWithPermissionCheck(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Package-private so the dispatcher can call it once the CALL_PHONE check passes.
     */
    void callSupport(){
        final View view = findViewById(R.id.action_call_support);
        new SupportMenu(this, view).create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leak watching happens only when the application supplies a watcher; a null one skips it.
        RefWatcher refWatcher = WeldebexApplication.getRefWatcher(this);
        if (refWatcher != null)
            refWatcher.watch(this);
    }

    @Override
    public void onSuccesFuel(DetailsFuelEntity detailsFuelEntity) {
        processDisplay.hide();

        // The formatted amount gets a "+ " prefix and the currency suffix from string resources.
        priceTxt.setText("+ " + FundsValueFormatter.format(detailsFuelEntity.getAmount()) + getString(R.string.tran_currency));
        // DateUtils turns the raw charge time into the text shown.
        dateTxt.setText(DateUtils.mapLocalShortFromUTC(detailsFuelEntity.getChargeTime()));
        // Splits the plate after its sixth character, so "A123BC77" shows as "A123BC 77"; the
        // plate must be non-null and at least six characters long, or substring throws before the
        // layout is revealed.
        autoRegPlateTxt.setText(detailsFuelEntity.getCarRegPlate().substring(0, 6) + " " + detailsFuelEntity.getCarRegPlate().substring(6));

        // Revealed last so the layout never appears with empty fields.
        rootDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onErrorFuel(int errorCode) {
        processDisplay.hide();
        // The presenter's code is passed on, so onErrorConfirmed receives the same value back.
        errorsDisplay.show(errorCode, getString(R.string.tran_error), getString(R.string.tran_try_later));
    }

    // NOTE: delegate the permission handling to the dispatcher
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TransactionDetailsFuelCompensationActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onSubButtonClicked(int errorCode) {

    }
}
