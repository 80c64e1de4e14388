/*
 * Gson target mapping JSON keys "0" to "3" onto four strings; Gson ignores any further numbered
 * keys.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class PhotoItemEntry {

    @SerializedName("0")
    String img0;
    @SerializedName("1")
    String img1;
    @SerializedName("2")
    String img2;
    @SerializedName("3")
    String img3;

}
