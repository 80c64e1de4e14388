/*
 * Connects the four view fields of TakeDocumentsPhotoFragment to views found by ID in the inflated
 * layout, and clears them again on unbind.
 */
package club.weldebex.presentation.ui.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.weldebex.R;

import io.fotoapparat.view.CameraView;

public class TakeDocumentsPhotoFragment_ViewBinding implements Unbinder {
  private TakeDocumentsPhotoFragment target;

  @UiThread
  public TakeDocumentsPhotoFragment_ViewBinding(TakeDocumentsPhotoFragment target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the ID; the typed lookups also throw if the view has
    // another type. The quoted field name goes into that message.
    target.rootView = Utils.findRequiredView(source, R.id.take_document_photo_view_root, "field 'rootView'");
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'cameraView'", CameraView.class);
    target.takePhotoBtn = Utils.findRequiredViewAsType(source, R.id.take_document_photo_btn_take_photo, "field 'takePhotoBtn'", ImageView.class);
    target.switchCameraBtn = Utils.findRequiredViewAsType(source, R.id.take_document_photo_btn_switch_camera, "field 'switchCameraBtn'", ImageView.class);
  }

  @Override
  public void unbind() {
    TakeDocumentsPhotoFragment target = this.target;
    // A second unbind throws IllegalStateException, because target is already null. Nulling the
    // fields drops the fragment's references to the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.cameraView = null;
    target.takePhotoBtn = null;
    target.switchCameraBtn = null;
  }
}
