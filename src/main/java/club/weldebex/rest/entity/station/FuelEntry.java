/*
 * Gson-mapped fuel record whose ID, MARKA and COST all arrive as strings, so callers must parse
 * cost themselves.
 */
package club.weldebex.rest.entity.station;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class FuelEntry implements Serializable {
    @SerializedName("ID")
    private String id;
    @SerializedName("MARKA")
    private String marka;
    @SerializedName("COST")
    private String cost;
}
