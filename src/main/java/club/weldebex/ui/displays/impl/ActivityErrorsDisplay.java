/*
 * Drives an error panel that is already in an activity's layout. init finds its views, sets fonts
 * and loads animations. show fills the title and message and plays an entry animation. Either
 * button hides the panel and passes the stored error code to the listener. Animation callbacks set
 * visibility: VISIBLE when the show animation starts and GONE when the hide animation ends. So
 * isVisible stays true while the panel fades out. init must run before any other method, either
 * through the Activity constructor or straight after the no-argument one.
 */
package club.weldebex.ui.displays.impl;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import club.weldebex.R;
import club.weldebex.ui.displays.IErrorsDisplay;
import club.weldebex.utils.WeldebexFontsManager;
import club.weldebex.v2.utils.ErrorDescription;

/* Represent an info panel about errors on top of other activity content */
public class ActivityErrorsDisplay implements IErrorsDisplay, View.OnClickListener,
  Animation.AnimationListener, View.OnTouchListener {

  private ViewGroup rootShadowView;
  private TextView titleTxt;
  private TextView mesageTxt;
  private TextView actionBtn;
  private TextView subActionBtn;
  private View subActionBtnWrapper;
  private Animation showAnimation;
  private Animation hideAnimation;
  private IErrorsDisplay.OnErrorsDisplayActionListener onErrorsDisplayActionListener;
  /**
   * Holds the code from the last show call. getErrorCode returns it, and both buttons report it.
   * It is never cleared, so it keeps its value after the panel hides.
   */
  private int showingErrorCode;

  /**
   * Leaves every field null, so init must be called before any other method.
   */
  public ActivityErrorsDisplay(){ /*Nothing to do*/ }

  public ActivityErrorsDisplay(Activity context) {
    init(context);
  }

  @Override
  public void init(Activity context){
    showAnimation = AnimationUtils.loadAnimation(context, R.anim.show_errors_display);
    hideAnimation = AnimationUtils.loadAnimation(context, R.anim.hide_errors_display);

    showAnimation.setAnimationListener(this);
    hideAnimation.setAnimationListener(this);

    rootShadowView = context.findViewById(R.id.error_display_template_layout_shadow);
    rootShadowView.setVisibility(View.GONE);
    ImageView iconImg = context.findViewById(R.id.error_display_template_img_icon);
    titleTxt = context.findViewById(R.id.error_display_template_txt_title);
    mesageTxt = context.findViewById(R.id.error_display_template_txt_message);
    actionBtn = context.findViewById(R.id.error_display_template_btn_action);
    subActionBtnWrapper = context.findViewById(R.id.error_display_template_layout_sub_action);
    subActionBtn = context.findViewById(R.id.error_display_template_btn_sub_action);

    WeldebexFontsManager.setFont(titleTxt, WeldebexFontsManager.Fonts.ROBOTO_MEDIUM);
    WeldebexFontsManager.setFont(actionBtn, WeldebexFontsManager.Fonts.ROBOTO_BOLD);
    WeldebexFontsManager.setFont(subActionBtn, WeldebexFontsManager.Fonts.ROBOTO_BOLD);

    actionBtn.setOnClickListener(this);
    subActionBtn.setOnClickListener(this);
    rootShadowView.setOnTouchListener(this);
  }

  public int getErrorCode(){
    return showingErrorCode;
  }

  public void show(int errorCode, String title, String message) {
    showingErrorCode = errorCode;
    titleTxt.setText(title);
    mesageTxt.setText(message);
    showAnimation.reset();
    // INVISIBLE makes isVisible report true at once, before onAnimationStart switches the panel to
    // VISIBLE.
    rootShadowView.setVisibility(View.INVISIBLE);
    rootShadowView.startAnimation(showAnimation);
  }

  @Override
  public void show(ErrorDescription errorDescription) {
    show(errorDescription.getErrorCode(),errorDescription.getTitle(),errorDescription.getMessage());
  }

  @Override
  public void hide(){
    hideAnimation.reset();
    // There is no visibility check, so on a hidden panel this just replays the animation, and its
    // end callback sets GONE again.
    rootShadowView.startAnimation(hideAnimation);
  }

  public boolean isVisible(){
    return rootShadowView.getVisibility() != View.GONE;
  }

  @Override
  public void setButtonTitle(String title) {
    // The title must not be null, and it is upper-cased, so "retry" shows as "RETRY".
    actionBtn.setText(title.toUpperCase());
  }

  @Override
  public void setSubButtonVisible(boolean visible) {
    subActionBtnWrapper.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setSubButtonTitle(String title) {
    subActionBtn.setText(title.toUpperCase());
  }

  @Override
  public void setOnErrorsDisplayActionListener(OnErrorsDisplayActionListener listener) {
    onErrorsDisplayActionListener = listener;
  }

  @Override
  public void onClick(View view) {
    // Both buttons hide the panel first and then report the stored code. Any other view ID is
    // ignored.
    switch (view.getId()){
      case R.id.error_display_template_btn_action:
        hide();
        if (onErrorsDisplayActionListener != null){
          onErrorsDisplayActionListener.onErrorConfirmed(showingErrorCode);
        }
        break;
      case R.id.error_display_template_btn_sub_action:
        hide();
        if (onErrorsDisplayActionListener != null){
          onErrorsDisplayActionListener.onSubButtonClicked(showingErrorCode);
        }
        break;
    }
  }

  @Override
  public void onAnimationStart(Animation animation) {
    // Both animations share this listener, so identity comparison tells them apart.
    if (animation == showAnimation){
      rootShadowView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    if (animation == hideAnimation){
      rootShadowView.setVisibility(View.GONE);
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
