/*
 * Gson-mapped error block with lower-case id and msg keys; the order wrappers treat id 0 as no
 * error.
 */
package club.weldebex.rest.entity.station;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class ErrorEntry implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("msg")
    private String msg;
}
