/*
 * Shows a support popup anchored to a view, offering a phone call, an email draft and, only when
 * an account ID is stored, an in-app chat screen. The activity and anchor are held weakly. create
 * and each action first fetch the activity and return early if it has been collected, so a stale
 * menu starts nothing.
 */
package club.weldebex.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import club.weldebex.R;
import club.weldebex.presentation.ui.activities.MessagesActivity;
import club.weldebex.settings.ApplicationSettings;

import java.lang.ref.WeakReference;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupportMenu {

    private static final Logger log = LoggerFactory.getLogger(SupportMenu.class);

    private WeakReference<Activity> activityWr;

    /**
     * Parent view for displaying popup menu
     */
    private WeakReference<View> viewActionWr;

    /**
     * Create class for support popup menu
     *
     * @param view parent for displaying popup menu
     */
    public SupportMenu(@NonNull Activity activity, View view) {
        this.activityWr = new WeakReference<>(activity);
        this.viewActionWr = new WeakReference<>(view);
    }

    Activity getActivity() {
        return activityWr.get();
    }

    /**
     * Create and showing popup menu
     */
    public void create() {
        final View view = viewActionWr.get();
        final Activity activity = activityWr.get();
        if (null == view || null == activity) {
            log.error("null ptr");
            return;
        }
        // This is the framework android.widget.PopupMenu, unlike the androidx one used by the
        // other popups in this package.
        PopupMenu menu = new PopupMenu(activity, view);
        menu.inflate(R.menu.popup_menu);
        // With no stored account ID, the chat item is removed before the menu is shown, so the
        // chat case below is reachable only when an ID exists.
        if (!ApplicationSettings.hasAccountID(activity)) {
            Menu menuNative = menu.getMenu();
            menuNative.removeItem(R.id.menu_chat);
        }
        // Only logs the closing; nothing is cleaned up when the menu goes away.
        final PopupMenu.OnDismissListener onDismissListener = new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                log.debug("onDismiss");
            }
        };
        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
            case R.id.menu_call:
                log.debug("menu_call");
                onSupportCall();
                break;

            case R.id.menu_email:
                log.debug("menu_email");
                onSupportEmail();
                break;

            case R.id.menu_chat:
                log.debug("menu_chat");
                onSupportChat();
                break;
            default:
                // Unknown ids report not handled, while the known ones return true.
                return false;
            }
            return true;
        });

        menu.setOnDismissListener(onDismissListener);

        menu.show();
    }

    void onSupportCall() {
        final Activity activity = activityWr.get();
        if (null == activity) {
            log.error("null ptr");
            return;
        }
        // ACTION_CALL dials immediately instead of opening the dialer, which on Android needs the
        // CALL_PHONE permission at run time.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:+70000000000"));
        activity.startActivity(callIntent);
    }

    private void onSupportEmail() {
        final Activity activity = activityWr.get();
        if (null == activity) {
            log.error("null ptr");
            return;
        }
        // SENDTO with mailto data lets only email apps answer, and the chooser lets the user pick
        // one of them.
        Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
        intent.setData(Uri.fromParts("mailto", "support@mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Support");
        intent.putExtra(Intent.EXTRA_TEXT, "Текст сообщения..");

        activity.startActivity(Intent.createChooser(intent, "Send email..."));
    }

    private void onSupportChat() {
        final Activity activity = activityWr.get();
        if (null == activity) {
            return;
        }

        Intent intent = new Intent(activity, MessagesActivity.class);
        activity.startActivity(intent);
        // Must follow startActivity so that these enter and exit animations apply to that
        // transition.
        activity.overridePendingTransition(R.anim.show_activity_private_account,
                R.anim.hide_activity_main_open_menu_item);
    }
}
