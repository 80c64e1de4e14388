/*
 * Gson target for a payments reply: DATA holds TransactionEntity rows and COUNT an integer.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class PaymentsEntity {

    @SerializedName("DATA")
    private List<TransactionEntity> transactions;
    @SerializedName("COUNT")
    private int count;

}
