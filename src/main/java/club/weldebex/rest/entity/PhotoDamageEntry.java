/*
 * Gson target for one damage photo record: car, photo and rent ids, FILENAME and THUMB strings,
 * and an ERROR string.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class PhotoDamageEntry {

    /**
     * The int ids stay 0 when their keys are absent from the JSON.
     */
    @SerializedName("CAR_ID")
    private int carId;
    @SerializedName("PHOTO_ID")
    private int photoId;
    @SerializedName("FILENAME")
    private String fileName;
    @SerializedName("THUMB")
    private String thumb;
    @SerializedName("RENT_ID")
    private int rentId;
    @SerializedName("ERROR")
    private String error;

}
