/*
 * Maps an account_info XML element onto four optional string attributes for name parts and email,
 * with Lombok adding getters, setters, equality and toString.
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
@Root(name = "account_info", strict = false)
public class AccauntInfoEntry {

    /**
     * Unknown attributes are ignored, and any absent one leaves its field null.
     */
    @Setter
    @Attribute(name = "name", required = false)
    private String name;

    @Setter
    @Attribute(name = "surname", required = false)
    private String surname;

    @Setter
    @Attribute(name = "middle_name", required = false)
    private String middleName;

    @Setter
    @Attribute(name = "email", required = false)
    private String email;
}
