/*
 * Fills the view fields of a TaskListAdapter.ViewHolder from a row view and clears them again. The
 * constructor looks up each field's view by id, checking it against the expected type, and keeps
 * the holder so that unbind can null every field. ButterKnife.bind in the ViewHolder constructor
 * reaches this class through ButterKnife's naming convention for binding classes.
 */
package club.weldebex.ui.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.weldebex.R;

public class TaskListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private TaskListAdapter.ViewHolder target;

    @UiThread
    public TaskListAdapter$ViewHolder_ViewBinding(TaskListAdapter.ViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from the row or the view is of another
        // type; the quoted text names the field in that error.
        target.idTask = Utils.findRequiredViewAsType(source, R.id.idTask, "field 'idTask'", TextView.class);
        target.idTaskState = Utils.findRequiredViewAsType(source, R.id.idTaskState, "field 'idTaskState'", TextView.class);
        target.taskDescription = Utils.findRequiredViewAsType(source, R.id.taskDescription, "field 'taskDescription'", TextView.class);
        target.tankInfo = Utils.findRequiredViewAsType(source, R.id.tankInfo, "field 'tankInfo'", TextView.class);
        target.carLabel = Utils.findRequiredViewAsType(source, R.id.carLabel, "field 'carLabel'", TextView.class);
        target.buttonStart = Utils.findRequiredViewAsType(source, R.id.buttonStart, "field 'buttonStart'", Button.class);
        target.buttonAccept = Utils.findRequiredViewAsType(source, R.id.buttonAccept, "field 'buttonAccept'", Button.class);
        target.buttonFinish = Utils.findRequiredViewAsType(source, R.id.buttonFinish, "field 'buttonFinish'", Button.class);
        target.buttonCancel = Utils.findRequiredViewAsType(source, R.id.buttonCancel, "field 'buttonCancel'", Button.class);
    }

    @Override
    public void unbind() {
        TaskListAdapter.ViewHolder target = this.target;
        // A second unbind throws here, because target was nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.idTask = null;
        target.idTaskState = null;
        target.taskDescription = null;
        target.tankInfo = null;
        target.carLabel = null;
        target.buttonStart = null;
        target.buttonAccept = null;
        target.buttonFinish = null;
        target.buttonCancel = null;
    }
}
