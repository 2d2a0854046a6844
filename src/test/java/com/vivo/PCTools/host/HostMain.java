package com.vivo.PCTools.host;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the program in its host (Robolectric): see HostRun. Not part of the test run.
 * Argument: "assistant" (default) or "transfer", the launcher to open.
 * Under exec:java the platform's XML parsers come before the JDK's, so the host runs in a JVM of
 * its own, as under surefire, with this one's class path, settings and standard streams.
 */
public class HostMain {
    private static final String[] SETTINGS = {"robolectric.", "transfer.", "host.", "message.", "pctools."};

    public static void main(String[] args) throws Exception {
        if (System.getProperty("host.launcher") == null) {
            List<String> command = new ArrayList<String>();
            command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
            for (String key : System.getProperties().stringPropertyNames()) {
                for (String setting : SETTINGS) {
                    if (key.startsWith(setting)) {
                        command.add("-D" + key + "=" + System.getProperty(key));
                    }
                }
            }
            command.add("-Dhost.launcher=" + (args.length > 0 ? args[0] : "assistant"));
            List<String> classPath = new ArrayList<String>();
            for (URL url : ((URLClassLoader) HostMain.class.getClassLoader()).getURLs()) {
                classPath.add(Paths.get(url.toURI()).toString());
            }
            command.add("-cp");
            command.add(String.join(File.pathSeparator, classPath));
            command.add(HostMain.class.getName());
            System.exit(new ProcessBuilder(command).inheritIO().start().waitFor());
        }
        Result result = new JUnitCore().run(HostRun.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
