/*
 * Gson-mapped order status with upper-case keys; unlike Order, status and volume arrive as plain
 * ints, so no string parsing is involved when reading the code.
 */
package club.weldebex.rest.entity.station;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class OrderStatus {
    @SerializedName("STATUS_TEXT")
    private String statusText;
    @SerializedName("VOLUME")
    private int volume;
    @SerializedName("ID_FUEL")
    private String idFuel;
    @SerializedName("STATUS")
    private int status;
    @SerializedName("ID_COLUMN")
    private int colunmId;
    @SerializedName("ID")
    private String id;
    @SerializedName("ID_RENT")
    private int rentId;
    @SerializedName("TYPE")
    private String type;
}
