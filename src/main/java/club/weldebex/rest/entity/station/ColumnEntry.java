/*
 * Gson-mapped station column: a numeric ID plus its FUELS list of string identifiers.
 */
package club.weldebex.rest.entity.station;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Represents Column Entry in Station services
 *
 */
@Data
public class ColumnEntry implements Serializable {
    @SerializedName("ID")
    private int id;
    /**
     * Stays null when the FUELS key is absent, since Gson leaves unmatched fields at defaults.
     */
    @SerializedName("FUELS")
    private List<String> fuels;
}
