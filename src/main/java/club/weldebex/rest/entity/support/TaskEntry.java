/*
 * Holds one task as Gson decodes it from snake_case JSON keys, pairing the task's id, type, state
 * and text with the car it concerns.
 */
package club.weldebex.rest.entity.support;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class TaskEntry implements Serializable {
    @SerializedName("id")
    int id;
    @SerializedName("type")
    int type;
    @SerializedName("state")
    int state;
    @SerializedName("task_text")
    String text;
    /**
     * The numeric fields are primitives, so a missing key reads as 0 rather than null.
     */
    @SerializedName("car_id")
    int carId;
    @SerializedName("car_state")
    int carState;
    @SerializedName("car_fuel")
    int carFuel;
    @SerializedName("reg_plate")
    String regPlate;
}
