/*
 * Ties the hide button and warning text of CouseDialog to views in its inflated layout, and clears
 * them again. ButterKnife.bind in onCreateView creates this object, and a missing id or wrong view
 * type makes it throw. unbind() nulls both fields, and calling it a second time throws
 * IllegalStateException.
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

public class CouseDialog_ViewBinding implements Unbinder {
    private CouseDialog target;

    @UiThread
    public CouseDialog_ViewBinding(CouseDialog target, View source) {
        this.target = target;

        target.buttonHide = Utils.findRequiredViewAsType(source, R.id.button_hide_warning, "field 'buttonHide'", Button.class);
        target.textWarning = Utils.findRequiredViewAsType(source, R.id.couse_message, "field 'textWarning'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CouseDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.buttonHide = null;
        target.textWarning = null;
    }
}
