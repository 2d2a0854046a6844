/*
 * Stand-in for the outside FTP library's settings class (org.swiftp), which no registry serves.
 * Only the member the program reads: the directory an FTP session starts in.
 */
package org.swiftp;

public class Defaults {
    public static String chrootDir = "/";
}
