package com.vivo.transfer.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * This phone's profile as the transfer screens show it and send it to peers. MainActivity loads it
 * from the preferences "share_app_tag"; the profile screen stores it there.
 */
public class DeviceUtil {
    private static String IMEI;
    private static String Nickname;
    private static int Age;
    private static String Birthday;
    private static String Gender;
    private static String Avatar;
    private static int ExternAvatar;
    private static int OnlineStateInt;
    private static String Constellation;

    public static String getIMEI() {
        return IMEI;
    }

    public static void setIMEI(String imei) {
        IMEI = imei;
    }

    public static String getNickname() {
        return Nickname;
    }

    public static void setNickname(String nickname) {
        Nickname = nickname;
    }

    public static void setAge(int age) {
        Age = age;
    }

    public static void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public static void setGender(String gender) {
        Gender = gender;
    }

    public static String getAvatar() {
        return Avatar;
    }

    public static void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public static void setExternAvatar(int externAvatar) {
        ExternAvatar = externAvatar;
    }

    public static void setOnlineStateInt(int onlineStateInt) {
        OnlineStateInt = onlineStateInt;
    }

    public static void setConstellation(String constellation) {
        Constellation = constellation;
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback; the loopback address
     * when the phone has no other network.
     */
    public static String getLocalIPaddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interface list: the loopback below
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
