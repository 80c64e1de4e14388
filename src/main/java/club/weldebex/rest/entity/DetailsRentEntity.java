/*
 * Holds one rental's details as deserialized by Gson. Each field is bound to an upper-case JSON
 * key through @SerializedName, and Lombok's @Data supplies accessors, equals, hashCode and
 * toString. Times, fuel levels, costs, taxes and mileage are kept as raw strings, so any parsing
 * or arithmetic is left to the caller.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
@SuppressWarnings("unused")
public class DetailsRentEntity {
    @SerializedName("CAR_REGPLATE")
    private String carRegistrationNumber;
    @SerializedName("CAR_BRAND")
    private String carBrand;
    @SerializedName("CAR_MODEL")
    private String carModel;
    @SerializedName("TIME_END")
    private String endTime;
    @SerializedName("TIME_BOOKING")
    private String bookingTime;
    @SerializedName("TIME_START")
    private String startTime;
    /**
     * AMOUNT is the only money value held as a number; if the key is absent, the field stays at 0.
     */
    @SerializedName("AMOUNT")
    private float price;
    @SerializedName("RENT_ID")
    private int rent_id;
    @SerializedName("TARIFF_ID")
    private int tarifId;
    @SerializedName("FUEL_LEVEL_START")
    private String fuelLevelStart;
    @SerializedName("FUEL_LEVEL_END")
    private String fuelLevelEnd;
    @SerializedName("TAX_FUEL")
    private String taxFuel;
    @SerializedName("COST_FUEL")
    private String costFuel;
    @SerializedName("COST_OVERDRIVE")
    private String costOverdrive;
    @SerializedName("COST_DRIVING")
    private String costDriving;
    @SerializedName("COST_PARKING")
    private String costParking;
    @SerializedName("TAX")
    private String tax;
    @SerializedName("TAX_PARK")
    private String taxPark;
    @SerializedName("DURATION")
    private String duration;
    @SerializedName("TIME_PARKING")
    private String timeParking;
    @SerializedName("TIME_DRIVING")
    private String timeDriving;
    @SerializedName("MILEAGE")
    private String mileage;
    /**
     * ERROR, TYPE and MSG are on the same object as the rent data, so one response shape can carry
     * either a result or an error; keys that are absent stay null.
     */
    @SerializedName("ERROR")
    private String error;
    @SerializedName("TYPE")
    private String typeError;
    @SerializedName("MSG")
    private String msgError;
}
