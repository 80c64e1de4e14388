/*
 * Gson maps the JSON keys LT and LG onto lt and lg; Lombok's @Data adds accessors, equals,
 * hashCode and toString.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class LtLgEntry {
    /**
     * These are primitive doubles, so a missing LT or LG reads as 0, not null.
     */
    @SerializedName("LT")
    private double lt;
    @SerializedName("LG")
    private double lg;
}
