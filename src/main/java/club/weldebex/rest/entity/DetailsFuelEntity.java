/*
 * Holds one fuel record that Gson reads from uppercase JSON keys. Lombok @Data generates the
 * getters, setters, equals, hashCode and toString.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class DetailsFuelEntity {
    @SerializedName("FUEL_TAX")
    private int fuelTax;
    @SerializedName("CAR_REGPLATE")
    private String carRegPlate;
    @SerializedName("CAR_BRAND")
    private String carBrand;
    @SerializedName("TIME_END")
    private String timeEnd;
    @SerializedName("CHARGE_TIME")
    private String chargeTime;
    @SerializedName("TIME_BOOKING")
    private String timeBooking;
    @SerializedName("RENT_ID")
    private int rentId;
    @SerializedName("TIME_START")
    private String timeStart;
    @SerializedName("CAR_MODEL")
    private String carModel;
    @SerializedName("FUEL_VOLUME")
    private int fuelVolume;
    @SerializedName("AMOUNT")
    private float amount;
    /**
     * ERROR, TYPE and MSG share this class with the detail fields. Keys missing from the JSON
     * leave ints at 0 and Strings null, so a 0 can mean "absent".
     */
    @SerializedName("ERROR")
    private String err;
    @SerializedName("TYPE")
    private String errType;
    @SerializedName("MSG")
    private String errMsg;
}
