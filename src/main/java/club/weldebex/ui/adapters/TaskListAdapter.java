/*
 * Feeds a ListView-style widget with task rows, one task_element layout per TaskEntry. getView
 * reuses a row when given one; otherwise it inflates a new row and stores a ButterKnife-bound
 * ViewHolder in its tag. It then fills the texts and decides which of the four buttons show, based
 * on the task's state and the two disable flags. Button taps pass the holder's current entry to a
 * TaskAdapterListaner, so setTasks and setListaner must be called before rows are shown and
 * tapped.
 */
package club.weldebex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.weldebex.R;
import club.weldebex.rest.entity.support.TaskEntry;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskListAdapter extends BaseAdapter {

    private static final Logger log = LoggerFactory.getLogger(TaskListAdapter.class);
    private LayoutInflater inflater;
    private boolean disableStart;
    private boolean disableFinish;

    /**
     * Held as given, so later changes to this list show only after notifyDataSetChanged.
     */
    List<TaskEntry> tasks;

    private TaskAdapterListaner listaner;

    public TaskListAdapter(Context context, boolean disableStart, boolean disableFinish) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.disableStart = disableStart;
        this.disableFinish = disableFinish;
    }

    public void setTasks(List<TaskEntry> tasks) {
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    public void setListaner(TaskAdapterListaner listaner) {
        this.listaner = listaner;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they do not stay with a task when the list changes.
        return position;
    }

    static class ViewHolder {
        @BindView(R.id.idTask)
        TextView idTask;
        @BindView(R.id.idTaskState)
        TextView idTaskState;
        @BindView(R.id.taskDescription)
        TextView taskDescription;
        @BindView(R.id.tankInfo)
        TextView tankInfo;
        @BindView(R.id.carLabel)
        TextView carLabel;

        @BindView(R.id.buttonStart)
        Button buttonStart;
        @BindView(R.id.buttonAccept)
        Button buttonAccept;
        @BindView(R.id.buttonFinish)
        Button buttonFinish;
        @BindView(R.id.buttonCancel)
        Button buttonCancel;

        private TaskEntry entry;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view != null) {
            // A recycled row already carries its holder in the tag, set when that row was inflated
            // below.
            holder = (ViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.task_element, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        TaskEntry entry = tasks.get(position);
        holder.taskDescription.setText(entry.getText());
        holder.carLabel.setText(entry.getRegPlate());


        // For example, id 42 shows as "№:42" and fuel 30 as "30 л.".
        holder.idTask.setText(String.format(Locale.getDefault(), "№:%d", entry.getId()));
        holder.tankInfo.setText(String.format(Locale.getDefault(),"%d л.", entry.getCarFuel()));

        holder.idTaskState.setText(entry.getState() == 1 ?
                "свободна" :
                "назначена");

        // State 1 gets the label "свободна" and only the Accept button; any other state gets
        // "назначена" with Finish, Cancel and Start. Each branch sets all four buttons because a
        // recycled row keeps the previous task's settings. INVISIBLE keeps each button's space, so
        // the row layout does not shift.
        if (entry.getState() == 1) {
            holder.buttonFinish.setEnabled(false);
            holder.buttonFinish.setVisibility(View.INVISIBLE);
            holder.buttonCancel.setEnabled(false);
            holder.buttonCancel.setVisibility(View.INVISIBLE);
            holder.buttonStart.setEnabled(false);
            holder.buttonStart.setVisibility(View.INVISIBLE);
            holder.buttonAccept.setEnabled(true);
            holder.buttonAccept.setVisibility(View.VISIBLE);
        } else {
            holder.buttonFinish.setEnabled(true);
            holder.buttonFinish.setVisibility(View.VISIBLE);
            holder.buttonCancel.setEnabled(true);
            holder.buttonCancel.setVisibility(View.VISIBLE);
            holder.buttonStart.setEnabled(true);
            holder.buttonStart.setVisibility(View.VISIBLE);
            holder.buttonAccept.setEnabled(false);
            holder.buttonAccept.setVisibility(View.INVISIBLE);
        }
        // The constructor flags override the state result afterwards; for example, with
        // disableStart true, a task in state 2 shows only Finish and Cancel.
        if(disableStart) {
            holder.buttonStart.setEnabled(false);
            holder.buttonStart.setVisibility(View.INVISIBLE);
        }
        if(disableFinish) {
            holder.buttonFinish.setEnabled(false);
            holder.buttonFinish.setVisibility(View.INVISIBLE);
        }

        // Необходимо именно здесь добавить лиснер, потому что в ViewHolder-е нет данных о TaskEntry-е
        holder.entry = entry;

        // Listeners are set again on every bind but read holder.entry at tap time, so a tap
        // reports the task currently shown in that row. A null listaner makes a tap throw, so
        // setListaner must come before any tap.
        holder.buttonStart.setOnClickListener(v -> {
                log.debug("buttonStart.OnClick {}", holder.entry.getText());
                listaner.onStart(holder.entry);
                });
        holder.buttonAccept.setOnClickListener(v -> {
                log.debug("buttonAccept.OnClick {}", holder.entry.getText());
                listaner.onAccept(holder.entry);
            });
        holder.buttonCancel.setOnClickListener(v -> {
                log.debug("buttonCancel.OnClick {}", holder.entry.getText());
                listaner.onCancel(holder.entry);
            });
        holder.buttonFinish.setOnClickListener(v -> {
                log.debug("buttonFinish.OnClick {}", holder.entry.getText());
                listaner.onFinish(holder.entry);
            });

        return view;
    }

    public interface TaskAdapterListaner{
        void onAccept(TaskEntry entry);

        void onCancel(TaskEntry entry);

        void onFinish(TaskEntry entry);

        void onStart(TaskEntry entry);
    }
}
