/*
 * Gson model of a JSON reply whose ORDER and URL keys fill orderID and url.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Data
@ToString
@Getter
public class AdFundsEntity {

    @Setter
    @SerializedName("ORDER")
    private String orderID;

    @Setter
    @SerializedName("URL")
    private String url;
}
