/*
 * Reversibly scrambles strings by swapping the two hex digits of each byte and writing the result
 * as hex after a 'ffff' marker. A static flag decides whether getEncString and getDesString
 * transform at all. forceGetDesString decodes regardless of that flag.
 */
package com.vivo.PCTools.sms;

import android.text.TextUtils;

public class StringCodec {

    /**
     * Process-wide switch, off by default; setEncrypted changes it for every caller of
     * getEncString and getDesString.
     */
    private static boolean encrypted;
    static {
        encrypted = false;
    }
    
    /**
     * Decodes even when the flag is off. For example, 'ffff14' drops its first four characters,
     * reads 0x14 and swaps it to 0x41, giving 'A'.
     */
    public static String forceGetDesString(String value) {
        String original = value;
        if (TextUtils.isEmpty(value))
            return original;

        // The odd-length test runs before the four marker characters are removed, so the remaining
        // hex text has an even number of digits and every substring(i, i + 2) fits.
        if (value.length() % 2 != 0)
            return original;

        String prefix = "ffff";
        if (!value.contains(prefix))
            return original;

        value = value.substring(4);
        int size = value.length() / 2;
        byte[] decoded = new byte[size];
        int index = 0;
        int i;
        try {
            for (i = 0; i < value.length(); ) {
                // Masking after the shift drops sign extension: 'c3' parses to a negative byte,
                // yet the swap still gives 0x3C.
                byte b = (byte) Integer.parseInt(value.substring(i, i + 2), 16);
                // swap the high and low nibble back
                decoded[index] = (byte) ((byte) (b & 0xF) << 4 | (byte) (b >> 4 & 0xF));
                i += 2;
                index++;
            }
        } catch (NumberFormatException numberFormatException) {
            // A non-hex pair such as 'zz' leaves the input untouched instead of returning partial
            // output.
            return original;
        }

        return new String(decoded);
    }

    /**
     * Same decoding as forceGetDesString, but only while the static flag is on; otherwise the
     * input comes back unchanged.
     */
    public static String getDesString(String value) {
        String original = value;
        if (!encrypted)
            return original;

        boolean empty = TextUtils.isEmpty(value);
        if (!empty) {
            int size = value.length();
            size %= 2;
            if (size != 0)
                return original;

            String prefix = "ffff";
            if (!value.contains(prefix))
                return original;

            value = value.substring(4);
            size = value.length() / 2;
            byte[] decoded = new byte[size];
            int index = 0;
            int i;
            try {
                for (i = 0; i < value.length(); ) {
                    byte b = (byte) Integer.parseInt(value.substring(i, i + 2), 16);
                    // swap the high and low nibble back
                    decoded[index] = (byte) ((byte) (b & 0xF) << 4 | (byte) (b >> 4 & 0xF));
                    i += 2;
                    index++;
                }
            } catch (NumberFormatException numberFormatException) {
                return original;
            }

            return new String(decoded);

        }
        return original;
    }

    /**
     * With the flag on, encodes the bytes of value in the platform default charset: 'A' (0x41)
     * swaps to 0x14 and yields 'ffff14'. With the flag off, value is returned as is.
     */
    public static String getEncString(String value) {
        String result = value;

        if (encrypted) {
            byte[] source = value.getBytes();
            byte[] swapped = new byte[source.length];
            String hex = "ffff";
            for (int i = 0; i < source.length; i++) {
                // swap the high and low nibble of each byte
                byte b = (byte)((source[i]) << 4);
                swapped[i] = (byte)(b | ((source[i]) >> 4 & 0xF));
                // Masking with 0xFF keeps the value non-negative and single digits get a leading
                // '0', so each byte adds exactly two hex digits, which the decoders rely on.
                String digit = Integer.toHexString(swapped[i] & 0xFF);
                if (digit.length() == 1) {
                    hex = hex + "0" + digit;
                } else {
                    hex = hex + digit;
                }
            }
            result = hex;
        }
        return result;
    }


    public static boolean getEncrypted() {
        return encrypted;
    }


    public static void setEncrypted(boolean value) {
        encrypted = value;
    }

}
