/*
 * Holds one station's summary as Gson decodes it from a JSON object with uppercase keys; Lombok's
 * @Data generates the accessors, equals, hashCode and toString.
 */
package club.weldebex.rest.entity.station;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class StationEntity implements Serializable {

    @SerializedName("LOCATION")
    private LocationEntity location;

    @SerializedName("NAME")

    private String name;
    @SerializedName("ID")

    private String id;
    @SerializedName("CITY")

    private String city;
    @SerializedName("ADDRESS")

    private String address;
}
