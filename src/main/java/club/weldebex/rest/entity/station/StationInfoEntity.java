/*
 * Holds a station's full details, decoded by Gson from uppercase JSON keys, adding fuel and column
 * lists to the summary fields; Lombok generates accessors and equality.
 */
package club.weldebex.rest.entity.station;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class StationInfoEntity implements Serializable {

    @SerializedName("ID")

    private String id;
    @SerializedName("NAME")

    private String name;
    @SerializedName("CITY")

    private String city;
    @SerializedName("ADDRESS")

    private String address;
    @SerializedName("LOCATION")

    private LocationEntity location;
    /**
     * Both lists start null and stay null when the JSON lacks the key, so callers must check
     * before iterating.
     */
    @SerializedName("FUELS")

    private List<FuelEntry> fuels = null;
    @SerializedName("COLUMNS")

    private List<ColumnEntry> columns = null;
}
