/*
 * Gson wrapper that maps the JSON array under RATES to a list of TarifEntry records, with
 * Lombok-generated accessors.
 */
package club.weldebex.rest.entity.tarifs;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class TarifsEntry {
    @SerializedName("RATES")
    List<TarifEntry> tarifs;
}
