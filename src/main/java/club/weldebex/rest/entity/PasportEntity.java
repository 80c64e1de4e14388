/*
 * Simple XML maps a non-strict pasport element onto this class, so unknown nodes are skipped;
 * number, gender and date come from attributes, the other text fields from child elements, and
 * addr fills an AddressEntity.
 */
package club.weldebex.rest.entity;

import lombok.Data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Data
@Root(name = "pasport", strict = false)
public class PasportEntity {

    /**
     * Optional fields start as empty strings, so a missing attribute or element leaves "" instead
     * of null.
     */
    @Attribute(name = "number", required = false)
    private String number = "";
    @Attribute(name = "gender", required = false)
    private String gender = "";
    @Attribute(name = "date", required = false)
    private String date = "";
    @Element(name = "fname", required = false)
    private String fname = "";
    @Element(name = "lname", required = false)
    private String lname = "";
    @Element(name = "sname", required = false)
    private String sname = "";
    @Element(name = "bdate", required = false)
    private String bdate = "";
    @Element(name = "issued", required = false)
    private String issued = "";
    /**
     * Unlike the other fields, addr keeps Simple XML's default required setting, so a pasport
     * without it fails to parse.
     */
    @Element(name = "addr")
    private AddressEntity address;
}
