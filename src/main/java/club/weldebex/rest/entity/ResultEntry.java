/*
 * Simple XML mapping for a non-strict result element: an id attribute, optional key, code and
 * carKey attributes, and the element text in value.
 */
package club.weldebex.rest.entity;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Getter
@Setter
@ToString
@Root(name = "result", strict = false)
public class ResultEntry {


    /**
     * Simple XML creates the object through this no-argument constructor before it fills the
     * fields.
     */
    public ResultEntry() {

    }

    /**
     * Required, so a result element without id fails to deserialize.
     */
    @Attribute(name = "id")
    private String id;

    @Attribute(name = "key", required = false)
    private String key;

    @Attribute(name = "code", required = false)
    private String code;

    @Attribute(name = "carKey", required = false)
    private String carKey;

    @Text(required = false)
    String value;

}
