/*
 * Wraps a task-list response; both the tasks list and the error entry stay null when their keys
 * are missing from the JSON.
 */
package club.weldebex.rest.entity.support;

import club.weldebex.rest.entity.station.ErrorEntry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class TasksListEntry implements Serializable {
    @SerializedName("tasks")
    private List<TaskEntry> tasks;
    @SerializedName("error")
    private ErrorEntry error;

}
