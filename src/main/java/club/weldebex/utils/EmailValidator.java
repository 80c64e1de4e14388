/*
 * Checks an address against one regular expression. It needs a local part made of letters, digits
 * and ._%+-, then an @, then one or more dot-separated domain labels, and finally a label of at
 * least two letters.
 */
package club.weldebex.utils;

import java.util.regex.Pattern;

public class EmailValidator {

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    private EmailValidator() {
    }

    /**
     * A null address is invalid. Surrounding spaces are not trimmed, so they make it invalid too.
     */
    public static boolean validate(String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }
}
