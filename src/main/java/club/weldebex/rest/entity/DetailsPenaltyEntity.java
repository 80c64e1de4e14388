/*
 * Holds one penalty record that Gson reads, mapping each uppercase JSON key to a field. Lombok
 * @Data generates the getters, setters, equals, hashCode and toString.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class DetailsPenaltyEntity {
    @SerializedName("RENT_ID")
    private int rent_id;
    /**
     * AMOUNT is an int here, so Gson rejects a fractional JSON value such as 12.5 instead of
     * rounding it.
     */
    @SerializedName("AMOUNT")
    private int amount;
    /**
     * VIOL_TIME maps to penaltyTime. Every time and date in this class stays a raw, unparsed
     * String.
     */
    @SerializedName("VIOL_TIME")
    private String penaltyTime;
    @SerializedName("CAR_BRAND")
    private String car_brand;
    @SerializedName("CAR_MODEL")
    private String car_model;
    @SerializedName("CAR_REGPLATE")
    private String car_regplate;
    @SerializedName("BILL_ID")
    private String bill_id;
    @SerializedName("BILL_DATE")
    private String bill_date;
    @SerializedName("LOCATION_DESC")
    private String location_desc;
    @SerializedName("GOV_DEP")
    private String gov_dep;
    @SerializedName("TIME_BOOKING")
    private String time_booking;
    @SerializedName("TIME_START")
    private String time_start;
    @SerializedName("TIME_END")
    private String time_end;
    @SerializedName("ARTICLE")
    private String article;
}
