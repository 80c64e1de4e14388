/*
 * Gson target for an unbinding reply: an ERROR integer and a BINDING_ID string.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class UnbindingResEntity {

    @SerializedName("ERROR")
    private int error;

    @SerializedName("BINDING_ID")
    private String id;

}
