/*
 * Shows a blocking progress shade from an activity's layout. It fades the shade in and out with
 * two animations and blinks a logo while the shade is shown. Animation callbacks change
 * visibility: VISIBLE when the show animation starts, and GONE when the hide animation ends, which
 * also clears the logo animation. show and hide do nothing, and isVisible returns false, when the
 * layout has no shade view.
 */
package club.weldebex.ui.displays.impl;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import club.weldebex.R;
import club.weldebex.ui.displays.IProcessDisplay;

public class ActivityProcessDisplay implements IProcessDisplay, Animation.AnimationListener,View.OnTouchListener {

  private ViewGroup processLayer;
  private ImageView logoImg;
  private Animation showAnimation;
  private Animation hideAnimation;
  private Animation logoBlinkAnimation;

  /**
   * Until init runs, processLayer is null, so show and hide do nothing and isVisible returns
   * false.
   */
  public ActivityProcessDisplay(){ /*Nothing to do*/ }

  public ActivityProcessDisplay(Activity context) {
    init(context);
  }

  @Override
  public void init(Activity context) {
    showAnimation = AnimationUtils.loadAnimation(context,R.anim.show_request_in_process_view);
    hideAnimation = AnimationUtils.loadAnimation(context,R.anim.hide_request_in_process_view);
    logoBlinkAnimation = AnimationUtils.loadAnimation(context,R.anim.process_logo);


    showAnimation.setAnimationListener(this);
    hideAnimation.setAnimationListener(this);

    processLayer = context.findViewById(R.id.process_display_template_shadow);
    logoImg = context.findViewById(R.id.process_display_template_img_logo);

    if (processLayer != null){
      processLayer.setOnTouchListener(this);
    }
  }

  public void show() {
    if (processLayer != null){
      showAnimation.reset();
      // Visibility is not set here, so the layer stays GONE, and isVisible stays false, until
      // onAnimationStart makes it VISIBLE.
      processLayer.startAnimation(showAnimation);
    }
  }

  public void hide(){
    if (processLayer != null){
      hideAnimation.reset();
      processLayer.startAnimation(hideAnimation);
    }
  }

  public boolean isVisible(){
    // True from the start of the show animation until the end of the hide animation. Without the
    // shade view it is always false.
    return processLayer != null && processLayer.getVisibility() != View.GONE;
  }

  @Override
  public void onAnimationStart(Animation animation) {
    if (animation == showAnimation && processLayer != null){
      processLayer.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    if (animation == hideAnimation){
      if (processLayer != null){
        processLayer.setVisibility(View.GONE);
      }
      logoImg.clearAnimation();
    }
    // The logo starts blinking only after the shade has fully appeared. The hide branch above
    // stops it.
    if (animation == showAnimation){
      logoBlinkAnimation.reset();
      logoImg.startAnimation(logoBlinkAnimation);
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation) {}

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    /* consume all touches so the views underneath don't receive them */
    return true;
  }
}
