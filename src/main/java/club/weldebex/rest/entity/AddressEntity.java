/*
 * Maps an addr XML element with six optional child elements describing a postal address, from
 * country down to apartment.
 */
package club.weldebex.rest.entity;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Data
@ToString
@Getter
@Root(name = "addr", strict = false)
public class AddressEntity {

    /**
     * Every field defaults to an empty string, so any element absent from the XML reads back as
     * empty rather than null.
     */
    @Setter
    @Element(name = "country", required = false)
    private String country = "";

    @Setter
    @Element(name = "zipcode", required = false)
    private String zipcode = "";

    @Setter
    @Element(name = "city", required = false)
    private String city = "";

    @Setter
    @Element(name = "street", required = false)
    private String street = "";

    @Setter
    @Element(name = "house", required = false)
    private String house = "";

    @Setter
    @Element(name = "apartment", required = false)
    private String apartment = "";
}
