/*
 * Shows one credited transaction, fetched by its id. onCreate reads the ADD_ID extra, shows the
 * progress display and asks DetailsAdPresenter for the details. The presenter answers through
 * onSuccess, which fills the amount and date and reveals the data layout, or through onError,
 * which shows an error whose confirmation closes the screen. The support menu item goes through
 * TransactionDetailsAddActivityPermissionsDispatcher to callSupport, and onDestroy hands the
 * activity to the leak watcher when one exists.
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
import club.weldebex.presentation.presenters.DetailsAdPresenter;
import club.weldebex.presentation.ui.mvpview.DetailsAdMvpView;
import club.weldebex.rest.entity.DetailsAdEntity;
import club.weldebex.ui.displays.IErrorsDisplay;
import club.weldebex.ui.displays.IProcessDisplay;
import club.weldebex.ui.displays.impl.ActivityErrorsDisplay;
import club.weldebex.ui.displays.impl.ActivityProcessDisplay;
import club.weldebex.ui.utils.SupportMenu;
import club.weldebex.utils.FundsValueFormatter;

import com.hannesdorfmann.mosby3.mvp.MvpActivity;
import com.squareup.leakcanary.RefWatcher;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TransactionDetailsAddActivity extends MvpActivity<DetailsAdMvpView, DetailsAdPresenter> implements DetailsAdMvpView, IErrorsDisplay.OnErrorsDisplayActionListener {

    /**
     * Intent extra key for the id; a missing extra becomes 0, which is still sent to the
     * presenter.
     */
    public static final String ADD_ID = "ADD_ID";

    /**
     * Produces day.month.year hours:minutes in the device's default time zone.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    private IProcessDisplay processDisplay;
    private IErrorsDisplay errorsDisplay;

    /**
     * Made visible in onSuccess only after every field is filled.
     */
    private View rootDataView;
    private TextView amountTxt;
    private TextView dateTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details_add);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.tran_detail));
        }
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        errorsDisplay = new ActivityErrorsDisplay(this);
        errorsDisplay.setOnErrorsDisplayActionListener(this);

        processDisplay = new ActivityProcessDisplay(this);
        // Progress is shown before the request, and whichever of onSuccess or onError arrives
        // hides it.
        processDisplay.show();

        rootDataView = findViewById(R.id.transaction_details_add_activity_layout_data);

        amountTxt = findViewById(R.id.transaction_details_add_activity_txt_amount);
        dateTxt = findViewById(R.id.transaction_details_add_activity_txt_date);

        // Starts the load; the answer comes back through onSuccess or onError on this view.
        presenter.getDetailsAdPayments(getIntent().getIntExtra(ADD_ID, 0));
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
                TransactionDetailsAddActivityPermissionsDispatcher.callSupportWithPermissionCheck(this);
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
    public DetailsAdPresenter createPresenter() {
        // The Mosby base class calls this to create the presenter bound to this view.
        return new DetailsAdPresenter();
    }

    @Override
    public void onSuccess(DetailsAdEntity detailsAdEntity) {
        processDisplay.hide();

        // The formatted amount gets a "+ " prefix and a fixed one-character suffix;
        // FundsValueFormatter decides how the number itself looks.
        amountTxt.setText("+ " + FundsValueFormatter.format(detailsAdEntity.getAmount()) + " \u0420");
        // getTimeEnd goes into Date, so it is read as milliseconds since the epoch.
        dateTxt.setText(DATE_FORMAT.format(new Date(detailsAdEntity.getTimeEnd())));

        // Revealed last so the layout never appears with empty fields.
        rootDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(int errorCode) {
        processDisplay.hide();
        // The presenter's code is passed on, so onErrorConfirmed receives the same value back.
        errorsDisplay.show(errorCode, getString(R.string.tran_error), getString(R.string.tran_try_later));
    }

    // NOTE: delegate the permission handling to the dispatcher
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TransactionDetailsAddActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onSubButtonClicked(int errorCode) {

    }
}
