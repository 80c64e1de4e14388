/*
 * Ties the four view fields of EmailDialog to views in its inflated layout, and clears them again.
 * ButterKnife.bind in onCreateView creates this object. Each lookup throws if the id is missing or
 * the view has another type, so the text view, title, button and warning layout all exist before
 * showWarning toggles their visibility.
 */
package club.weldebex.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.weldebex.R;

public class EmailDialog_ViewBinding implements Unbinder {
    private EmailDialog target;

    @UiThread
    public EmailDialog_ViewBinding(EmailDialog target, View source) {
        this.target = target;

        target.textEmail = Utils.findRequiredViewAsType(source, R.id.text_email, "field 'textEmail'", TextView.class);
        target.textTitle = Utils.findRequiredViewAsType(source, R.id.textTitle, "field 'textTitle'", TextView.class);
        target.button = Utils.findRequiredViewAsType(source, R.id.button_save, "field 'button'", Button.class);
        target.linearLayout = Utils.findRequiredViewAsType(source, R.id.warning_layout, "field 'linearLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EmailDialog target = this.target;
        // The target is nulled before the fields are cleared, so only the first unbind() per
        // binding succeeds.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textEmail = null;
        target.textTitle = null;
        target.button = null;
        target.linearLayout = null;
    }
}
