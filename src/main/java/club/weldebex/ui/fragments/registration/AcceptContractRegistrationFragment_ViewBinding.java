/*
 * Connects the fragment's package-private view fields to its inflated layout and loads the two
 * accept-button backgrounds. ButterKnife.bind creates it, and the returned Unbinder clears the
 * views in onDestroyView.
 */
package club.weldebex.ui.fragments.registration;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.weldebex.R;

public class AcceptContractRegistrationFragment_ViewBinding implements Unbinder {
  private AcceptContractRegistrationFragment target;

  public AcceptContractRegistrationFragment_ViewBinding(AcceptContractRegistrationFragment target,
      View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when the id is missing or the view
    // has the wrong type, so a layout mismatch fails at bind time.
    target.rootView = Utils.findRequiredView(source, R.id.accept_offer_template_root_view, "field 'rootView'");
    target.textContract = Utils.findRequiredViewAsType(source, R.id.text_contract, "field 'textContract'", WebView.class);
    target.acceptOfferCheckBox = Utils.findRequiredViewAsType(source, R.id.accept_offer_template_checkbox_accept, "field 'acceptOfferCheckBox'", CheckBox.class);
    target.acceptBtn = Utils.findRequiredViewAsType(source, R.id.accept_offer_template_btn_accept, "field 'acceptBtn'", Button.class);

    Context context = source.getContext();
    target.graphicEnabled = ContextCompat.getDrawable(context, R.drawable.default_button_background);
    target.graphicDisabled = ContextCompat.getDrawable(context, R.drawable.gray_button_background);
  }

  @Override
  public void unbind() {
    AcceptContractRegistrationFragment target = this.target;
    // A second unbind throws, because target is cleared first; the two drawables are left set on
    // the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.textContract = null;
    target.acceptOfferCheckBox = null;
    target.acceptBtn = null;
  }
}
