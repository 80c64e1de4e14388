/*
 * Contract for an in-progress overlay bound to an activity through init.
 */
package club.weldebex.ui.displays;

import android.app.Activity;

public interface IProcessDisplay {
  void init(Activity context);

  void show();
  void hide();
  boolean isVisible();
}
