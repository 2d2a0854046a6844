package com.vivo.transfer.sharescreen.sharefactory;

/**
 * Makes a screen-capture mode by name: "COMMAND" (the system's screen capture) or "CURRENT" (the
 * app's screen on top); another name gives null.
 */
public class CaptureFactory {
    private static CaptureFactory instance;

    public static synchronized CaptureFactory instance() {
        if (instance == null) {
            instance = new CaptureFactory();
        }
        return instance;
    }

    public Object creatCaptureMode(String captureMode) {
        if ("COMMAND".equalsIgnoreCase(captureMode)) {
            return new CommandCapture();
        }
        if ("CURRENT".equalsIgnoreCase(captureMode)) {
            return new CaptureCurrentActivity();
        }
        return null;
    }
}
