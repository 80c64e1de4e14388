/*
 * Shows the user's transaction history in a pull-to-refresh list and opens a detail screen for the
 * tapped entry. A load starts from onCreate, onResume or a swipe. Each one turns the refresh
 * spinner on and asks the presenter for payments. The presenter answers through onSuccessPayments,
 * which refills the adapter, or onErrorPayments, which shows a toast, and both turn the spinner
 * off. The view fields are filled by ButterKnife.bind in onCreate, so nothing may touch them
 * before that call.
 */
package club.weldebex.presentation.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import club.weldebex.R;
import club.weldebex.presentation.presenters.UserTransactionsPresenters;
import club.weldebex.presentation.ui.mvpview.UserTransactionsMvpView;
import club.weldebex.rest.entity.PaymentsEntity;
import club.weldebex.rest.entity.TransactionEntity;
import club.weldebex.ui.activities.transactions.TransactionDetailsAddActivity;
import club.weldebex.ui.activities.transactions.TransactionDetailsFuelCompensationActivity;
import club.weldebex.ui.activities.transactions.TransactionDetailsPenaltyActivity;
import club.weldebex.ui.activities.transactions.TransactionDetailsRentActivity;
import club.weldebex.ui.adapters.UserTransactionsListAdapter;

import com.hannesdorfmann.mosby3.mvp.MvpActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserTransactionsActivity extends MvpActivity<UserTransactionsMvpView, UserTransactionsPresenters> implements UserTransactionsMvpView {
    private static final Logger log = LoggerFactory.getLogger(UserTransactionsActivity.class);

    /**
     * Package-private rather than private so the matching view-binding class can assign it; null
     * until ButterKnife.bind runs in onCreate.
     */
    Toolbar toolbar;
    SwipeRefreshLayout swipeRefreshLayout;
    ListView transactionListView;
    private UserTransactionsListAdapter userTransactionsListAdapter;

    @NonNull
    @Override
    public UserTransactionsPresenters createPresenter() {
        return new UserTransactionsPresenters();
    }

    @Override
    public void onResume() {
        log.debug("onResume");
        super.onResume();

        // onCreate has already set the spinner and started a load, so on the first onResume this
        // check is false and a second request is skipped; later resumes reload only when no load
        // is in flight.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
            presenter.getPayments();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_transactions);
        // Must follow setContentView, since binding looks the views up in the inflated layout, and
        // the toolbar, spinner and list fields are used right after.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.menu_log));
        }
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        userTransactionsListAdapter = new UserTransactionsListAdapter(this);
        transactionListView.setAdapter(userTransactionsListAdapter);
        // Clicks are routed by position only; onItemClick reads the entry back from the adapter.
        transactionListView.setOnItemClickListener((parent, view, position, id) -> this.onItemClick(position));

        // The spinner is set before the request so that the onResume that follows sees a load
        // already in progress.
        swipeRefreshLayout.setRefreshing(true);
        presenter.getPayments();
    }

    private void onRefresh() {
        log.debug("onRefresh");
        swipeRefreshLayout.setRefreshing(true);
        presenter.getPayments();
    }

    //слушатель нажатий по списку
    public void onItemClick(int position) {
        // The cast assumes every adapter item is a TransactionEntity.
        TransactionEntity userTransaction = (TransactionEntity) userTransactionsListAdapter.getItem(position);
        log.debug("userTransaction.getType()={} id={}", userTransaction.getType(), userTransaction.getId());
        int userTransactionType;
        // Type strings are first mapped to codes 0 to 3, with -1 for anything else, and the second
        // switch picks the detail screen from that code; for example "fuel" becomes 2 and opens
        // the fuel-compensation screen with the id under "COMPENSATION_ID".
        switch (userTransaction.getType()) {
            case "rent":
                userTransactionType = 0;
                break;
            case "add":
                userTransactionType = 1;
                break;
            case "fuel":
                userTransactionType = 2;
                break;
            case "penalty":
                userTransactionType = 3;
                break;
            default:
                userTransactionType = -1;
        }

        Intent intent = null;

        //определяем информацию о клике по ListView
        switch (userTransactionType) {
            case 0: //транзакция указывающая на аренду автомобиля
                intent = new Intent(this, TransactionDetailsRentActivity.class);
                //отправляем id ренды
                intent.putExtra("RENT_ID", userTransaction.getId());
                break;
            case 1:
                intent = new Intent(this, TransactionDetailsAddActivity.class);
                // Only this key comes from a constant on the target class; the other three keys
                // are string literals that each detail screen must read under the same name.
                intent.putExtra(TransactionDetailsAddActivity.ADD_ID, userTransaction.getId());
                break;
            case 2:
                intent = new Intent(this, TransactionDetailsFuelCompensationActivity.class);
                intent.putExtra("COMPENSATION_ID", userTransaction.getId());
                break;
            case 3:
                intent = new Intent(this, TransactionDetailsPenaltyActivity.class);
                intent.putExtra("PENALTY_ID", userTransaction.getId());
                break;
            // An unrecognised type leaves intent null, so the tap is only logged and no screen
            // opens.
            default:
                log.error("unknown user transaction type: {}", userTransaction.getType());
        }

        //запускаем новое активити
        if (intent != null) {
            startActivity(intent);
            // Applied right after startActivity so the transition pair affects this launch.
            overridePendingTransition(R.anim.show_activity_transaction, R.anim.hide_activity_private_account_open_transaction);
        }
    }

    @Override
    public void onSuccessPayments(PaymentsEntity paymentsEntity) {
        swipeRefreshLayout.setRefreshing(false);
        // The adapter is cleared before the new transactions are set, so a refresh replaces the
        // list rather than appending to it.
        userTransactionsListAdapter.clear();
        userTransactionsListAdapter.setUserTransactions(paymentsEntity.getTransactions());
    }

    @Override
    public void onErrorPayments() {
        swipeRefreshLayout.setRefreshing(false);
        // A failed load keeps whatever list is already shown and only reports through a short
        // toast.
        Toast.makeText(this, getString(R.string.transaction_history), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this animation pair replaces the default exit transition,
        // including when the toolbar arrow calls onBackPressed.
        overridePendingTransition(R.anim.show_activity_private_account_open_transaction, R.anim.hide_activity_private_account);
    }
}
