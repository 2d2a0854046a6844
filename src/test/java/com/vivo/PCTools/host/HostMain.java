package com.vivo.PCTools.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the program in its host (Robolectric): see HostRun. Not part of the test run.
 * Argument: "assistant" (default) or "transfer", the launcher to open.
 */
public class HostMain {
    public static void main(String[] args) {
        System.setProperty("host.launcher", args.length > 0 ? args[0] : "assistant");
        Result result = new JUnitCore().run(HostRun.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
