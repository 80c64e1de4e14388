/*
 * Converts between byte arrays and hex strings, two characters per byte.
 */
package club.weldebex.utils;

/**
 * Hex conversion for Encryptor.
 */
public class Converter {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private Converter() {
    }

    /**
     * Upper-case hex, two digits per byte: {0x0f, (byte) 0xa0} gives "0FA0".
     */
    public static String byteArrayToHex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a negative byte into 0 to 255 first: (byte) 0xa0 becomes 160, whose
            // high nibble 10 gives 'A' and low nibble 0 gives '0'.
            int value = bytes[i] & 0xFF;
            hex[i * 2] = HEX_DIGITS[value >>> 4];
            hex[i * 2 + 1] = HEX_DIGITS[value & 0x0F];
        }
        return new String(hex);
    }

    /**
     * Accepts either case; the string must have an even length.
     */
    public static byte[] hexStringToByteArray(String hex) {
        int length = hex.length();
        byte[] bytes = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            // Example: "fA" gives (15 << 4) + 10 = 250, stored as (byte) -6. With an odd length,
            // charAt(i + 1) throws StringIndexOutOfBoundsException on the last pair. A non-hex
            // character adds -1 instead of failing.
            bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return bytes;
    }
}
