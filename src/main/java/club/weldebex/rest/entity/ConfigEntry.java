/*
 * Maps a JSON config item to an image URL and a string id.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ConfigEntry {

    @SerializedName("URL")
    private String imageUrl;

    @SerializedName("ID")
    private String id;
}
