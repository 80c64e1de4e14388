/*
 * Binds the create-account fragment's phone field, send button, captcha image, captcha input and
 * layout container from an inflated view into the fragment's fields, and sets them back to null on
 * unbind. The constructor needs a view that holds all five ids, and unbind may then be called
 * once.
 */
package club.weldebex.presentation.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.weldebex.R;

public class CreateAccountFragment_ViewBinding implements Unbinder {
    private CreateAccountFragment target;

    /**
     * Each lookup is required: it throws if the id is absent or the view has another type, and the
     * message names the field.
     */
    public CreateAccountFragment_ViewBinding(CreateAccountFragment target, View source) {
        this.target = target;
        target.userPhoneEdt = Utils.findRequiredViewAsType(source, R.id.edt_phone, "field 'userPhoneEdt'", EditText.class);
        target.sendUserPhoneBtn = Utils.findRequiredViewAsType(source, R.id.btn_send, "field 'sendUserPhoneBtn'", Button.class);
        target.imageViewCaptcha = Utils.findRequiredViewAsType(source, R.id.imageViewCaptcha, "field 'imageViewCaptcha'", ImageView.class);
        target.editCaptcha = Utils.findRequiredViewAsType(source, R.id.editCaptcha, "field 'editCaptcha'", EditText.class);
        target.layout = Utils.findRequiredViewAsType(source, R.id.idLayout, "field 'layout'", LinearLayoutCompat.class);
    }

    @Override
    public void unbind() {
        CreateAccountFragment target = this.target;
        // A second unbind finds target null and throws, so callers must unbind exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.userPhoneEdt = null;
        target.sendUserPhoneBtn = null;
        target.imageViewCaptcha = null;
        target.editCaptcha = null;
        target.layout = null;
    }
}
