package com.vivo.PCTools.host;

import android.os.StrictMode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * For tests only (named in their @Config): a test JVM hosts the applications of all the tests, so a
 * screen's process-wide policy to die on a leaked SQLite object would end every test when another
 * test's leftover is collected. The VM policy a screen sets is not applied.
 */
@Implements(StrictMode.class)
public class ShadowVmPolicy {

    @Implementation
    protected static void setVmPolicy(StrictMode.VmPolicy policy) {
    }
}
