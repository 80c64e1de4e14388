/*
 * Gson target pairing a POLYGON point list with a HOLES point list, both made of LtLgEntry.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class PolygonEntry {

    @SerializedName("POLYGON")
    private List<LtLgEntry> polygon;
    @SerializedName("HOLES")
    private List<LtLgEntry> holes;
}
