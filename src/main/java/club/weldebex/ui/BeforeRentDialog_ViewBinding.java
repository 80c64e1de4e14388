/*
 * Ties the three view fields of BeforeRentDialog to views in its inflated layout, and clears them
 * again. ButterKnife.bind in onCreateView creates this object. Each lookup throws if the id is
 * missing or the view has another type, so all three fields are set once the constructor returns.
 */
package club.weldebex.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.weldebex.R;

public class BeforeRentDialog_ViewBinding implements Unbinder {
    private BeforeRentDialog target;

    @UiThread
    public BeforeRentDialog_ViewBinding(BeforeRentDialog target, View source) {
        this.target = target;

        target.buttonYes = Utils.findRequiredViewAsType(source, R.id.button_yes, "field 'buttonYes'", Button.class);
        target.buttonNo = Utils.findRequiredViewAsType(source, R.id.button_no, "field 'buttonNo'", Button.class);
        target.warningMessage = Utils.findRequiredViewAsType(source, R.id.message_id, "field 'warningMessage'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BeforeRentDialog target = this.target;
        // target doubles as the bound flag: it is nulled before the fields, so a second unbind()
        // throws instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.buttonYes = null;
        target.buttonNo = null;
        target.warningMessage = null;
    }
}
