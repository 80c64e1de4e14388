/*
 * Holds a bound card's binding id, masked number and expiry string, as read from JSON keys.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CardEntry {

    @SerializedName("BINDING_ID")
    private String id;

    @SerializedName("MASKED_PAN")
    private String maskedPan;

    @SerializedName("EXP_DATE")
    private String expired;
}
