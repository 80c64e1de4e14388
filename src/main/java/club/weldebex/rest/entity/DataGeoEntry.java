/*
 * Holds two JSON lists of polygons, one under STARTS and one under ENDS.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DataGeoEntry {

    @SerializedName("STARTS")
    private List<PolygonEntry> starts;

    @SerializedName("ENDS")
    private List<PolygonEntry> ends;
}
