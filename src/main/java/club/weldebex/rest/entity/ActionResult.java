/*
 * Wraps a signing response that may carry a result element, an error element, or neither; hasError
 * tells whether an error came back.
 */
package club.weldebex.rest.entity;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@ToString
@Getter
@Root(name = "signing", strict = false)
public class ActionResult {

    @Setter
    @Element(name = "result", required = false)
    private ActionEntry result;

    @Setter
    @Element(name = "error", required = false)
    private ErrorEntry error;

    /**
     * True only when an error element was parsed; false does not ensure result is non-null.
     */
    public boolean hasError() {
        return error != null;
    }
}
