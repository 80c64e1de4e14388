/*
 * Assigns RefuelingDialog's seven view fields from an inflated layout and clears them again on
 * unbind. Each required lookup fails when a view is missing or of the wrong type, and unbind works
 * only once, after which a second call throws IllegalStateException.
 */
package club.weldebex.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.weldebex.R;

public class RefuelingDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as already cleared.
   */
  private RefuelingDialog target;

  @UiThread
  public RefuelingDialog_ViewBinding(RefuelingDialog target, View source) {
    this.target = target;

    // imageCancel is declared as a plain View, so it is looked up without a type check.
    target.imageCancel = Utils.findRequiredView(source, R.id.imageCancel, "field 'imageCancel'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.maxVolume = Utils.findRequiredViewAsType(source, R.id.maxVolume, "field 'maxVolume'", TextView.class);
    target.columnId = Utils.findRequiredViewAsType(source, R.id.columnId, "field 'columnId'", TextView.class);
    target.state = Utils.findRequiredViewAsType(source, R.id.state, "field 'state'", TextView.class);
    target.buttonRefresh = Utils.findRequiredViewAsType(source, R.id.buttonRefresh, "field 'buttonRefresh'", Button.class);
  }

  @Override
  public void unbind() {
    RefuelingDialog target = this.target;
    // Guards against a second unbind; the reference is cleared before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageCancel = null;
    target.title = null;
    target.address = null;
    target.maxVolume = null;
    target.columnId = null;
    target.state = null;
    target.buttonRefresh = null;
  }
}
