/*
 * Lets the user enter a top-up amount and sends it, scaled, to the presenter. On success it opens
 * the payment URL the presenter returns in a browser, then closes. The presenter answers through
 * onSuccessAddFunds or onErrorAddFunds, and both hide the progress display shown before the
 * request. A Timer started in onCreate checks connectivity every five seconds and shows or hides
 * the no-connection display until onDestroy cancels it. The support menu item reaches callSupport
 * only through the permissions dispatcher, which asks for CALL_PHONE first.
 */
package club.weldebex.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import club.weldebex.R;
import club.weldebex.presentation.presenters.AddFundsPresenter;
import club.weldebex.presentation.ui.mvpview.AddFundsMvpView;
import club.weldebex.rest.entity.AdFundsEntity;
import club.weldebex.ui.displays.IErrorsDisplay;
import club.weldebex.ui.displays.IProcessDisplay;
import club.weldebex.ui.displays.impl.ActivityErrorsDisplay;
import club.weldebex.ui.displays.impl.ActivityProcessDisplay;
import club.weldebex.ui.displays.impl.NoServerConnectionDisplay;
import club.weldebex.ui.utils.SupportMenu;
import club.weldebex.utils.NetUtils;

import com.hannesdorfmann.mosby3.mvp.MvpActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddFundsActivity extends MvpActivity<AddFundsMvpView,AddFundsPresenter> implements AddFundsMvpView {

    private static final Logger log = LoggerFactory.getLogger(AddFundsActivity.class);

    private IProcessDisplay processDisplay;
    private IErrorsDisplay errorsDisplay;

    // bound in AddFundsActivity_ViewBinding
    EditText fundsSumEdt;
    Toolbar toolbar;

    Button sendBtn;

    private NoServerConnectionDisplay noServerConnectionDisplay;
    /**
     * Kept so onDestroy can cancel it. Without the cancel, the checks would go on after the screen
     * is gone.
     */
    private Timer timer;

    @NonNull
    @Override
    public AddFundsPresenter createPresenter() {
        return new AddFundsPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_funds);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, so the title is set only when an action bar exists.
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setTitle(getString(R.string.replenishment));
        }
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        processDisplay=new ActivityProcessDisplay(this);
        errorsDisplay=new ActivityErrorsDisplay(this);

        sendBtn.setOnClickListener(v -> {
            final Editable str=fundsSumEdt.getText();
            // Empty input sends nothing. The field is set to "1", and the user must press send
            // again.
            if (str==null || str.length()<=0){
                fundsSumEdt.setText("1");
                return;
            }
            try{
                // Whole input is scaled by 100, e.g. 12 is sent as 1200. Non-numeric text, or an
                // amount beyond int range before or after scaling, throws and resets the field to "1".
                final int sum=Math.multiplyExact(Integer.parseInt(fundsSumEdt.getText().toString()),100);
                processDisplay.show();
                presenter.addFunds(sum);
            }catch (NumberFormatException | ArithmeticException exc){
                log.error("",exc);
                fundsSumEdt.setText("1");
            }
        });

        noServerConnectionDisplay=new NoServerConnectionDisplay(this);
        autoCheckNetState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer!=null){
            // Timer.cancel drops the scheduled checks. A check that is already running still
            // finishes.
            timer.cancel();
        }
        timer=null;

    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every call to finish, including the one in onSuccessAddFunds, so each exit from
        // this screen uses the same transition.
        overridePendingTransition(R.anim.show_activity_private_account_open_transaction,R.anim.hide_activity_transaction);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_support, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id==R.id.action_call_support) {
            AddFundsActivityPermissionsDispatcher.callSupportWithPermissionCheck(this);
            // Returning true marks the item as handled, so the superclass never sees it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AddFundsActivityPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }

    // called by AddFundsActivityPermissionsDispatcher once CALL_PHONE is granted
    void callSupport(){
        // The anchor is the toolbar view of the call-support menu item, looked up by its id.
        View view=findViewById(R.id.action_call_support);
        SupportMenu support=new SupportMenu(this,view);
        support.create();
    }

    void autoCheckNetState(){
        log.debug("autoCheckNetState");
        timer=new Timer();
        // run executes on the Timer's own background thread, not the main thread. A delay of 0 and
        // a period of 5000 ms give one check at once and then one every five seconds.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                log.debug("timer");
                if (NetUtils.isOnline()){
                    noServerConnectionDisplay.hide();
                }else {
                    noServerConnectionDisplay.show();
                }
            }
        },0,5000);
    }

    /* implementation */

    @Override
    public void onSuccessAddFunds(AdFundsEntity adFundsEntity) {
        log.debug("AdFundsEntity:{}",adFundsEntity);
        processDisplay.hide();
        // A null entity skips the browser, and the screen still closes. A payment page that cannot
        // be opened shows an error and keeps the screen.
        if (adFundsEntity==null || startBrowser(adFundsEntity.getUrl())){
            finish();
        }
    }

    @Override
    public void onErrorAddFunds(int errCode) {
        log.debug("error:{}",errCode);
        if (processDisplay!=null){
            processDisplay.hide();
        }
        if (errorsDisplay!=null){
            errorsDisplay.show(errCode,getString(R.string.tran_error),getString(R.string.tran_try_later));
        }
    }

    private boolean startBrowser(String url){
        try{
            // A null URL is reported as error code 0 and returns false, so onSuccessAddFunds keeps
            // the screen open.
            if (url==null){
                onErrorAddFunds(0);
                return false;
            }
            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK opens the browser in a task separate from this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }catch (Exception e){
            log.error("startBrowser error",e);
            onErrorAddFunds(0);
            return false;
        }
    }
}
