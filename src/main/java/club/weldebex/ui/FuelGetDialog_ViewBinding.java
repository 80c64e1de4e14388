/*
 * Assigns FuelGetDialog's seventeen view fields from an inflated layout and clears them again on
 * unbind. The constructor resolves each id in source, failing when a view is missing or of the
 * wrong type, and unbind empties the same fields; the two member lists must stay in step with the
 * @BindView fields in FuelGetDialog. A second unbind throws IllegalStateException.
 */
package club.weldebex.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.weldebex.R;

public class FuelGetDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as already cleared.
   */
  private FuelGetDialog target;

  @UiThread
  public FuelGetDialog_ViewBinding(FuelGetDialog target, View source) {
    this.target = target;

    // imageCancel is declared as a plain View, so it is looked up without a type check.
    target.imageCancel = Utils.findRequiredView(source, R.id.imageCancel, "field 'imageCancel'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.maxVolume = Utils.findRequiredViewAsType(source, R.id.maxVolume, "field 'maxVolume'", TextView.class);
    target.buttonNext = Utils.findRequiredViewAsType(source, R.id.buttonNext, "field 'buttonNext'", Button.class);
    // The twelve column buttons map one to one onto button1 to button12 in the layout; updateUi
    // relies on all of them being present.
    target.button1 = Utils.findRequiredViewAsType(source, R.id.button1, "field 'button1'", Button.class);
    target.button2 = Utils.findRequiredViewAsType(source, R.id.button2, "field 'button2'", Button.class);
    target.button3 = Utils.findRequiredViewAsType(source, R.id.button3, "field 'button3'", Button.class);
    target.button4 = Utils.findRequiredViewAsType(source, R.id.button4, "field 'button4'", Button.class);
    target.button5 = Utils.findRequiredViewAsType(source, R.id.button5, "field 'button5'", Button.class);
    target.button6 = Utils.findRequiredViewAsType(source, R.id.button6, "field 'button6'", Button.class);
    target.button7 = Utils.findRequiredViewAsType(source, R.id.button7, "field 'button7'", Button.class);
    target.button8 = Utils.findRequiredViewAsType(source, R.id.button8, "field 'button8'", Button.class);
    target.button9 = Utils.findRequiredViewAsType(source, R.id.button9, "field 'button9'", Button.class);
    target.button10 = Utils.findRequiredViewAsType(source, R.id.button10, "field 'button10'", Button.class);
    target.button11 = Utils.findRequiredViewAsType(source, R.id.button11, "field 'button11'", Button.class);
    target.button12 = Utils.findRequiredViewAsType(source, R.id.button12, "field 'button12'", Button.class);
  }

  @Override
  public void unbind() {
    FuelGetDialog target = this.target;
    // Guards against a second unbind; the reference is cleared before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the dialog's references to the view hierarchy.
    target.imageCancel = null;
    target.title = null;
    target.address = null;
    target.maxVolume = null;
    target.buttonNext = null;
    target.button1 = null;
    target.button2 = null;
    target.button3 = null;
    target.button4 = null;
    target.button5 = null;
    target.button6 = null;
    target.button7 = null;
    target.button8 = null;
    target.button9 = null;
    target.button10 = null;
    target.button11 = null;
    target.button12 = null;
  }
}
