/*
 * Wraps a detailed-stations response with the same error check as StationsEntity, though this
 * class is not Serializable.
 */
package club.weldebex.rest.entity.station;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class StationsInfoEntity {
    @SerializedName("STATIONS")
    private List<StationInfoEntity> stationsInfo;
    /**
     * Primitive int, so it stays 0 when fuel_max is absent.
     */
    @SerializedName("fuel_max")
    private int fuelMax;
    @SerializedName("error")
    private ErrorEntry error;

    public boolean hasError() {
        return error != null && error.getId() != 0;
    }
}
