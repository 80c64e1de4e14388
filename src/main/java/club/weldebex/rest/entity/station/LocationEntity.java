/*
 * Gson maps LAT and LON onto two doubles, which read as 0 when absent. Because it is Serializable,
 * it can be stored in a Bundle.
 */
package club.weldebex.rest.entity.station;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class LocationEntity implements Serializable {
    @SerializedName("LAT")
    private double lat;
    @SerializedName("LON")
    private double lon;
}
