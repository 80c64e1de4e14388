/*
 * Simple XML mapping of an error element. The id attribute and the element text both map to
 * nullable strings, so a missing id or empty text leaves null.
 */
package club.weldebex.rest.entity;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * {@code <error id="520">message</error>}. The id is kept as text; callers parse it with
 * Integer.parseInt.
 */
@Getter
@Setter
@ToString
@Root(name = "error", strict = false)
public class ErrorEntry {

    @Attribute(name = "id", required = false)
    private String id;

    @Text(required = false)
    private String msg;
}
