/*
 * Shows the tariff screen with a back-arrow toolbar and a support menu item. Two links close the
 * screen with the result code RESULT_TO_MAP, so the caller can tell this exit from a plain back.
 * The support item goes through TariffsActivityPermissionsDispatcher, which calls back into
 * callSupport once the phone-call permission is held. Every close, including the back arrow, plays
 * the same pair of exit animations because finish is overridden.
 */
package club.weldebex.ui.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import club.weldebex.R;
import club.weldebex.ui.utils.SupportMenu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TariffsActivity extends AppCompatActivity {

    /**
     * Result code set by goToMap, for the caller to compare against in its result handling.
     */
    public static final int RESULT_TO_MAP = 32167;

    private static final Logger logger = LoggerFactory.getLogger(TariffsActivity.class.getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tariffs_2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.tarif_title);
        }
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Both links lead to the same exit; neither passes data, only the result code.
        findViewById(R.id.link1x).setOnClickListener((v) -> {
            goToMap();
        });
        findViewById(R.id.link2x).setOnClickListener((v) -> {
            goToMap();
        });
    }

    @Override
    public void finish() {
        // overridePendingTransition comes right after super.finish so it replaces the default exit
        // animation.
        super.finish();
        overridePendingTransition(R.anim.show_activity_private_account_open_transaction, R.anim.hide_activity_private_account);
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
                TariffsActivityPermissionsDispatcher.callSupportWithPermissionCheck(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // NOTE: delegate the permission handling to the dispatcher
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TariffsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Package-private so the dispatcher in this package can call it; it is reached only after the
     * CALL_PHONE check passes.
     */
    void callSupport(){
        // Anchors the support popup on the toolbar's menu item view.
        final View view = findViewById(R.id.action_call_support);
        new SupportMenu(this, view).create();
    }

    private void goToMap() {
        // The result is set before finish so that the caller receives it.
        setResult(RESULT_TO_MAP);
        finish();
    }

}
