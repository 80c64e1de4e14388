/*
 * Connects TaskDialog's three view fields to views found by id in the inflated layout, and clears
 * those fields again on unbind.
 */
package club.weldebex.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.weldebex.R;

public class TaskDialog_ViewBinding implements Unbinder {
  private TaskDialog target;

  @UiThread
  public TaskDialog_ViewBinding(TaskDialog target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.listTask = Utils.findRequiredViewAsType(source, R.id.listTask, "field 'listTask'", ListView.class);
    target.buttonClose = Utils.findRequiredViewAsType(source, R.id.buttonClose, "field 'buttonClose'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskDialog target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.listTask = null;
    target.buttonClose = null;
  }
}
