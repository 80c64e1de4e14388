/*
 * Adapts the activity's ChatMessage list to a ListView with two row layouts chosen by
 * isFromServer. getViewTypeCount and getItemViewType make the ListView recycle a row only for a
 * message of the same direction, which is why getView can reuse a recycled row's holder without
 * checking its layout. Each row keeps its ViewHolder in its tag, so the child views are looked up
 * once per inflated row.
 */
package club.weldebex.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import club.weldebex.R;

import java.util.List;

/**
 * Chat rows for MessagesActivity's ListView: server messages use the incoming layout, the user's
 * own the outgoing one. The list is held by reference, so add() and a clear() done by the
 * activity both act on the activity's list.
 */
public class MessageAdapter extends ArrayAdapter<ChatMessage> {

    /**
     * ListView requires view types from 0 to getViewTypeCount() - 1, so these two values must stay
     * 0 and 1.
     */
    private static final int TYPE_OUT = 0;
    private static final int TYPE_IN = 1;

    private final LayoutInflater inflater;

    public MessageAdapter(Context context, List<ChatMessage> messages) {
        // getView inflates its own layouts, so the 0 resource is never used to build rows.
        super(context, 0, messages);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isFromServer() ? TYPE_IN : TYPE_OUT;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ChatMessage message = getItem(position);
        ViewHolder holder;
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = inflater.inflate(message.isFromServer()
                    ? R.layout.item_chat_message_in
                    : R.layout.item_chat_message_out, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        holder.text.setText(message.getMsg());
        holder.time.setText(message.getMsgDetail());
        // Only outgoing rows have the mark; it shows once the server confirmed the message.
        if (holder.status != null) {
            holder.status.setVisibility(message.isConfirmed() ? View.VISIBLE : View.INVISIBLE);
        }
        return view;
    }

    private static class ViewHolder {
        final TextView text;
        final TextView time;
        final View status;

        ViewHolder(View view) {
            text = view.findViewById(R.id.chat_message_text);
            time = view.findViewById(R.id.chat_message_time);
            status = view.findViewById(R.id.chat_message_status);
        }
    }
}
