/*
 * Gson target holding two PhotoItemEntry objects, one read from PHOTOS and one from ERROR.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class PenaltyPhotoEntry {

    @SerializedName("PHOTOS")
    PhotoItemEntry photos;
    @SerializedName("ERROR")
    PhotoItemEntry error;

}
