/*
 * Carries the state Gson decodes for a single task, together with any error entry the response
 * includes.
 */
package club.weldebex.rest.entity.support;

import club.weldebex.rest.entity.station.ErrorEntry;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class TaskStateEntry {
    @SerializedName("task_id")
    int taskId;
    @SerializedName("tast_state")
    int taskState;
    @SerializedName("error")
    private ErrorEntry error;
}
