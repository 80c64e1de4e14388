/*
 * Gson response wrapper holding an optional ErrorEntry and an Order.
 */
package club.weldebex.rest.entity.station;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class OrderStatusEntity {
    @SerializedName("error")
    private ErrorEntry error;
    @SerializedName("order")
    private Order order;

    public boolean hasError() {
        // A missing error block or one with id 0 means the order can be read.
        return error != null && error.getId() != 0;
    }
}
