/*
 * Connects the five view fields of WaitingDocumentsConfirmFragment to views found by ID in its
 * layout, and clears them again on unbind.
 */
package club.weldebex.presentation.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.weldebex.R;

public class WaitingDocumentsConfirmFragment_ViewBinding implements Unbinder {
  private WaitingDocumentsConfirmFragment target;

  @UiThread
  public WaitingDocumentsConfirmFragment_ViewBinding(WaitingDocumentsConfirmFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the ID is missing or the view is not the expected type, and it names
    // the field in the message. All five views must therefore be present in the layout.
    target.sendingDocumentsPhotoImg = Utils.findRequiredViewAsType(source, R.id.waiting_documents_confirm_fragment_img_sending_photos, "field 'sendingDocumentsPhotoImg'", ImageView.class);
    target.confirmAccountImg = Utils.findRequiredViewAsType(source, R.id.waiting_documents_confirm_fragment_img_confirm_account, "field 'confirmAccountImg'", ImageView.class);
    target.textWarning = Utils.findRequiredViewAsType(source, R.id.textViewWarning, "field 'textWarning'", TextView.class);
    target.imageChatBt = Utils.findRequiredViewAsType(source, R.id.imageChatBt, "field 'imageChatBt'", ImageView.class);
    target.imgNewMsg = Utils.findRequiredViewAsType(source, R.id.imgNewMsg, "field 'imgNewMsg'", ImageView.class);
  }

  @Override
  public void unbind() {
    // unbind may run only once: a second call finds target null and throws IllegalStateException.
    // Clearing the fields drops the fragment's references to the views of the destroyed layout.
    WaitingDocumentsConfirmFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sendingDocumentsPhotoImg = null;
    target.confirmAccountImg = null;
    target.textWarning = null;
    target.imageChatBt = null;
    target.imgNewMsg = null;
  }
}
