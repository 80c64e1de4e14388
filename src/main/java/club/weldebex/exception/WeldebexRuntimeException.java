/*
 * Unchecked exception that carries a message string only, with no cause.
 */
package club.weldebex.exception;

public class WeldebexRuntimeException extends RuntimeException {

    public WeldebexRuntimeException(String errorMessage) {
        super(errorMessage);
    }
}
