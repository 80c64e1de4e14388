/*
 * Shows an end-of-rent summary with the price and mileage. show() adds it to the container and
 * animates it in, and hide() animates it out; the close icon and the OK button both call hide().
 * The class listens to its own animations: the show animation makes the view VISIBLE when it
 * starts, and the hide animation makes it GONE and removes it from the container when it ends.
 * extRank and intRank start at 0, and nothing in this class changes them.
 */
package club.weldebex.ui.displays.impl;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import club.weldebex.R;
import club.weldebex.ui.displays.IRentOverDisplay;
import club.weldebex.ui.displays.base.ADisplayWithContainer;

import java.util.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RentOverDisplay extends ADisplayWithContainer implements IRentOverDisplay, Animation.AnimationListener {

    private static final Logger log = LoggerFactory.getLogger(RentOverDisplay.class);
    private int extRank = 0;
    private int intRank = 0;

    private TextView rentPriceLabel;
    private TextView rentPriceTxt;
    private TextView rentMileageTxt;
    private Animation showAnimation;
    private Animation hideAnimation;

    private Timer timer;

    public RentOverDisplay(Context context) {
        super(context, R.layout.template_rent_over_display);

        log.debug("RentOverDisplay");
        rentPriceLabel = rootView.findViewById(R.id.id_cost);
        rentPriceTxt = rootView.findViewById(R.id.rent_over_display_txt_rent_price);
        rentMileageTxt = rootView.findViewById(R.id.rent_over_mileage);
        View closeBtn = rootView.findViewById(R.id.rent_over_display_img_close);
        closeBtn.setOnClickListener(v -> hide());
        Button ok = rootView.findViewById(R.id.buttonOk);
        ok.setOnClickListener(v -> hide());

        showAnimation = AnimationUtils.loadAnimation(context, R.anim.show_display_rent_over);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.hide_display_rent_over);
        showAnimation.setAnimationListener(this);
        hideAnimation.setAnimationListener(this);
    }

    @Override
    public int getExtRank() {
        return extRank;
    }

    @Override
    public int getIntRank() {
        return intRank;
    }

    @Override
    public void setRentDetails(float price, float mileage) {
        log.debug("setRentDetails={} mileage={}", price, mileage);
        rentPriceTxt.setText(String.valueOf(price) + " " + context.getString(R.string.rentover_currency));
        if ( price >=0 ) {
            rentPriceLabel.setVisibility(View.VISIBLE);
            rentPriceTxt.setVisibility(View.VISIBLE);
        }
        else {
            rentPriceLabel.setVisibility(View.INVISIBLE);
            rentPriceTxt.setVisibility(View.INVISIBLE);
        }
        rentMileageTxt.setText(String.valueOf(mileage) + " " + context.getString(R.string.carinfo_km));
    }

    @Override
    public void show() {
        if (!isVisible()) {
            if (container != null) {
                // The view is made INVISIBLE after adding, so it stays unseen until
                // onAnimationStart sets it VISIBLE.
                container.addView(rootView);
                rootView.setVisibility(View.INVISIBLE);
                showAnimation.reset();
                rootView.startAnimation(showAnimation);
            }
        }
    }

    @Override
    public void hide() {
        if (isVisible()) {
            if (container != null) {
                log.debug("extRank=" + extRank);
                log.debug("intRank=" + intRank);

                hideAnimation.reset();
                rootView.startAnimation(hideAnimation);

                // The closed listener is told as the hide animation starts, not when it ends.
                if (onDisplayClosedListener != null) onDisplayClosedListener.onDisplayClosed(this);
            }
        }
        // Any timer is cancelled on every hide() call, even if the display was not showing.
        if (timer != null) timer.cancel();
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

    @Override
    public void onAnimationEnd(Animation animation) {
        log.debug("onAnimationEnd");
        // Only the hide animation leads to removal; the end of the show animation changes nothing.
        if (animation == hideAnimation) {
            rootView.setVisibility(View.GONE);
            container.removeView(rootView);
            log.debug("hideAnimation");
        }
    }
}
