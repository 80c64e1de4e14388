/*
 * Lists a user's transactions in a ListView-style widget, one row per TransactionEntity, reusing
 * rows through a ButterKnife-bound ViewHolder kept in each row's tag. Each row gets an icon chosen
 * by transaction type, a signed and coloured amount followed by a text-resource suffix, a
 * description from TransactionDescriptionFormatter and a short local date from DateUtils.
 * setUserTransactions swaps in the caller's list, and clear empties whichever list is current.
 */
package club.weldebex.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.weldebex.R;
import club.weldebex.rest.entity.TransactionEntity;
import club.weldebex.utils.DateUtils;
import club.weldebex.utils.FundsValueFormatter;
import club.weldebex.utils.TransactionDescriptionFormatter;

import java.util.LinkedList;
import java.util.List;

public class UserTransactionsListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Read once from resources in the constructor and appended to every amount.
     */
    private final String RUB;

    /**
     * Starts empty, so getCount works before any setUserTransactions call.
     */
    private List<TransactionEntity> transactions = new LinkedList<>();

    public UserTransactionsListAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RUB = context.getString(R.string.transaction_rub);
    }

    public void clear() {
        // Empties the current list object, which after setUserTransactions is the caller's own
        // list; that list must therefore be mutable, and the caller will see it emptied.
        transactions.clear();
        notifyDataSetChanged();
    }

    public void setUserTransactions(List<TransactionEntity> transactions) {
        this.transactions = transactions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public Object getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        @BindView(R.id.user_transactions_history_list_view_item_img_icon)
        ImageView iconImg;

        @BindView(R.id.user_transactions_history_list_view_item_txt_amount)
        TextView amountTxt;

        @BindView(R.id.user_transactions_history_list_view_item_txt_description)
        TextView descriptionTxt;

        @BindView(R.id.user_transactions_history_list_view_item_txt_date)
        TextView dateTxt;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.list_view_item_user_transactions_history, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        TransactionEntity entity = transactions.get(position);

        changeIcon(holder.iconImg, entity.getType());
        formatAmountTxt(holder.amountTxt, entity.getAmount(), entity.getExpense());
        holder.descriptionTxt.setText(TransactionDescriptionFormatter.format(entity.getName()));
        holder.dateTxt.setText(DateUtils.mapLocalShortFromUTC(entity.getDate()));

        return view;
    }

    private void formatAmountTxt(TextView amountTxt, float amount, int operation) {
        // Any positive expense value means money out. For example, expense 1 with amount 150 gives
        // "-", the formatted 150 and the suffix in one colour, while expense 0 or less gives "+"
        // in the other colour.
        String sign = operation > 0 ? "-" : "+";
        int color = operation > 0 ? Color.parseColor("#F44336") : Color.parseColor("#00C853");

        amountTxt.setTextColor(color);
        amountTxt.setText(sign + FundsValueFormatter.format(amount) + RUB);
    }

    private void changeIcon(ImageView icon, String iconName) {
        // A switch on a String needs a non-null type; names not listed fall to default and get the
        // same add-funds icon as "add".
        switch (iconName) {
            case "rent":
                icon.setImageResource(R.drawable.ic_car_rent);
                break;

            case "add":
                icon.setImageResource(R.drawable.ic_add_funds);
                break;

            case "penalty":
                icon.setImageResource(R.drawable.ic_penalty);
                break;

            case "damage":
                icon.setImageResource(R.drawable.ic_damage);
                break;

            case "fuel":
                icon.setImageResource(R.drawable.ic_refuel);
                break;

            default:
                icon.setImageResource(R.drawable.ic_add_funds);
                break;
        }
    }
}
