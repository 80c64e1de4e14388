/*
 * Reads an XML signing element into required pasport and acceptText parts and skips unknown
 * children.
 */
package club.weldebex.rest.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.Data;

//принимает текст для договора
@Data
@Root(name = "signing", strict = false)
public class ContractTextEntity {

    @Element(name = "pasport")
    private PasportEntity pasport;

    @Element(name = "acceptText")
    AcceptTextEntity acceptText;
}
