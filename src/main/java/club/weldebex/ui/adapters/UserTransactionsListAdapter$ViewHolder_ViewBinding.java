/*
 * Connects the four view fields of a UserTransactionsListAdapter.ViewHolder to views in a
 * transaction-history row and later clears them. The constructor resolves each field by id with a
 * type check. unbind nulls the fields once and throws if called again.
 */
package club.weldebex.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.weldebex.R;

public class UserTransactionsListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private UserTransactionsListAdapter.ViewHolder target;

    @UiThread
    public UserTransactionsListAdapter$ViewHolder_ViewBinding(UserTransactionsListAdapter.ViewHolder target,
            View source) {
        this.target = target;

        // Each lookup throws if its id is missing from the row or the view has a different type,
        // and it names the field from the quoted text.
        target.iconImg = Utils.findRequiredViewAsType(source, R.id.user_transactions_history_list_view_item_img_icon, "field 'iconImg'", ImageView.class);
        target.amountTxt = Utils.findRequiredViewAsType(source, R.id.user_transactions_history_list_view_item_txt_amount, "field 'amountTxt'", TextView.class);
        target.descriptionTxt = Utils.findRequiredViewAsType(source, R.id.user_transactions_history_list_view_item_txt_description, "field 'descriptionTxt'", TextView.class);
        target.dateTxt = Utils.findRequiredViewAsType(source, R.id.user_transactions_history_list_view_item_txt_date, "field 'dateTxt'", TextView.class);
    }

    @Override
    public void unbind() {
        UserTransactionsListAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so a repeat call fails the check above.
        this.target = null;

        target.iconImg = null;
        target.amountTxt = null;
        target.descriptionTxt = null;
        target.dateTxt = null;
    }
}
