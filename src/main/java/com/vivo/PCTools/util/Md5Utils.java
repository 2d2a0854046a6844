/*
 * Computes MD5 digests as 32-character lowercase hex strings, either for a file's contents or for
 * a string's UTF-8 bytes. verifyMDFive builds on the file overload and compares its result,
 * ignoring case, with an expected digest. Failures are reported in different ways: null for a
 * missing algorithm or an unopenable file, RuntimeException for a read error, and an empty string
 * from the string overload.
 */
package com.vivo.PCTools.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    private static final int BUF_SIZE = 8192;
    private static final String TAG_MD5 = "MDFive";

    public static String computeMDFive(File fileForFileHash) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException exception) {
            LogUtil.logE(TAG_MD5, "Exception while getting Digest" + exception.getMessage());
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileForFileHash);
        } catch (FileNotFoundException exception) {
            LogUtil.logE(TAG_MD5, "Exception while getting FileInputStream" + exception.getMessage());
            return null;
        }
        byte[] buffer = new byte[BUF_SIZE];
        try {
            int n;
            do {
                n = fis.read(buffer);
                // A read of -1 means end of stream, and the check also stops the loop on 0.
                if (n <= 0) {
                    break;
                }
                digest.update(buffer, 0, n);
            } while (true);
            byte[] rawbits = digest.digest();
            // BigInteger drops leading zero digits, so a digest whose first byte is 0x0a would
            // print as only 31 hex digits. Formatting to width 32 and changing the padding spaces
            // to '0' brings back the leading zero.
            return String.format("%32s", new BigInteger(1, rawbits).toString(16)).replace(' ', '0');
        } catch (IOException ioe) {
            // The finally block still closes the stream before this exception leaves the method.
            throw new RuntimeException("Unable to process file for MD5", ioe);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                LogUtil.logE(TAG_MD5, "Exception on closing MD5 input stream" + e.getMessage());
            }
        }
    }

    public static String computeMDFive(String buffer) {
        String resultString = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(buffer.getBytes("UTF-8"));
            byte[] md5Bytes = md.digest();
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < md5Bytes.length; i++) {
                // A byte below 0x10 gives a single hex digit, so a '0' is added in front. This
                // keeps every byte at two characters and the total at 32.
                if (Integer.toHexString(0xFF & md5Bytes[i]).length() == 1) {
                    hexValue.append("0").append(Integer.toHexString(0xFF & md5Bytes[i]));
                } else {
                    hexValue.append(Integer.toHexString(0xFF & md5Bytes[i]));
                }
            }
            return hexValue.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        // The method reaches this line only when MD5 or UTF-8 is unavailable, and it then returns
        // an empty string instead of a digest.
        return resultString;
    }

    public static boolean verifyMDFive(String md5String, File fileForFileHash) {
        boolean isSuccess = false;
        // The method returns false without hashing when the expected string is null or empty, or
        // when the file is null or does not exist.
        if (md5String != null && !md5String.equals("") && fileForFileHash != null && fileForFileHash.exists()) {
            String calculatedDigest = computeMDFive(fileForFileHash);
            if (calculatedDigest == null) {
                LogUtil.logE(TAG_MD5, "calculatedDigest NULL");
            } else {
                LogUtil.logD(TAG_MD5, "Calculated digest: " + calculatedDigest);
                LogUtil.logD(TAG_MD5, "Provided digest: " + md5String);
                // The comparison ignores case, so an uppercase expected digest still matches the
                // lowercase result.
                isSuccess = calculatedDigest.equalsIgnoreCase(md5String);
            }
        } else {
            LogUtil.logE(TAG_MD5, "md5 String NULL or UpdateFile NULL");
        }
        return isSuccess;
    }
}
