/*
 * Shows and hides a no-connection banner that already exists in the activity's layout, using enter
 * and exit animations. GONE means hidden. show() sets the view INVISIBLE, and the class, which
 * listens to both animations, makes it VISIBLE when the show animation starts and GONE when the
 * hide animation ends. show() and hide() run their view work through runOnUiThread, so they may be
 * called from other threads.
 */
package club.weldebex.ui.displays.impl;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import club.weldebex.R;
import club.weldebex.ui.displays.INoServerConnectionDisplay;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoServerConnectionDisplay implements INoServerConnectionDisplay, Animation.AnimationListener {

    private static final Logger log = LoggerFactory.getLogger(NoServerConnectionDisplay.class);

    Activity activity;
    private Animation showAnimation;
    private Animation hideAnimation;

    private View rootView;

    public NoServerConnectionDisplay(Activity activity) {
        this.activity = activity;
        rootView = activity.findViewById(R.id.no_server_connection_display_view_root);
        showAnimation = AnimationUtils.loadAnimation(activity, R.anim.show_no_server_connection_display);
        hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.hide_no_server_connection_display);
        showAnimation.setAnimationListener(this);
        hideAnimation.setAnimationListener(this);
        // Starts hidden, so the first show() passes its isVisible check.
        rootView.setVisibility(View.GONE);
    }

    /**
     * Replaces the root's layout params with LinearLayout params copied from the current ones plus
     * a top margin of offset. A failed cast or any other exception is only logged.
     */
    public void setOffsetY(int offset) {
        try {
            RelativeLayout layout = (RelativeLayout) rootView;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    layout.getLayoutParams());

            params.setMargins(0, offset, 0, 0);
            layout.setLayoutParams(params);

        } catch (Exception e) {
            log.error("{}", e);
        }
    }

    @Override
    public void show() {
        if (!isVisible()) {
            activity.runOnUiThread(() -> {
                rootView.setVisibility(View.INVISIBLE);
                showAnimation.reset();
                rootView.startAnimation(showAnimation);
            });
        }
    }

    @Override
    public void hide() {
        // The view keeps its visibility during the hide animation and turns GONE only in
        // onAnimationEnd.
        if (isVisible()) {
            activity.runOnUiThread(() -> {
                hideAnimation.reset();
                rootView.startAnimation(hideAnimation);
            });
        }
    }

    @Override
    public boolean isVisible() {
        // INVISIBLE also counts as visible, which covers the time before the show animation
        // starts.
        return rootView.getVisibility() != View.GONE;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == hideAnimation) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == showAnimation) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
