/*
 * Checks the Base64 and MD5 helpers against fixed values: a string is encoded, decoded back and
 * hashed, and a temporary file's digest is computed and then verified against matching, changed
 * and upper-case hex.
 */
package com.vivo.PCTools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MD5 and Base64 rules that the backup's phone key and the update check rest on. */
@RunWith(RobolectricTestRunner.class)
public class DigestTest {

    @Test
    public void phoneKeyIsMd5OfOneLineBase64() {
        String raw = "vivo X9#PHONE_KEY_SALT#864290031234567 手机 — a key longer than one Base64 line";
        String base64 = Base64Utils.getBase64(raw);
        // The expected text is one unbroken string even though it is longer than one usual Base64
        // line, so the encoding must add no line breaks.
        assertEquals("dml2byBYOSNQSE9ORV9LRVlfU0FMVCM4NjQyOTAwMzEyMzQ1Njcg5omL5py6IOKAlCBhIGtleSBsb25nZXIg"
                + "dGhhbiBvbmUgQmFzZTY0IGxpbmU=", base64);
        assertEquals(raw, Base64Utils.getFromBase64(base64));
        // The hash is taken of the Base64 text, not of the raw string.
        assertEquals("bbef62d521db3f385e0d46ad736cde8a", Md5Utils.computeMDFive(base64));
        // A null input gives an empty string rather than an exception.
        assertEquals("", Base64Utils.getBase64(null));
    }

    @Test
    public void fileDigestKeepsLeadingZerosAndVerifiesIgnoringCase() throws Exception {
        File file = File.createTempFile("update", ".zip");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("firmware-35".getBytes("UTF-8"));
        }
        // The expected digest begins with two zeros, so the hex output must be padded to the full
        // 32 digits.
        assertEquals("00894eb8c3707c7957d2cefa7c087065", Md5Utils.computeMDFive(file));
        // Upper-case hex still verifies, so the comparison ignores case.
        assertTrue(Md5Utils.verifyMDFive("00894EB8C3707C7957D2CEFA7C087065", file));
        // Only the last digit differs here, and that is enough to fail.
        assertFalse(Md5Utils.verifyMDFive("00894eb8c3707c7957d2cefa7c087066", file));
        file.delete();
        // A file that no longer exists gives false rather than an exception.
        assertFalse(Md5Utils.verifyMDFive("00894eb8c3707c7957d2cefa7c087065", file));
    }
}
