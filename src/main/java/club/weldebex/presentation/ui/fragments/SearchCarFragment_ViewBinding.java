/*
 * Fills the search car fragment's dialog container, constraint layout and radio group from an
 * inflated view, and sets them to null again on unbind.
 */
package club.weldebex.presentation.ui.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.weldebex.R;

public class SearchCarFragment_ViewBinding implements Unbinder {
    private SearchCarFragment target;

    public SearchCarFragment_ViewBinding(SearchCarFragment target, View source) {
        this.target = target;
        // Each required lookup throws if the id is absent or the view has another type, naming the
        // field in the message.
        target.frameDialog = Utils.findRequiredViewAsType(source, R.id.search_car_fragment_container_dialogs, "field 'frameDialog'", FrameLayout.class);
        target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.privateLayer, "field 'constraintLayout'", ConstraintLayout.class);
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    }

    @Override
    public void unbind() {
        SearchCarFragment target = this.target;
        // A second unbind throws, since target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.frameDialog = null;
        target.constraintLayout = null;
        target.radioGroup = null;
    }
}
