/*
 * Base for panels inflated from a layout and attached to a host view group on demand. The
 * constructor inflates the layout and hides it. show adds it to the container, and hide removes it
 * and then notifies the closed listener. The root view's visibility is the only record of whether
 * it is shown, so setContainer must be called before show, or nothing happens.
 */
package club.weldebex.ui.displays.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ADisplayWithContainer implements IDisplayWithContainer {

  protected Context context;
  protected View rootView;
  protected IDisplay.OnDisplayClosedListener onDisplayClosedListener;
  protected ViewGroup container;

  public ADisplayWithContainer(Context context, int templateId) {
    this.context = context;

    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The view is inflated with no parent so that show can attach it to whichever container is set
    // later.
    rootView = inflater.inflate(templateId, null);
    rootView.setVisibility(View.GONE);
  }

  @Override
  public void setContainer(ViewGroup container) {
    this.container = container;
  }

  @Override
  public void show() {
    if (!isVisible()) {
      if (container != null) {
        container.addView(rootView);
        rootView.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void hide() {
    if (isVisible()) {
      if (container != null) {
        rootView.setVisibility(View.GONE);
        container.removeView(rootView);
        if (onDisplayClosedListener != null){
          onDisplayClosedListener.onDisplayClosed(this);
        }
      }
    }
  }

  @Override
  public boolean isVisible() {
    return rootView.getVisibility() == View.VISIBLE;
  }

  @Override
  public void setOnDisplayClosedListener(OnDisplayClosedListener listener) {
    onDisplayClosedListener = listener;
  }
}
