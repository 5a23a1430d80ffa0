package com.ralvelor.id.jc.utils;

/**
 * Conversions between byte arrays and hex strings.
 */
public class HexUtil {

    private static final String HEX_DIGITS = "0123456789ABCDEF";

    private HexUtil() {
        // not to be instantiated
    }

    /**
     * Returns the bytes as upper-case hex, two digits a byte.
     */
    public static String byteArrayToHexString(byte[] data) {
        return byteArrayToHexString(data, 0, data.length);
    }

    /**
     * Returns length bytes of data from offset on as upper-case hex, two digits a byte.
     */
    public static String byteArrayToHexString(byte[] data, int offset, int length) {
        StringBuilder hex = new StringBuilder(2 * length);
        for (int i = offset; i < offset + length; i++) {
            hex.append(HEX_DIGITS.charAt((data[i] >> 4) & 0x0F)).append(HEX_DIGITS.charAt(data[i] & 0x0F));
        }
        return hex.toString();
    }

    /**
     * Returns the bytes of a hex string in either case, or null when it is not hex
     * (odd length or a character that is not a hex digit).
     */
    public static byte[] hexStringToByteArray(String hex) {
        if ((hex == null) || (hex.length() % 2 != 0)) {
            return null;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = HEX_DIGITS.indexOf(Character.toUpperCase(hex.charAt(2 * i)));
            int low = HEX_DIGITS.indexOf(Character.toUpperCase(hex.charAt(2 * i + 1)));
            if ((high < 0) || (low < 0)) {
                return null;
            }
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }
}
