package com.vivo.transfer.sharescreen.sharefactory;

import java.io.Serializable;

/**
 * Stand-in: the whole-screen capture through the system's shell command, which needs system
 * rights that an installed app lacks. It captures nothing; the app's own screens are captured by
 * CaptureCurrentActivity.
 */
public class CommandCapture implements Serializable {
}
