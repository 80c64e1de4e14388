/*
 * Gson-bound chat message with a numeric id and direction, its text, a name, and send and receive
 * times kept as unparsed strings.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class MsgEntry {
    @SerializedName("ID")
    private int id;
    @SerializedName("DIR")
    private int direction;
    @SerializedName("TEXT")
    private String text;
    @SerializedName("S_TIME")
    private String timeSend;
    @SerializedName("R_TIME")
    private String timeRecive;
    @SerializedName("NAME")
    private String name;
}
