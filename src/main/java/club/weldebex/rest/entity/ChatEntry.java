/*
 * Carries a JSON chat payload: a count field and a separate list of message entries.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ChatEntry {

    @SerializedName("COUNT")
    private int count;

    @SerializedName("MSG")
    private List<MsgEntry> messages;
}
