/*
 * Maps an XML car_info element onto an optional car entry and ignores any unknown content.
 */
package club.weldebex.rest.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.Data;

@Data
@Root(name = "car_info", strict = false)
public class CarInfoEntryPublic {

    @Element(name = "car", required = false)
    private CarEntry car;
}
