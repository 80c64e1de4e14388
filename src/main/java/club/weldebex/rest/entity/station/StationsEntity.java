/*
 * Wraps a station-list response: the stations arrive under the SUCCESS key, and hasError reads the
 * ERROR entry to tell a failed request apart.
 */
package club.weldebex.rest.entity.station;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class StationsEntity implements Serializable {

    @SerializedName("ERROR")
    private ErrorEntry error;
    @SerializedName("SUCCESS")
    private List<StationEntity> stations = null;
    @SerializedName("TYPE")
    String type;
    @SerializedName("MSG")
    String msg;

    /**
     * An ERROR entry with ID 0, or no ERROR entry at all, counts as success; an ID of 3 would
     * return true.
     */
    public boolean hasError() {
        return error != null && error.getId() != 0;
    }
}
