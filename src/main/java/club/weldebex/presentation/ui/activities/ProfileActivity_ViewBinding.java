/*
 * Assigns and clears the @BindView fields of ProfileActivity; ButterKnife.bind(this) in that
 * activity reaches this class. The constructor looks up each id under the source view and checks
 * its type. unbind sets every field back to null and may run only once per binding.
 */
package club.weldebex.presentation.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.weldebex.R;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  @UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target) {
    // Searches from the window's decor view, so setContentView must already have run or the
    // lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type; the quoted field name
    // appears in the error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.firstName = Utils.findRequiredViewAsType(source, R.id.firstName, "field 'firstName'", TextView.class);
    target.secondName = Utils.findRequiredViewAsType(source, R.id.secondName, "field 'secondName'", TextView.class);
    target.middleName = Utils.findRequiredViewAsType(source, R.id.middleName, "field 'middleName'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    target.license = Utils.findRequiredViewAsType(source, R.id.license, "field 'license'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.imageAddCard = Utils.findRequiredViewAsType(source, R.id.imageAddCard, "field 'imageAddCard'", ImageView.class);
    target.imageEditPhone = Utils.findRequiredViewAsType(source, R.id.imageEditPhone, "field 'imageEditPhone'", ImageView.class);
    target.imageEditEmail = Utils.findRequiredViewAsType(source, R.id.imageEditEmail, "field 'imageEditEmail'", ImageView.class);
    target.buttonPhoto = Utils.findRequiredViewAsType(source, R.id.buttonPhoto, "field 'buttonPhoto'", Button.class);
  }

  @Override
  public void unbind() {
    ProfileActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding no longer holds the
    // activity.
    this.target = null;

    target.toolbar = null;
    target.firstName = null;
    target.secondName = null;
    target.middleName = null;
    target.phone = null;
    target.email = null;
    target.license = null;
    target.recyclerView = null;
    target.imageAddCard = null;
    target.imageEditPhone = null;
    target.imageEditEmail = null;
    target.buttonPhoto = null;
  }
}
