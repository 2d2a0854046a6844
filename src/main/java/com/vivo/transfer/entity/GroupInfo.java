/*
 * Serializable holder for a group's id, name, imei, enterKey, group type and sharing flag, exposed
 * both as public fields and through getters and setters.
 */
package com.vivo.transfer.entity;

import java.io.Serializable;

public class GroupInfo extends Entity implements Serializable {
    public String id;
    public String name;
    public String imei;
    public String enterKey;
    public int    groupType;
    public int    isSharing;

    @Override
    public String toString() {
        return this.name+","+this.imei+","+this.enterKey;
    }

    /**
     * Leaves every string null and both ints zero.
     */
    public GroupInfo() {}

    public GroupInfo(String id,String name,String imei,String enterKey,int groupType, int isSharing) {
        this.id=id;
        this.name=name;
        this.imei=imei;
        this.enterKey=enterKey;
        this.groupType=groupType;
        this.isSharing=isSharing;
    }

    public void setId(String id) {
        this.id=id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name=name;
    }

    public String getName() {
        return name;
    }

    public void setImei(String imei) {
        this.imei=imei;
    }

    public String getImei() {
        return imei;
    }

    public void setEnterKey(String enterKey) {
        this.enterKey=enterKey;
    }

    public String getEnterKey() {
        return enterKey;
    }

    public int getIsSharing() {
        return isSharing;
    }

    public void setIsSharing(int isShairng) {
        this.isSharing=isShairng;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType=groupType;
    }

}
