/*
 * Encrypts and decrypts hex strings with AES under a key set through setKey, and produces the
 * request token that ApiClient sends. A single instance, created by init with a Context, does the
 * cipher work because padKey needs the app's package name. The key, the cached token and its
 * expiry are static and shared by every caller. encrypt and decrypt catch any cipher failure and
 * return an empty string instead of throwing. A new token is built only once the previous one is
 * three seconds old.
 */
package com.teltelin.lyricalsadvideostatus.utility;

import android.content.Context;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

    private static CryptoHelper instance;
    private static String secretKey;
    /**
     * Returned as the token until a first one is generated, and kept for good when
     * AppController.cacheLimit is -1854.
     */
    private static String cachedToken = "app";
    private Context context;
    /**
     * Epoch seconds after which getCurrentToken builds a new token. It starts at 0, so the first
     * call always builds one.
     */
    public static long tokenExpiresAt;

    private CryptoHelper(Context context) {
        this.context = context;
    }

    static void init(Context context) {

        if (instance == null) {
            instance = new CryptoHelper(context);
        }

    }

    /**
     * An instance method that writes the static key, so the last key set applies to every caller.
     */
    public void setKey(String key) {
        secretKey = key;
    }

    public static String getToken() {
        return getCurrentToken();
    }

    private String decryptHex(String secretKey, String encryptedString)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        // The hex text becomes raw bytes, the key is brought to a multiple of 16 characters, and
        // the plaintext bytes are turned into a String with the platform default charset.
        return new String(aesDecrypt(padKey(secretKey).getBytes(), hexToBytes(encryptedString)));

    }

    /**
     * A 10-character key gets the first 6 characters of the package name appended to reach 16, so
     * the package name must be at least that long. A 20-character key loses 4 characters to reach
     * 16. A length already a multiple of 16 is kept as it is.
     */
    private String padKey(String key) {
        String paddedKey;
        int keyLength = key.length();
        int remainder = keyLength % 16;
        int missing = 16 - remainder;
        StringBuilder buff = new StringBuilder(key);

        if (remainder != 0) {
            if (keyLength < 16) {
                for (int i = 0; i < missing; i++) {
                    buff.append(context.getPackageName().charAt(i));
                }
                paddedKey = buff.toString();
            } else {
                for (int i = 0; i < remainder; i++) {
                    buff.deleteCharAt(i);
                }
                paddedKey = buff.toString();
            }
        } else {
            paddedKey = key;
        }

        return paddedKey;
    }

    private byte[] aesDecrypt(byte[] secretKey, byte[] encryptedBytes)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        SecretKeySpec skeySpec = new SecretKeySpec(secretKey, "AES");
        // Plain "AES" uses the provider's default mode and padding, so text encrypted elsewhere
        // must use the same defaults to decrypt.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encryptedBytes);

    }


    private static byte[] hexToBytes(String string) {
        // Two hex digits make one byte, so "0AFF" gives bytes 10 and -1. An odd last digit is
        // ignored, and a non-hex pair throws NumberFormatException, which decrypt catches.
        int len = string.length() / 2;
        byte[] bytes = new byte[len];

        for (int i = 0; i < len; ++i)
            bytes[i] = Integer.valueOf(string.substring(2 * i, 2 * i + 2), 16).byteValue();

        return bytes;
    }

    private String encryptToHex(String secretKey, String clearText)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        return (bytesToHex(aesEncrypt(padKey(secretKey).getBytes(),
                clearText.getBytes())));
    }

    private static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        }

        int len = data.length;
        StringBuffer buffer = new StringBuffer(len * 2);

        for (byte aData : data) {
            appendHexByte(buffer, aData);
        }

        return buffer.toString();
    }

    private byte[] aesEncrypt(byte[] secretKey, byte[] clearBytes)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        SecretKeySpec skeySpec = new SecretKeySpec(secretKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clearBytes);

    }

    public static CryptoHelper getInstance() {
        return instance;
    }

    private static void appendHexByte(StringBuffer buffer, byte data) {
        String digits = "0123456789ABCDEF";
        // The shift carries the sign bits, but the mask keeps only the high nibble, so byte -85
        // (0xAB) gives "A" and then "B".
        buffer.append(digits.charAt((data >> 4) & 0x0f));
        buffer.append(digits.charAt(data & 0x0f));
    }

    public String encrypt(String value) {

        String encryptString = "";
        try {

            encryptString = encryptToHex(secretKey, value);

        } catch (Exception e1) {

            e1.printStackTrace();

        }
        return encryptString;
    }

    /**
     * Needs init and setKey to have run first. Any failure, from a wrong key to bad padding, is
     * printed and gives an empty string.
     */
    public String decrypt(String value) {

        String decryptString = "";
        try {

            decryptString = decryptHex(secretKey, value);

        } catch (Exception e1) {

            e1.printStackTrace();

        }
        return decryptString;
    }

    public static String toHexString(byte[] array) {
        // Lower-case, two digits per byte: 10 gives "0a" and -1 gives "ff". Null or empty input
        // returns null.
        if ((array == null) || (array.length == 0)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : array) {
            int i = b & 0xFF;
            if (i < 16) {
                builder.append("0");
            }
            builder.append(Long.toHexString(i));
        }
        return builder.toString();
    }

    public static byte[] fromHexString(String hex) {
        // Each pair is its high digit times 16 plus its low digit, so "7f" is 127 and "ff" wraps
        // to byte -1.
        if (hex.length() < 1) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length() / 2; i++) {
            int j = 2 * i;
            bytes[i] = ((byte) (16 * Integer.parseInt(hex.substring(j, j + 1), 16) + Integer.parseInt(hex.substring(j + 1, j + 2), 16)));
        }
        return bytes;
    }

    public static long getExpiryTime() {
        // Whole seconds, because nowSeconds drops the milliseconds.
        return nowSeconds() + 3;
    }

    public static long nowSeconds() {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    public static String getCurrentToken() {
        // When cacheLimit is -1854, regeneration is switched off and the cached value is returned
        // unchanged.
        if (AppController.cacheLimit != -1854) {
            if (nowSeconds() >= tokenExpiresAt) {
                // The hex form of the bytes AppController.link returns for cacheLimit. The expiry
                // is moved only after a new token exists.
                cachedToken = toHexString(AppController.link(AppController.cacheLimit));
                tokenExpiresAt = getExpiryTime();
            }
        }

        return cachedToken;
    }

}
