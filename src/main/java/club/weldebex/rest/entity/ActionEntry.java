/*
 * Reads a result XML element: its action attribute fills state and its text body fills value.
 */
package club.weldebex.rest.entity;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Getter
@ToString
@Root(name = "result", strict = false)
public class ActionEntry {

    @Setter
    @Attribute(name = "action")
    private String state;

    @Setter
    @Text
    private String value;
}
