/*
 * Assigns FuelDialog's four view fields from an inflated layout and clears them on unbind. The
 * constructor looks up each id in source and fails when a view is missing or has the wrong type.
 * unbind works once; a second call throws IllegalStateException.
 */
package club.weldebex.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.weldebex.R;

public class FuelDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as already cleared.
   */
  private FuelDialog target;

  @UiThread
  public FuelDialog_ViewBinding(FuelDialog target, View source) {
    this.target = target;

    target.buttonNavigation = Utils.findRequiredViewAsType(source, R.id.buttonNabigation, "field 'buttonNavigation'", Button.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.listPrice = Utils.findRequiredViewAsType(source, R.id.listPrice, "field 'listPrice'", ListView.class);
  }

  @Override
  public void unbind() {
    FuelDialog target = this.target;
    // Guards against a second unbind; the reference is cleared before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonNavigation = null;
    target.title = null;
    target.address = null;
    target.listPrice = null;
  }
}
