/*
 * Connects AddFundsActivity's amount field, toolbar and send button to views looked up by id, and
 * clears those fields on unbind.
 */
package club.weldebex.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.weldebex.R;

public class AddFundsActivity_ViewBinding implements Unbinder {
  private AddFundsActivity target;

  @UiThread
  public AddFundsActivity_ViewBinding(AddFundsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddFundsActivity_ViewBinding(AddFundsActivity target, View source) {
    this.target = target;

    target.fundsSumEdt = Utils.findRequiredViewAsType(source, R.id.add_funds_activity_edt_funds_sum, "field 'fundsSumEdt'", EditText.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.sendBtn = Utils.findRequiredViewAsType(source, R.id.add_funds_activity_btn_send, "field 'sendBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddFundsActivity target = this.target;
    // Unbinding twice throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fundsSumEdt = null;
    target.toolbar = null;
    target.sendBtn = null;
  }
}
