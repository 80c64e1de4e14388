/*
 * Gson response wrapper pairing an optional ErrorEntry with an Order.
 */
package club.weldebex.rest.entity.station;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class OrderEntity {
    @SerializedName("error")
    private ErrorEntry error;
    @SerializedName("order")
    private Order order;

    public boolean hasError() {
        // An absent error or an error with id 0 both count as success.
        return error != null && error.getId() != 0;
    }
}
