/*
 * Computes a file's MD5 as 32 lowercase hex digits and compares it with an expected digest. Setup
 * failures return null, but a read error is rethrown as RuntimeException.
 */
package com.vivo.PCTools.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MDFiveUtils {
	private static final String TAG = "MDFive";

	/**
	 * This method takes the file whose md5 is required to be calculated as
	 * input and calculates and returns the file MD5
	 * 
	 * @param file
	 *            whose md5 is to be calculated
	 * @return the calculated md5 as a 32 character hex string, or null on failure
	 */
	public static String computeMDFive(File file) {

		MessageDigest digest;
		String calculatedMDFive = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			LogUtil.logE(TAG, "Exception while getting Digest" + e.getMessage());
			return calculatedMDFive;
		}

		FileInputStream is;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			LogUtil.logE(TAG, "Exception while getting FileInputStream" + e.getMessage());
			return calculatedMDFive;
		}

		byte[] buffer = new byte[8192];
		int read;
		try {
			// read returns -1 at end of file, ending the loop; each pass hashes up to 8192 bytes.
			while ((read = is.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}

			byte[] mdFiveBytes = digest.digest();
			// Signum 1 keeps the value positive even when the first digest byte has its high bit
			// set.
			BigInteger bigInt = new BigInteger(1, mdFiveBytes);
			calculatedMDFive = bigInt.toString(16);
			// toString(16) drops leading zeros, so a digest starting with byte 0x0a gives 31
			// digits; left-padding with spaces to 32 and turning spaces into zeros restores the
			// leading "0".
			calculatedMDFive = String.format("%32s", calculatedMDFive).replace(' ', '0');
			return calculatedMDFive;
		} catch (IOException e) {
			throw new RuntimeException("Unable to process file for MD5", e);
		} finally {
			// Runs on both the return and the rethrow paths, so the stream is closed once it has
			// been opened.
			try {
				is.close();
			} catch (IOException e) {
				LogUtil.logE(TAG, "Exception on closing MD5 input stream" + e.getMessage());
			}
		}
	}

	/**
	 * This Method takes md5 hash and a file as input. Caluclates the MD5 hash
	 * for that file and compares with the provided hash. ReturnsTRUE if both
	 * the hash are same <br>
	 * FALSE other wise
	 * 
	 * @param md5
	 * @param file
	 * @return whether the file matches the provided hash
	 */
	public static boolean verifyMDFive(String md5, File file) {
		boolean isMDFiveVerified = false;
		// A null or empty hash, a null file or a missing file all give false without hashing.
		if ((md5 == null) || (md5.equals("")) || (file == null) || !file.exists()) {
			LogUtil.logE(TAG, "md5 String NULL or UpdateFile NULL");
			return isMDFiveVerified;
		}
		String calculatedDigest = computeMDFive(file);
		if (calculatedDigest == null) {
			LogUtil.logE(TAG, "calculatedDigest NULL");
			return isMDFiveVerified;
		}
		LogUtils.d(TAG, "Calculated digest: " + calculatedDigest);
		LogUtils.d(TAG, "Provided digest: " + md5);
		// Case-insensitive, so an uppercase expected digest still matches.
		isMDFiveVerified = calculatedDigest.equalsIgnoreCase(md5);
		return isMDFiveVerified;
	}

}
