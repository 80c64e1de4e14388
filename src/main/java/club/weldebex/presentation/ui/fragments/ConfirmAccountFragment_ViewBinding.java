/*
 * Connects ConfirmAccountFragment's countdown label, code input and send button fields to views
 * found under the given root, and nulls them again on unbind.
 */
package club.weldebex.presentation.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.weldebex.R;

public class ConfirmAccountFragment_ViewBinding implements Unbinder {
    private ConfirmAccountFragment target;

    @UiThread
    public ConfirmAccountFragment_ViewBinding(ConfirmAccountFragment target, View source) {
        this.target = target;

        target.timeLeft = Utils.findRequiredViewAsType(source, R.id.time_left, "field 'timeLeft'", TextView.class);
        target.confirmationCode = Utils.findRequiredViewAsType(source, R.id.confirmation_code, "field 'confirmationCode'", EditText.class);
        target.sendConfirmation = Utils.findRequiredViewAsType(source, R.id.send_confirmation_codecode, "field 'sendConfirmation'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ConfirmAccountFragment target = this.target;
        // Prevents a second unbind after the target has been released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.timeLeft = null;
        target.confirmationCode = null;
        target.sendConfirmation = null;
    }
}
