/*
 * Stand-in for the outside FTP library's defaults class (org.swiftp, under the short name the
 * program calls), which no registry serves. Only the member the program reads: the default chroot
 * directory, the same one as Defaults.chrootDir.
 */
package org.swiftp;

public class ac {
    public static String i = Defaults.chrootDir;
}
