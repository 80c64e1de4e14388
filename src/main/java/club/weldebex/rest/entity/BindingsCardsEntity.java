/*
 * Gson model of a JSON object whose BINDINGS array becomes a list of CardEntry items.
 */
package club.weldebex.rest.entity;

import com.google.gson.annotations.SerializedName;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@EqualsAndHashCode
@ToString
@Getter
public class BindingsCardsEntity {

    /**
     * Gson leaves this null when the BINDINGS key is absent.
     */
    @Setter
    @SerializedName("BINDINGS")
    private List<CardEntry> bindings;
}
