/*
 * Converts between integers and byte arrays, reads a whole text file into a string, and removes
 * characters that XML does not allow. byteToInt, byteToShort, intToByte, shortToByte,
 * intToByteArray and the ByteBuffer-based methods all put the most significant byte first, while
 * int2byte puts the least significant byte first. Callers must pick the matching pair so that
 * bytes written by one method read back correctly.
 */
package com.vivo.PCTools.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ByteUtils {

    /**
     * Needs four bytes from start onward. Each byte is masked after shifting so that sign
     * extension cannot spill into higher bits. For example, {0x00,0x00,0x01,0x02} gives 258.
     */
    public static int byteToInt(byte[] b, int start) {
        return (b[(start + 3)] & 0xFF) | ((b[(start + 2)] << 8) & 0xFF00)
                | ((b[(start + 1)] << 16) & 16711680) | ((b[start] << 24) & 0xFF000000);
    }

    /**
     * Reads two bytes with the high byte first. For example, {0x01,0x02} gives 258.
     */
    public static short byteToShort(byte[] b, int start) {
        return (short) ((b[(start + 1)] & 0xFF) | ((b[start] << 8) & 0xFF00));
    }

    /**
     * Reads only the first four bytes as a big-endian int, which is then widened to long, so a
     * negative int stays negative. Fewer than four bytes throws BufferUnderflowException.
     */
    public static long bytearray2int(byte[] b) {
        return ByteBuffer.wrap(b).getInt();
    }

    public static long bytearray2long(byte[] b) {
        return ByteBuffer.wrap(b).getLong();
    }

    public static byte[] int2bytearray(int num) {
        byte[] b = new byte[4];
        ByteBuffer.wrap(b).putInt(num);
        return b;
    }

    public static byte[] long2bytearray(long num) {
        byte[] b = new byte[8];
        ByteBuffer.wrap(b).putLong(num);
        return b;
    }

    public static String readFileAsString(String filePath) throws IOException {
        StringBuffer FileStringBuffer = new StringBuffer();
        BufferedReader FileIn = new BufferedReader(new FileReader(filePath));
        char[] buffer = new char[1024];
        while (true) {
            int ReadChar = FileIn.read(buffer);
            if (ReadChar == -1) {
                break;
            }
            FileStringBuffer.append(String.valueOf(buffer, 0, ReadChar));
        }
        FileIn.close();
        return FileStringBuffer.toString();
    }

    /**
     * Needs room at start and start+1. Only the low 16 bits of num are kept.
     */
    public static void shortToByte(short num, byte[] b, int start) {
        b[(start + 1)] = (byte) num;
        b[start] = (byte) (num >> 8);
    }

    /**
     * The low byte comes first, so 258 gives {0x02,0x01,0x00,0x00}. This is the reverse order of
     * intToByte and intToByteArray.
     */
    public static byte[] int2byte(int num) {
        byte[] b = new byte[4];
        b[0] = (byte) num;
        b[1] = (byte) (num >> 8);
        b[2] = (byte) (num >> 16);
        b[3] = (byte) (num >> 24);
        return b;
    }

    /**
     * Writes in big-endian order into the caller's array, so start+3 must be in range.
     */
    public static void intToByte(int num, byte[] b, int start) {
        b[(start + 3)] = (byte) num;
        b[(start + 2)] = (byte) (num >> 8);
        b[(start + 1)] = (byte) (num >> 16);
        b[start] = (byte) (num >> 24);
    }

    public static byte[] intToByteArray(int value) {
        return new byte[]{(byte) (value >> 24 & 0xFF), (byte) (value >> 16 & 0xFF), (byte) (value >> 8 & 0xFF), (byte) (value & 0xFF)};
    }

    public static String trimIllegalChar(String xmlData) {
        if (xmlData == null) {
            return null;
        }
        char[] ch = xmlData.toCharArray();
        char[] rch = new char[ch.length];
        int j = ch.length;
        int i = 0;
        int k = 0;
        for (; i < j; i++) {
            char c = ch[i];
            // keep only characters allowed in XML
            if (!(((c < ' ') || (c > 55295)) && (c != '\t') && (c != '\n') && (c != '\r') && ((c < 57344) || (c > 65533)))) {
                rch[k] = c;
                k++;
            }
        }
        // When nothing survives, including for empty input, the result is an empty string rather
        // than null.
        if (k > 0) {
            return new String(rch, 0, k);
        }
        return new String("");
    }
}
