/*
 * Shows a popup menu for choosing how to navigate to one fixed target point. The choices are an
 * external Google, Yandex or 2GIS app launched through NavigationUtils, or an internal handler
 * that is given the point. The activity and anchor view are held weakly, so create only logs once
 * either has been collected. Each external choice shows a short toast when its launcher reports
 * failure.
 */
package club.weldebex.ui.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.util.Consumer;

import club.weldebex.R;
import club.weldebex.utils.NavigationUtils;

import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavigatorMenuPopup {

    private static final Logger log = LoggerFactory.getLogger(NavigatorMenuPopup.class);

    /**
     * Toast text shown whenever an external launcher returns false.
     */
    private static String TOAST_MSG = "Приложение не найдено";

    /**
     * Held weakly, so getActivity returns null once the activity has been collected.
     */
    private WeakReference<Activity> activityWr;

    private Activity getActivity() {
        return activityWr.get();
    }

    /**
     * Parent view for displaying popup menu
     */
    private WeakReference<View> viewActionWr;

    /**
     * Target position for navigation. Must be say we travelling here.
     */
    private LatLng locationTarget;

    /**
     * Internal navigate handler
     */
    private Consumer<LatLng> internalNav;

    /**
     * Create class for handle popup menu with choice external navigator
     *
     * @param view parent for displaying popup menu
     */
    public NavigatorMenuPopup(Activity activity, View view, LatLng targetLoc, Consumer<LatLng> pInternalNav) {
        this.activityWr = new WeakReference<>(activity);
        this.viewActionWr = new WeakReference<>(view);
        this.locationTarget = targetLoc;
        // pInternalNav may be null, in which case choosing the internal item does nothing.
        this.internalNav = pInternalNav;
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
        PopupMenu menu = new PopupMenu(activity, view);
        menu.inflate(R.menu.navigator_popup_menu);

        // Returning true marks the click as consumed. An unknown item id is logged and reported as
        // not handled by returning false.
        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
            case R.id.nav_google:
                onGoogle();
                break;

            case R.id.nav_yandex:
                onYandex();
                break;

            case R.id.nav_yandex_map:
                onYandexMap();
                break;

            case R.id.nav_2gis:
                on2Gis();
                break;

            case R.id.nav_internal:
                onInternal();
                break;

            default:
                log.error("undefined menuItem.getItemId()");
                return false;
            }
            return true;
        });

        // Fires whether the menu closed by a selection or by a touch outside it.
        menu.setOnDismissListener(dismissedMenu -> {
            log.debug("onDismiss");
            dismissedMenu.dismiss();
        });

        menu.show();
    }

    private void onInternal() {
        if(null != internalNav) {
            internalNav.accept(this.locationTarget);
        }
    }

    private void onGoogle() {
        // Every external handler follows this shape: the launcher returns false when it could not
        // start, and only then is the toast shown.
        if(!NavigationUtils.startGoogleMap(locationTarget)) {
            Toast.makeText(getActivity(), TOAST_MSG, Toast.LENGTH_SHORT).show();
        }
    }

    private void onYandex() {
        if(!NavigationUtils.startYandexNavigator(locationTarget)) {
            Toast.makeText(getActivity(), TOAST_MSG, Toast.LENGTH_SHORT).show();
        }
    }

    private void onYandexMap() {
        if(!NavigationUtils.startYandexMap(locationTarget)) {
            Toast.makeText(getActivity(), TOAST_MSG, Toast.LENGTH_SHORT).show();
        }
    }

    private void on2Gis() {
        if(!NavigationUtils.start2Gis(locationTarget)) {
            Toast.makeText(getActivity(), TOAST_MSG, Toast.LENGTH_SHORT).show();
        }
    }
}
