/*
 * Serializable holder linking a member's imei and own IP to a group's name and imei, exposed both
 * as public fields and through getters and setters.
 */
package com.vivo.transfer.entity;

import java.io.Serializable;

public class GroupMembers extends Entity implements Serializable {
    public String imei;
    public String selfIp;
    public String groupName;
    public String groupImei;

    @Override
    public String toString() {
        return this.imei+","+this.groupName+","+this.groupImei+","+this.selfIp;
    }

    public GroupMembers() {
    }

    /**
     * groupName comes first here and the member's imei second.
     */
    public GroupMembers(String groupName,String imei,String groupImei,String selfIp) {
        this.imei=imei;
        this.groupImei=groupImei;
        this.selfIp=selfIp;
        this.groupName=groupName;
    }

    public void setImei(String imei) {
        this.imei=imei;
    }

    public String getImei() {
        return imei;
    }

    public void setGroupName(String groupName) {
        this.groupName=groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setselfIp(String selfIp) {
        this.selfIp=selfIp;
    }

    public String getselfIp() {
        return selfIp;
    }

    public void setGroupImei(String imei) {
        this.groupImei=imei;
    }

    public String getGroupImei() {
        return groupImei;
    }
}
