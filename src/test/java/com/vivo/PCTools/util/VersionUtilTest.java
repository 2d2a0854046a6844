/*
 * Checks that versions compare by their numeric parts, and that characters the PC refuses are
 * removed from file names.
 */
package com.vivo.PCTools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The version order that picks the notes columns, and the file names the backup gives the PC. */
public class VersionUtilTest {

    @Test
    public void versionsCompareByNumberAndMissingComesFirst() {
        // 2.10 is later than 2.9, so the parts are compared as numbers, not as text; missing parts
        // count as zero, and a suffix after an underscore does not count.
        assertTrue(VersionUtil.compareWithVersion("2.10", "2.9") > 0);
        assertTrue(VersionUtil.compareWithVersion("1.9.5", "2.0") < 0);
        assertEquals(0, VersionUtil.compareWithVersion("2", "2.0.0"));
        assertEquals(0, VersionUtil.compareWithVersion("2.0_beta", "2.0"));
        assertTrue(VersionUtil.compareWithVersion(null, "2.0") < 0);
        assertTrue(VersionUtil.compareWithVersion("", "2.0") < 0);
    }

    @Test
    public void fileNamesLoseCharactersThePcRefuses() {
        // Each of \ / : * ? " < > becomes an underscore, while underscores, dots, spaces and
        // hyphens stay.
        assertEquals("_id_7_a_b_c_d_e_f_g_h_i.jpg", VersionUtil.replaceFileName("_id_7_a\\b/c:d*e?f\"g<h>i.jpg"));
        assertEquals("IMG 2024-01-01.jpg", VersionUtil.replaceFileName("IMG 2024-01-01.jpg"));
    }
}
