/*
 * Simple XML mapping for a signing element with optional result and error children; hasError
 * reports whether an error child was read.
 */
package club.weldebex.rest.entity;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Getter
@Setter
@ToString
@Root(name = "signing", strict = false)
public class SigningEntry {

    @Element(name = "result", required = false)
    private ResultEntry result;

    @Element(name = "error", required = false)
    private ErrorEntry error;


    public SigningEntry() {

    }

    /**
     * Builds a reply by hand without parsing.
     */
    public SigningEntry(ResultEntry result, ErrorEntry error) {
        this.result = result;
        this.error = error;
    }

    /**
     * Checks only error, so a reply that carries both children still counts as an error.
     */
    public boolean hasError() {
        return error != null;
    }
}
