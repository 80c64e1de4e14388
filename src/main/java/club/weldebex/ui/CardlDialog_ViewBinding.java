/*
 * Ties the four view fields of CardlDialog to views in its inflated layout, and clears them again.
 * ButterKnife.bind in CardlDialog.onCreateView creates this object. Each lookup throws if the id
 * is missing or the view has another type, so the text views exist before onCreateView fills them.
 * unbind() nulls all four fields and may run once per binding.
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

public class CardlDialog_ViewBinding implements Unbinder {
    private CardlDialog target;

    @UiThread
    public CardlDialog_ViewBinding(CardlDialog target, View source) {
        this.target = target;

        target.textMaskedPan = Utils.findRequiredViewAsType(source, R.id.textMaskedPan, "field 'textMaskedPan'", TextView.class);
        target.textCardExp = Utils.findRequiredViewAsType(source, R.id.textCardExp, "field 'textCardExp'", TextView.class);
        target.buttonYes = Utils.findRequiredViewAsType(source, R.id.button_yes, "field 'buttonYes'", Button.class);
        target.buttonNo = Utils.findRequiredViewAsType(source, R.id.button_no, "field 'buttonNo'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CardlDialog target = this.target;
        // A cleared target marks an earlier unbind; it is nulled before the fields, so a repeat
        // call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textMaskedPan = null;
        target.textCardExp = null;
        target.buttonYes = null;
        target.buttonNo = null;
    }
}
