/*
 * Lets the user edit a car filter held as an int bit mask, with each of five checkboxes tied to
 * one bit. The constructor copies the mask into the boxes. The set-filter button copies the boxes
 * back, marks the filter accepted and hides, and hide() then reports the mask to the
 * ChangeFilterListener. The close button hides without reporting and restores the boxes from the
 * mask. Boxes 2 and 3 exclude each other, and the panel leaves its container only when the hide
 * animation ends.
 */
package club.weldebex.ui.displays.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import club.weldebex.R;
import club.weldebex.ui.displays.IFilterCarDisplay;
import club.weldebex.ui.displays.base.ADisplayWithContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterCarDisplay extends ADisplayWithContainer implements IFilterCarDisplay {

    private static final Logger log = LoggerFactory.getLogger(FilterCarDisplay.class);

    /**
     * Index i of checkBoxes stands for bit i of carFilter, so only bits 0 to 4 are ever read or
     * written here.
     */
    private AppCompatCheckBox[] checkBoxes = new AppCompatCheckBox[5];
    private LinearLayout[] linearLayouts = new LinearLayout[5];
    private Animation showAnimation;
    private Animation hideAnimation;

    private Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            log.debug("showAnimationListener.onAnimationStart");
            // show() adds the panel as INVISIBLE, so it becomes visible only when the show
            // animation actually starts.
            rootView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {}

        @Override
        public void onAnimationRepeat(Animation animation) {}
    };
    private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            log.debug("hideAnimationListener.onAnimationEnd");
            rootView.setVisibility(View.GONE);
            container.removeView(rootView);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private ChangeFilterListener listener;

    private int carFilter;

    /**
     * Set only by the set-filter button and cleared by cancel; hide() reports the mask only while
     * it is true.
     */
    private boolean acceptFilter = false;

    public FilterCarDisplay(Context context, int carFilter, ChangeFilterListener l) {

        super(context, R.layout.template_filter_car_display);
        this.carFilter = carFilter;
        this.listener = l;

        log.debug("FilterCarDisplay {}" , carFilter);
        checkBoxes[0]  = rootView.findViewById(R.id.radioButton1);
        checkBoxes[1]  = rootView.findViewById(R.id.radioButton2);
        checkBoxes[2]  = rootView.findViewById(R.id.radioButton3);
        checkBoxes[3]  = rootView.findViewById(R.id.radioButton4);
        checkBoxes[4]  = rootView.findViewById(R.id.radioButton5);

        linearLayouts[0]  = rootView.findViewById(R.id.ll1);
        linearLayouts[1]  = rootView.findViewById(R.id.ll2);
        linearLayouts[2]  = rootView.findViewById(R.id.ll3);
        linearLayouts[3]  = rootView.findViewById(R.id.ll4);
        linearLayouts[4]  = rootView.findViewById(R.id.ll5);

        for (AppCompatCheckBox cb : checkBoxes) {
            cb.setOnClickListener(v -> clickFilter(v));
        }
        setMask2CheckBox();

        rootView.findViewById(R.id.closeBtn).setOnClickListener(v -> clickCancel(v));
        rootView.findViewById(R.id.setFilterBtn).setOnClickListener(v -> clickClose(v));

        showAnimation = AnimationUtils.loadAnimation(context, R.anim.show_display_rent_over);
        showAnimation.setAnimationListener(showAnimationListener);

        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.hide_display_rent_over);
        hideAnimation.setAnimationListener(hideAnimationListener);
    }

    /**
     * Only boxes 2 and 3 have side effects: a click on either runs the exclusivity check for the
     * clicked box, while clicks on the others only log.
     */
    private void clickFilter(View v) {
        if(v == checkBoxes[0])
            log.debug(" ==== 0");

        if(v == checkBoxes[1])
            log.debug(" ==== 1");

        if(v == checkBoxes[4])
            log.debug(" ==== 4");

        if(v == checkBoxes[2]) {
            log.debug(" ==== 2");
            parkingChanged();
        }

        if(v == checkBoxes[3]) {
            log.debug(" ==== 3");
            outOffChanged();
        }

        log.debug("clickFilter  out carFilter={}", carFilter);
    }

    /**
     * If any of boxes 0, 1 or 4 is checked, clears boxes 2 and 3 and dims their rows; otherwise it
     * enables those rows again.
     */
    private void modelCheckBoxChanged() {
        if(checkBoxes[0].isChecked() || checkBoxes[1].isChecked() || checkBoxes[4].isChecked()) {
            setEnabledWithChilds(linearLayouts[2], false);
            setEnabledWithChilds(linearLayouts[3], false);
            checkBoxes[2].setChecked(false);
            checkBoxes[3].setChecked(false);
        }
        else {
            setEnabledWithChilds(linearLayouts[2], true);
            setEnabledWithChilds(linearLayouts[3], true);
        }
    }

    /**
     * Checking box 2 clears box 3 and dims row 3; unchecking it makes row 3 usable again.
     * outOffChanged is the mirror case for box 3.
     */
    private void parkingChanged() {
        if(checkBoxes[2].isChecked()) {
            setEnabledWithChilds(linearLayouts[3], false);
            checkBoxes[3].setChecked(false);
        }
        else {
            setEnabledWithChilds(linearLayouts[3], true);
        }
    }

    private void outOffChanged() {
        if(checkBoxes[3].isChecked()) {
            setEnabledWithChilds(linearLayouts[2], false);
            checkBoxes[2].setChecked(false);
        }
        else {
            setEnabledWithChilds(linearLayouts[2], true);
        }
    }

    /**
     * Only direct children are changed; a disabled child is drawn at half opacity so it looks
     * unavailable.
     */
    private void setEnabledWithChilds(LinearLayout l, boolean enable) {
        for(int i = 0; i < l.getChildCount(); i++) {
            View chld = l.getChildAt(i);
            chld.setEnabled(enable);

            if(enable)
                chld.setAlpha(1);
            else
                chld.setAlpha((float)0.5);
        }
    }

    /**
     * acceptFilter is cleared before hide() so nothing is reported. The boxes are then reset from
     * the unchanged mask, so the next show starts from the last stored filter.
     */
    private void clickCancel(View v) {
        log.debug("clickCancel");
        acceptFilter = false;
        hide();
        setMask2CheckBox();
    }

    /**
     * The mask is updated and accepted before hide(), which then hands it to the listener.
     */
    private void clickClose(View v) {
        log.debug("clickClose");
        setCheckBox2Mask();
        acceptFilter = true;
        hide();
    }

    @Override
    public void setCarFilter(int mask) {
        carFilter = mask;
        setMask2CheckBox();
    }

    /**
     * Reads the boxes into the mask first, so the result includes edits the user has not confirmed
     * with the set-filter button.
     */
    @Override
    public int getCarFilter() {
        setCheckBox2Mask();
        return carFilter;
    }

    @Override
    public void show() {
        log.debug("show");
        if (!isVisible()) {
            if (container != null) {
                // A view can have only one parent, so any earlier parent is detached before the
                // view is added to the container. With no container, nothing is shown.
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if (parent != null) {
                    log.debug("removeView");
                    parent.removeView(rootView);
                }
                container.addView(rootView);
                rootView.setVisibility(View.INVISIBLE);
                showAnimation.reset();
                rootView.startAnimation(showAnimation);
            }
            else
                log.debug("container == null");
        }
    }

    // Bit i of the filter mask corresponds to checkbox i
    private void setMask2CheckBox() {
        // For example mask 6, binary 110, checks boxes 1 and 2 and clears the rest.
        int i=0;
        for (CheckBox cb : checkBoxes) {
            cb.setChecked((carFilter & (1<<i)) != 0);
            i++;
        }
        // Rows 2 and 3 exclude each other, so their enable and dim state follows the new boxes.
        parkingChanged();
        // If both bits 2 and 3 are set, e.g. mask 12, parkingChanged has already cleared box 3, so
        // this call re-enables row 2 and bit 2 wins.
        outOffChanged();
    }

    /**
     * Sets or clears bits 0 to 4 only and keeps higher bits, e.g. carFilter 32 with boxes 0 and 2
     * checked becomes 32+1+4 = 37.
     */
    private void setCheckBox2Mask() {
        int i=0;
        for (AppCompatCheckBox cb : checkBoxes) {
            if(cb.isChecked())
                carFilter |= (1<<i);
            else
                carFilter &= ~(1<<i);
            i++;
        }
    }

    @Override
    public void hide() {
        // Does nothing unless the panel is showing in a container. The closed listener is told
        // right away, while the view is removed only when the hide animation ends.
        if(isVisible()  && container != null) {
            if(acceptFilter) {
                setCheckBox2Mask();
                if(listener != null)
                    listener.onFilterChanged(carFilter);
            }
            hideAnimation.reset();
            rootView.startAnimation(hideAnimation);

            if (onDisplayClosedListener != null)
                onDisplayClosedListener.onDisplayClosed(this);
        }
    }

    public interface ChangeFilterListener {
        void onFilterChanged(int newFilter);
    }
}
