package com.vivo.transfer.entity;

/**
 * A phone online on the same hotspot, known by its IMEI and reached at its IP address; its
 * nickname and avatar are what it announced. Two entries are the same phone when their IMEIs are
 * equal.
 */
public class NearByPeople extends Entity {
    private String IMEI;
    private String ipaddress;
    private String nickname;
    private String avatar;

    public NearByPeople(String imei, String ipaddress, String nickname, String avatar) {
        this.IMEI = imei;
        this.ipaddress = ipaddress;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public String getIMEI() {
        return IMEI;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NearByPeople && IMEI != null && IMEI.equals(((NearByPeople) other).IMEI);
    }

    @Override
    public int hashCode() {
        return IMEI == null ? 0 : IMEI.hashCode();
    }
}
