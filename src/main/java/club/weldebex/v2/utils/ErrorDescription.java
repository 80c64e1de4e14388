/*
 * Immutable value holding an error's code, title and message. Lombok generates the getters, the
 * three-argument constructor and toString, and the two-argument constructor fills in code 0.
 */
package club.weldebex.v2.utils;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * Code, title and message of an error shown by IErrorsDisplay. The code comes back to the
 * display's listener, so it selects the follow-up action.
 */
@Getter
@ToString
@AllArgsConstructor
public class ErrorDescription {
    private final int errorCode;
    private final String title;
    private final String message;

    /**
     * Error with code 0, which no listener acts on.
     */
    public ErrorDescription(String title, String message) {
        this(0, title, message);
    }
}
