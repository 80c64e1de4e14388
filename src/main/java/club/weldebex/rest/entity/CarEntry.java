/*
 * Maps a car XML element whose attributes give an id, brand, model, coordinates, gas and washer
 * levels and two ranks, converted into int and double fields.
 */
package club.weldebex.rest.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@EqualsAndHashCode
@ToString
@Getter
@Root(name = "car", strict = false)
public class CarEntry {

    @Setter
    @Attribute(name = "id")
    private int id;

    @Setter
    @Attribute(name = "brand")
    private String brand;

    @Setter
    @Attribute(name = "model")
    private String model;

    /**
     * Coordinates parse as doubles; a non-numeric value or any missing attribute fails
     * deserialization, since none is optional.
     */
    @Setter
    @Attribute(name = "lat")
    private double lat;

    @Setter
    @Attribute(name = "lon")
    private double lon;

    @Setter
    @Attribute(name = "gas")
    private int gas;

    @Setter
    @Attribute(name = "washer")
    private int washer;

    @Setter
    @Attribute(name = "rank_ext")
    private int rankExt;

    @Setter
    @Attribute(name = "rank_int")
    private int rankInt;
}
