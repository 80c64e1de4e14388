/*
 * Gson-mapped station order with mixed-case JSON keys, with accessors generated by Lombok @Data.
 * Status arrives as text, so getStatusInt parses it and getStatusDescription turns the parsed code
 * into a fixed Russian message.
 */
package club.weldebex.rest.entity.station;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * POJO class for station Order
 */
@Data
public class Order implements Serializable {
    /**
     * These equal codes 3 and 4 in getStatusDescription; compare them with getStatusInt, not with
     * the raw status string.
     */
    public static final transient int STATUS_FAILED = 3;
    public static final transient int STATUS_SUCCESSFUL = 4;

    private static final Logger log = LoggerFactory.getLogger(Order.class);

    @SerializedName("Id")
    private String id;
    @SerializedName("StationId")
    private int stationId;
    @SerializedName("ColumnId")
    private String columnId;
    @SerializedName("Status")
    private String status;
    @SerializedName("status_text")
    private String statusText;
    @SerializedName("OrderType")
    private String type;

    @SerializedName("OrderVolume")
    private float volume;
    @SerializedName("FuelId")
    private String fuelId;
    @SerializedName("RentId")
    private int rentId;

    /**
     * Status arrives as a string. A null or non-numeric value is logged and read as -1, an
     * unknown state.
     */
    public int getStatusInt() {
        int statusInt = -1;
        try {
            statusInt = Integer.parseInt(status);
        } catch (NumberFormatException e) {
            log.error("", e);
        }

        return statusInt;
    }

    public String getStatusDescription() {
        String desc = "";
        // Each call parses status again, so a bad value is logged on every call. Example: "2"
        // selects case 2, "07" parses to 7 and falls to default, as does the -1 from unparsable
        // text.
        switch (getStatusInt()) {
            case 0: {
                desc = "Можно приступать к заправке";
                break;
            }

            case 1: {
                desc = "Заказ принят";
                break;
            }

            case 2: {
                desc = "Идёт пролив";
                break;
            }

            case 3: {
                desc = "Заказ отменён";
                break;
            }

            case 4: {
                desc = "Заправка завершена";
                break;
            }

            default: {
                // Appends the raw string, so a null status shows as "null" and unparsable text
                // appears verbatim.
                desc = "Неизвестное состояние:" + status;
                break;
            }
        }

        return desc;
    }
}
