/*
 * Provides MD5 hex digests and AES-GCM string encryption whose output is a single hex string that
 * carries its own IV.
 */
package club.weldebex.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Encryptor {
    private static final Logger log = LoggerFactory.getLogger(Encryptor.class);
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // Each byte is masked to 0–255 and written as two lowercase hex digits, so 0x0a
            // becomes "0a" and -1 becomes "ff"; the 16-byte digest yields 32 characters.
            for (int i=0; i<messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            log.error("{}",e);
        }
        // Reached only when MD5 is unavailable, in which case callers get an empty string.
        return "";
    }

    public static String encryptAES128(String key, String value) throws Exception {
        // The key string's bytes are the raw AES key, so there must be 16, 24 or 32 of them, or
        // cipher init throws.
        final byte[] keyBytes = key.getBytes();
        byte[] bytes = value.getBytes();
        SecretKeySpec skeyspec = new SecretKeySpec(keyBytes,"AES");
        // A fresh 12-byte IV for each value goes in front of the ciphertext.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE,skeyspec,new GCMParameterSpec(128,iv));
        byte[] encrypted = cipher.doFinal(bytes);
        // The result is 24 hex characters of IV followed by the ciphertext with its 16-byte tag,
        // so a 5-byte value gives 24 + 42 = 66 characters.
        return Converter.byteArrayToHex(iv) + Converter.byteArrayToHex(encrypted);
    }

    public static String decryptAES128(String key, String value) throws Exception {
        final byte[] keyBytes = key.getBytes();
        byte[] bytes = Converter.hexStringToByteArray(value);
        SecretKeySpec skeyspec = new SecretKeySpec(keyBytes,"AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Takes the IV from the first 12 bytes and decrypts the rest; a wrong key or altered text
        // fails the tag check and doFinal throws.
        cipher.init(Cipher.DECRYPT_MODE,skeyspec,new GCMParameterSpec(128,bytes,0,12));
        byte[] original = cipher.doFinal(bytes,12,bytes.length - 12);

        // Decodes with the platform default charset, matching getBytes() in encryptAES128.
        return new String(original);
    }
}
