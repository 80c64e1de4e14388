/*
 * Fills the intro photo registration fragment's checkbox, next button and step text from an
 * inflated view, and sets them back to null on unbind.
 */
package club.weldebex.presentation.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.weldebex.R;

public class IntroPhotoRegistrationFragment_ViewBinding implements Unbinder {
    private IntroPhotoRegistrationFragment target;

    /**
     * Each lookup throws if the id is missing or the view has another type; the message names the
     * field.
     */
    public IntroPhotoRegistrationFragment_ViewBinding(IntroPhotoRegistrationFragment target, View source) {
        this.target = target;

        target.acceptRulesCheckBox = Utils.findRequiredViewAsType(source, R.id.accept_rules_intro_photo_registration_fragment, "field 'acceptRulesCheckBox'", CheckBox.class);
        target.nextBtn = Utils.findRequiredViewAsType(source, R.id.button_intro_photo_registration_fragment, "field 'nextBtn'", Button.class);
        target.textView4Step = Utils.findRequiredViewAsType(source, R.id.textView4Step, "field 'textView4Step'", TextView.class);
    }

    @Override
    public void unbind() {
        IntroPhotoRegistrationFragment target = this.target;
        // Unbind works only once; a second call finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.acceptRulesCheckBox = null;
        target.nextBtn = null;
        target.textView4Step = null;
    }
}
