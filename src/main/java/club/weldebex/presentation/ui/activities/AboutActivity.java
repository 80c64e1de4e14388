/*
 * Shows the about-service text as an expandable list. About 200 ms after onCreate the presenter is
 * asked to parse the about_json string resource; it answers through onSuccess with the group
 * titles and a map from each title to its child lines. These are stored and, after another 200 ms,
 * handed to a new ExpandableListAdapter. Tapping a child shows a toast with its group and text.
 */
package club.weldebex.presentation.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import club.weldebex.R;
import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.presenters.AboutPresenter;
import club.weldebex.presentation.ui.mvpview.AboutMvpView;
import club.weldebex.ui.adapters.ExpandableListAdapter;

import com.hannesdorfmann.mosby3.mvp.MvpActivity;
import com.squareup.leakcanary.RefWatcher;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AboutActivity extends MvpActivity<AboutMvpView, AboutPresenter> implements AboutMvpView {
    private final static Logger log = LoggerFactory.getLogger(AboutActivity.class);
    private ExpandableListView expListView;
    private List<String> listDataHeader;
    private Map<String, List<String>> listDataChild;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug("onCreate");
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.about_service));
        }
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // get the listview
        expListView = findViewById(R.id.expandableListView);


        // Returning false lets the list expand or collapse the group as usual; the listener only
        // logs.
        expListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            log.debug("setOnGroupClickListener groupPosition{}", groupPosition);
            return false;
        });


        expListView.setOnGroupExpandListener(groupPosition -> {
            log.debug("setOnGroupExpandListener groupPosition{}", groupPosition);
        });

        expListView.setOnGroupCollapseListener(groupPosition -> {
            log.debug("setOnGroupCollapseListener groupPosition{}", groupPosition);
        });

        // Listview child click listener
        expListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // Both lists stay null until onSuccess, so a child click before then shows nothing.
            if(listDataHeader !=null && listDataChild!=null) {
                Toast.makeText(getApplicationContext(),
                        listDataHeader.get(groupPosition)
                                + " : "
                                + listDataChild.get(
                                listDataHeader.get(groupPosition)).get(
                                childPosition), Toast.LENGTH_SHORT)
                        .show();
            }
            return false;
        });
        Handler handler = new Handler(getMainLooper());
        // Posted to the main looper with a delay; requestData checks isDestroyed because the
        // activity can be gone by the time it runs.
        handler.postDelayed(() -> requestData(),200);
    }

    private void requestData() {
        if(!isDestroyed()) {
            getPresenter().prepareListData(getString(R.string.about_json));
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Applies a custom exit animation whenever the activity finishes, including through the
        // toolbar back arrow.
        overridePendingTransition(
                R.anim.show_activity_private_account_open_transaction,
                R.anim.hide_activity_private_account);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // getRefWatcher may return null, and the activity is only watched for leaks when a watcher
        // is present.
        RefWatcher refWatcher = WeldebexApplication.getRefWatcher(this);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
    }


    //mvp
    @Override
    public AboutPresenter createPresenter() {
        return new AboutPresenter();
    }

    @Override
    public void onSuccess(List<String> listDataHeader, Map<String, List<String>> listDataChild) {
         // Both lists are stored for the child click listener before the adapter is built from
         // them.
         this.listDataHeader = listDataHeader;
         this.listDataChild = listDataChild;
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(() -> refreshData(),200);
    }

    private void refreshData() {

        ExpandableListAdapter listAdapter;
        // setting list adapter
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
        // Null removes the default expand indicator from the group rows.
        expListView.setGroupIndicator(null);
        expListView.setAdapter(listAdapter);

    }

    @Override
    public void onError(Throwable e) {
        // Parse errors are only logged, and the list stays empty.
        log.error("",e);
    }
// mvp

}
