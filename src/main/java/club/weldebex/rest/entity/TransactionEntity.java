/*
 * Gson target for one row of the DATA list in PaymentsEntity.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class TransactionEntity {

    @SerializedName("ID") private int id;
    @SerializedName("DATE") private String date;
    @SerializedName("NAME") private String name;
    @SerializedName("TYPE") private String type;
    /**
     * EXPENSE is read as an int and AMOUNT as a float, so AMOUNT is rounded to float precision.
     */
    @SerializedName("EXPENSE") private int expense;
    @SerializedName("AMOUNT") private float amount;

}
