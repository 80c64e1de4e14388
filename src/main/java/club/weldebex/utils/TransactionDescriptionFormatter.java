/*
 * Tidies a transaction name for display. Null and blank names become empty, and any other name is
 * trimmed and gets an upper-case first character, so " rent car " becomes "Rent car".
 */
package club.weldebex.utils;

public class TransactionDescriptionFormatter {

    private TransactionDescriptionFormatter() {
    }

    /**
     * Trims the server's transaction name and capitalises its first letter; null becomes "".
     */
    public static String format(String name) {
        if (name == null) {
            return "";
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return trimmed;
        }
        return Character.toUpperCase(trimmed.charAt(0)) + trimmed.substring(1);
    }
}
