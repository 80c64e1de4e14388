package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class PolygonEntry {

    @SerializedName("POLYGON")
    private List<LtJgEntry> polygon;
    /**
     * When HOLES is absent, Gson leaves holes null rather than empty.
     */
    @SerializedName("HOLES")
    private List<LtJgEntry> holes;
}
