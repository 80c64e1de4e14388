/*
 * Maps the Simple XML root "signing" and skips unknown elements; result and error are both
 * optional and stay null when missing.
 */
package club.weldebex.rest.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Root(name = "signing", strict = false)
@Getter
@Setter
@ToString
public class InfoEntry {
    @Element(required = false, name = "result")
    private StateEntry result;
    @Element(required = false, name = "error")
    private ErrorEntry error;

    /**
     * True whenever an error element was parsed, even if a result is present too.
     */
    public boolean hasError() {
        return error != null;
    }
}
