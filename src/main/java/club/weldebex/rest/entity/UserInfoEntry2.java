/*
 * Gson-mapped holder for a user's personal and licence details, read from upper-case JSON keys.
 * Lombok @Data generates the accessors, so Java field names can differ freely from the keys.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class UserInfoEntry2 {
    @SerializedName("B_DATE")
    private long birthday;
    @SerializedName("LIC_VALID_TO")
    private long validUntil;
    @SerializedName("NAME")
    private String firstName;
    @SerializedName("SURNAME")
    private String secondName;
    @SerializedName("MIDDLE_NAME")
    private String middleName;
    @SerializedName("LIC_NUMBER")
    private String driverLicense;
    @SerializedName("EMAIL")
    private String email;
}
