/*
 * Shows a popup menu for picking a task category filter, storing the choice in the global
 * Configuration and then notifying the listener. Opening the menu first resets the filter to none.
 * A menu dismissed without a choice therefore leaves no filter, and the listener is not called.
 * Any click, even on an unknown item, ends with a stored filter followed by onAction.
 */
package club.weldebex.ui.utils;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import club.weldebex.Configuration;
import club.weldebex.R;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskMenuPopup {

    private static final Logger log = LoggerFactory.getLogger(TaskMenuPopup.class);

    private final WeakReference<Activity> activityWr;

    private Activity getActivity() {
        return activityWr.get();
    }

    /**
     * Parent view for displaying popup menu
     */
    private final WeakReference<View> viewActionWr;

    /**
     * Called after every click. It must not be null, because it is invoked without a check.
     */
    private ActionListener actionListener;

    /**
     * Create class for support popup menu
     *
     * @param view parent for displaying popup menu
     */
    public TaskMenuPopup(Activity activity, View view, ActionListener actionListener) {
        this.activityWr = new WeakReference<>(activity);
        this.viewActionWr = new WeakReference<>(view);
        this.actionListener = actionListener;
    }

    /**
     * Create and showing popup menu
     */
    public void create() {
        final View view = viewActionWr.get();
        final Activity activity = getActivity();
        if (null == view || null == activity) {
            log.error("null ptr");
            return;
        }

        // The reset happens before the menu is shown, so the previous filter is lost as soon as
        // create passes the null check.
        Configuration.setTaskFilter(Configuration.TaskFilterType.WITHOUT_FILTER);
        PopupMenu menu = new PopupMenu(activity, view);
        menu.inflate(R.menu.task_popup_menu);

        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
            case R.id.maintenance:
                Configuration.setTaskFilter(Configuration.TaskFilterType.MAINTENANCE);
                break;

            case R.id.miscellaneous:
                Configuration.setTaskFilter(Configuration.TaskFilterType.MISCELLANEOUS);
                break;

            case R.id.refueling:
                Configuration.setTaskFilter(Configuration.TaskFilterType.REFUELING);
                break;

            case R.id.relocation:
                Configuration.setTaskFilter(Configuration.TaskFilterType.RELOCATION);
                break;

            case R.id.tire_fitting:
                Configuration.setTaskFilter(Configuration.TaskFilterType.TIRE_FITTING);
                break;

            case R.id.washing:
                Configuration.setTaskFilter(Configuration.TaskFilterType.WASHING);
                break;

            case R.id.without_filter:
                Configuration.setTaskFilter(Configuration.TaskFilterType.WITHOUT_FILTER);
                break;

            // Unknown ids fall back to no filter, yet still count as handled and notify the
            // listener.
            default:
                log.error("undefined menuItem.getItemId()");
                Configuration.setTaskFilter(Configuration.TaskFilterType.WITHOUT_FILTER);
                break;
            }

            // Runs after the filter is stored, so the listener can read the new value from
            // Configuration.
            actionListener.onAction();

            return true;
        });

        menu.setOnDismissListener(dismissedMenu -> {
            log.debug("onDismiss");
            dismissedMenu.dismiss();
        });


        // Skipped while the activity is finishing, since its window is going away. The reset above
        // has already taken effect.
        if (!activity.isFinishing()) {
            menu.show();
        }

    }

    public interface ActionListener {
        void onAction();
    }


}
