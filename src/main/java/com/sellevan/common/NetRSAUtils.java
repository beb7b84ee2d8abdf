package com.sellevan.common;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the public key of auth/Prelogin. Text form (the server decrypts exactly this):
 * exponent and modulus are hexadecimal strings (radix 16, e.g. "10001"); the UTF-8 bytes of the plain
 * text are encrypted with RSA/ECB/PKCS1Padding; the cipher text is lowercase hex, two digits per byte
 * (as many bytes as the modulus).
 */
public class NetRSAUtils {

    /** The cipher text, or null when the key is missing or unusable. */
    public static String encrypt(String exponent, String modulus, String plainText) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 padding caps the plain text at the modulus length minus 11 bytes, e.g. 117
            // bytes for a 1024-bit key. Longer input throws, and null is returned.
            byte[] bytes = cipher.doFinal(plainText.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The mask stops negative bytes from sign-extending, so every byte is exactly two
                // digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
