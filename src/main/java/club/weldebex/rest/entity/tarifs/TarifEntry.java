/*
 * Gson-mapped rate record: each field is bound to an upper-case JSON key through @SerializedName,
 * and Lombok @Data generates getters, setters, equals, hashCode and toString.
 */
package club.weldebex.rest.entity.tarifs;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class TarifEntry {

    @SerializedName("MODEL")
    String model;

    @SerializedName("RATE_MIN")
    int rentMinutes;
    @SerializedName("RATE_DAY")
    int rentDays;
    @SerializedName("RATE_MIN_P")
    int parkingMinutes;
    @SerializedName("RATE_DAY_P")
    int parkingDays;
    @SerializedName("MILEAGE_KM")
    int mileage;
    @SerializedName("OVERDRIVE_KM")
    int overdrive;
}
