/*
 * Maps a JSON ad detail's end time, as a long, and its amount, as a float.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class DetailsAdEntity {

    @SerializedName("TIME_END")
    private long timeEnd;

    @SerializedName("AMOUNT")
    private float amount;
}
