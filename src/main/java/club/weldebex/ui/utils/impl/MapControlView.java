/*
 * Binds the map overlay controls to one click handler: the zoom in/out buttons, the nearest-car
 * FAB, the car-filter icon and the unread-messages button. Each tap is forwarded to the
 * InteractionListener, except on the messages button, which opens MessagesActivity itself. That
 * button shows only when ApplicationSettings reports a new-message count above zero, checked at
 * construction and again on RefreshMessageIcon. Taps made before setInteractionListener is called
 * are ignored.
 */
package club.weldebex.ui.utils.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import club.weldebex.R;
import club.weldebex.presentation.ui.activities.MessagesActivity;
import club.weldebex.settings.ApplicationSettings;
import club.weldebex.ui.utils.IMapControlView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;

public class MapControlView implements IMapControlView, View.OnClickListener {

    /**
     * Held weakly so this helper does not keep a finished Activity in memory; once the reference
     * is cleared, the messages tap does nothing.
     */
    private WeakReference<Activity> activityWr;
    private FloatingActionButton zoomInFAB;
    private InteractionListener interactionListener;
    private ImageView filterOnOff;
    private Button unread_messages;

    public MapControlView(View viewRoot, Activity activity) {
        this.activityWr = new WeakReference<>(activity);
        ImageView zoomIn = viewRoot.findViewById(R.id.map_control_view_btn_zoom_in);
        ImageView zoomOut = viewRoot.findViewById(R.id.map_control_view_btn_zoom_out);
        zoomInFAB = viewRoot.findViewById(R.id.map_control_view_fab);
        filterOnOff = viewRoot.findViewById(R.id.imageCarFilter);
        filterOnOff.setOnClickListener(this);
        filterOnOff.setVisibility(View.VISIBLE);
        zoomIn.setOnClickListener(this);
        zoomOut.setOnClickListener(this);
        zoomInFAB.setOnClickListener(this);

        unread_messages = viewRoot.findViewById(R.id.unread_messages_button);
        unread_messages.setOnClickListener(this);
        // Sets only the initial state; later changes need RefreshMessageIcon.
        setPrivateAccountMessagesIconVisability(ApplicationSettings.getNewMessage(viewRoot.getContext()) > 0);
    }

    public void RefreshMessageIcon(Context context) {
        setPrivateAccountMessagesIconVisability(ApplicationSettings.getNewMessage(context) > 0);
    }

    private void setPrivateAccountMessagesIconVisability(boolean isUnread) {
        if (unread_messages == null) return;
        // INVISIBLE rather than GONE, so the button keeps its layout space and neighbouring views
        // do not shift.
        if (isUnread)
            unread_messages.setVisibility(View.VISIBLE);
        else
            unread_messages.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideZoomInButton() {
        // Hidden by plain visibility, whereas showZoomInButton goes through
        // FloatingActionButton.show().
        zoomInFAB.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showZoomInButton() {
        zoomInFAB.show();
    }

    @Override
    public void setInteractionListener(InteractionListener listener) {
        interactionListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; every control registered in the constructor has a case here.
        switch (v.getId()) {
            case R.id.map_control_view_btn_zoom_in:
                if (interactionListener != null)
                    interactionListener.onMapZoomIn();
                break;
            case R.id.map_control_view_btn_zoom_out:
                if (interactionListener != null)
                    interactionListener.onMapZoomOut();
                break;
            case R.id.map_control_view_fab:
                if (interactionListener != null)
                    interactionListener.onZoomToNearestCar();
                break;
            case R.id.unread_messages_button:
                Activity activity = activityWr.get();
                if(activity != null) {
                    activity.startActivity(new Intent(activity, MessagesActivity.class));
                    // Replaces the default transition with the app's own enter and exit
                    // animations; it must follow startActivity to apply to this launch.
                    activity.overridePendingTransition(R.anim.show_activity_private_account, R.anim.hide_activity_main_open_menu_item);
                }
                break;
            case R.id.imageCarFilter:
                if (interactionListener != null)
                    interactionListener.onCarFilter();
        }
    }
    /**
     * Shows the filter_on or filter_off drawable; the caller passes the filter state, which this
     * class does not keep.
     */
    public void updateFilterImage(boolean active){
        if(active)
            filterOnOff.setImageResource(R.drawable.filter_on);
        else
            filterOnOff.setImageResource(R.drawable.filter_off);

    }
}
