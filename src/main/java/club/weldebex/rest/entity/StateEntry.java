/*
 * Simple XML mapping for a result element with a state attribute, an optional doc attribute and
 * optional text content.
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
public class StateEntry {

    /**
     * Required: a result element without state cannot be read into this class.
     */
    @Attribute(name = "state")
    private String state;

    @Attribute(name = "doc", required = false)
    private String doc;

    @Text(required = false)
    private String value;

}
