/*
 * Connects UserTransactionsActivity's toolbar, refresh layout and transaction list fields to the
 * views with matching layout ids, and nulls those fields again on unbind.
 */
package club.weldebex.presentation.ui.activities;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.weldebex.R;

public class UserTransactionsActivity_ViewBinding implements Unbinder {
    private UserTransactionsActivity target;

    @UiThread
    public UserTransactionsActivity_ViewBinding(UserTransactionsActivity target) {
        // With no root given, the activity window's decor view is searched, so the content view
        // must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UserTransactionsActivity_ViewBinding(UserTransactionsActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the field when the id is absent or the
        // view has another type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.transactionListView = Utils.findRequiredViewAsType(source, R.id.user_transactions_list_view, "field 'transactionListView'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserTransactionsActivity target = this.target;
        // A second unbind throws, because the first one has already released the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.swipeRefreshLayout = null;
        target.transactionListView = null;
    }
}
