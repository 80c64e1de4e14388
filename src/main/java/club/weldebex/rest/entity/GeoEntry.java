/*
 * Gson wrapper that pairs a response's version string with its DataGeoEntry payload.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class GeoEntry {
    @SerializedName("version")
    private String version;
    @SerializedName("data")
    private DataGeoEntry data;
}
