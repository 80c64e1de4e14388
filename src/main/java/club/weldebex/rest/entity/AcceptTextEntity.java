/*
 * Holds the optional title, text, signature and footer child elements of a signing XML element.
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
@Root(name = "signing", strict = false)
public class AcceptTextEntity {

    @Setter
    @Element(name = "title", required = false)
    private String title = "";

    @Setter
    @Element(name = "text", required = false)
    private String text = "";

    @Setter
    @Element(name = "signature", required = false)
    private String signature = "";

    @Setter
    @Element(name = "footer", required = false)
    private String footer = "";
}
