/*
 * Wires the five view fields of MessagesActivity to views found by id and later clears them. The
 * one-argument constructor searches the window's decor view; unbind nulls every field and may run
 * only once.
 */
package club.weldebex.presentation.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.weldebex.R;

public class MessagesActivity_ViewBinding implements Unbinder {
  private MessagesActivity target;

  @UiThread
  public MessagesActivity_ViewBinding(MessagesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessagesActivity_ViewBinding(MessagesActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, and the
    // quoted field name appears in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.messagesView = Utils.findRequiredViewAsType(source, R.id.messages_view, "field 'messagesView'", ListView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.input_text, "field 'editText'", EditText.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.textViewSend, "field 'button'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessagesActivity target = this.target;
    // target serves as the bound flag: it is nulled before the fields, so a second unbind throws
    // instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.swipeRefreshLayout = null;
    target.messagesView = null;
    target.editText = null;
    target.button = null;
  }
}
