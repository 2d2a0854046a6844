package com.vivo.transfer.entity;

/**
 * A phone online on the same hotspot, known by its IMEI and reached at its IP address.
 */
public class NearByPeople extends Entity {
    private String IMEI;
    private String ipaddress;

    public String getIMEI() {
        return IMEI;
    }

    public String getIpaddress() {
        return ipaddress;
    }
}
