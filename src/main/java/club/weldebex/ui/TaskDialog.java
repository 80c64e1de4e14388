/*
 * Shows a list of tasks in a dialog and passes the user's actions on each task to this dialog's
 * target fragment. That fragment must implement TaskMvpView. newInstance packs the task list and
 * two flags into the arguments bundle, and onCreate unpacks them. onCreateView inflates the
 * layout, binds the views, and hands the tasks and flags to a TaskListAdapter whose callbacks go
 * through adapterListener. onActivityCreated then sets the window animation.
 */
package club.weldebex.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import club.weldebex.R;
import club.weldebex.presentation.ui.mvpview.TaskMvpView;
import club.weldebex.rest.entity.support.TaskEntry;
import club.weldebex.rest.entity.support.TasksListEntry;
import club.weldebex.ui.adapters.TaskListAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskDialog extends DialogFragment {
    public static final String TAG_TASK_DIALOG="TAG_TASK_DIALOG";
    public static final int TASK_DIALOG=12345;

    private static final Logger log = LoggerFactory.getLogger(TaskDialog.class);

    private static final String ENTRY_KEY="ENTRY_KEY";
    private static final String DISABLE_START="DISABLE_START";
    private static final String DISABLE_FINISH="DISABLE_FINISH";

    /**
     * Null until onCreate reads the arguments. It stays null if the bundle is missing, and
     * onCreateView then leaves the list unfilled.
     */
    private TasksListEntry listEntry;
    private boolean disableStart;
    private boolean disableFinish;

    // bound in TaskDialog_ViewBinding
    TextView title;
    ListView listTask;
    Button buttonClose;

    /**
     * The arguments bundle keeps these values when the system recreates the fragment. The entry
     * must be Serializable to be stored there.
     */
    public static TaskDialog newInstance(TasksListEntry entry,boolean disableStart,boolean disableFinish){
        TaskDialog dialog=new TaskDialog();
        Bundle bundle=new Bundle();
        bundle.putSerializable(ENTRY_KEY,entry);
        bundle.putBoolean(DISABLE_START,disableStart);
        bundle.putBoolean(DISABLE_FINISH,disableFinish);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Each callback looks up the target fragment when it is called, so nothing happens when no
     * target is set. A target that does not implement TaskMvpView throws ClassCastException.
     */
    private TaskListAdapter.TaskAdapterListaner adapterListener=new TaskListAdapter.TaskAdapterListaner() {
        @Override
        public void onAccept(TaskEntry entry) {
            final TaskMvpView taskView=(TaskMvpView)getTargetFragment();
            if (taskView!=null){
                taskView.acceptAvailableTask(entry.getId());
            }
        }

        @Override
        public void onStart(TaskEntry entry) {
            // With disableStart the start request is not passed on, but the dialog still closes.
            if (!disableStart) {
                final TaskMvpView taskView = (TaskMvpView) getTargetFragment();
                if (taskView != null) {
                    taskView.startRentForTask(entry);
                }
            }
            dismiss();
        }

        @Override
        public void onCancel(TaskEntry entry) {
            final TaskMvpView taskView=(TaskMvpView)getTargetFragment();
            if (taskView!=null){
                taskView.cancelAcceptedTask(entry.getId());
            }
        }

        @Override
        public void onFinish(TaskEntry entry) {
            final TaskMvpView taskView=(TaskMvpView)getTargetFragment();
            if (taskView!=null){
                taskView.finishAcceptedTask(entry.getId());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        // A missing bundle leaves listEntry null and both flags false.
        if (bundle!=null){
            listEntry=(TasksListEntry)bundle.getSerializable(ENTRY_KEY);
            disableStart=bundle.getBoolean(DISABLE_START);
            disableFinish=bundle.getBoolean(DISABLE_FINISH);
        }else {
            log.error("bundle==null");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is null when the fragment is not shown as a dialog. The resulting
        // NullPointerException is logged and the animation is skipped.
        try {
            //noinspection ConstantConditions
            final Window window = getDialog().getWindow();
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
        }catch (NullPointerException exc){
            log.error("",exc);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View view=inflater.inflate(R.layout.task_dialog,container,false);

        try{
            //noinspection ConstantConditions
            Window window=getDialog().getWindow();
            // FILL_HORIZONTAL stretches the dialog window to the full width of the screen.
            window.getAttributes().gravity= Gravity.FILL_HORIZONTAL;
        }catch (NullPointerException exc){
            log.error("error 1",exc);
        }

        // buttonClose and listTask stay null until this bind, so the listener and adapter setup
        // below must come after it.
        ButterKnife.bind(this,view);

        buttonClose.setOnClickListener(v -> dismiss());

        try {
            final Context context=getContext();
            TaskListAdapter taskListAdapter=new TaskListAdapter(context,disableStart,disableFinish);
            // A null listEntry throws here and is logged. The list then has no adapter, while the
            // dialog still shows.
            taskListAdapter.setTasks(listEntry.getTasks());
            taskListAdapter.setListaner(adapterListener);
            listTask.setAdapter(taskListAdapter);
        }catch (NullPointerException exc){
            log.error("error 2",exc);
        }

        return view;
    }
}
