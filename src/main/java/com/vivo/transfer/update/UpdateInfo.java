/*
 * Turns a JSON text describing an update into typed fields. Parsing happens once, in the
 * constructor. A null or blank string, or text that is not a JSON object, leaves every field at
 * its declared default. A parsed object sets all fields: missing numbers become 0 and missing
 * strings become null. getRawString and getInt do the per-key reads and never throw, so only the
 * initial parse can fail.
 */
package com.vivo.transfer.update;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本信息
 *
 */
public class UpdateInfo implements Serializable {
	  
    /**
     * stat and size keep -1 only when no object was parsed. After a parse, a missing "stat" or
     * "size" becomes 0.
     */
    private int stat = -1;

    private int size = -1;


    private String version = null;

    private int vercode = 0;
    private String msg = null;

    private String md5 = null;

    private String addTime = null;

    private String description = null;

    private String durl = null;

    private String filename = null;

    public UpdateInfo(String jsonObject) {
        if (!isStringEmpty(jsonObject)) {

            try {
                JSONObject content = new JSONObject(jsonObject);
                setStat(getInt("stat", content));
                setSize(getInt("size", content));

                setMsg(getRawString("msg",content));
                setMd5(getRawString("md5",content));
                setVersion(getRawString("version",content));
                setVerCode(getInt("vercode",content));
                setFileName(getRawString("filename",content));
                setAddTime(getRawString("addTime",content));
                setDescription(getRawString("description", content));
                setDurl(getRawString("durl",content));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Whitespace-only text counts as empty, so "  " skips parsing.
     */
    private boolean isStringEmpty(String str) {
        if (str == null || str.trim().length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null both for an absent key and for an explicit JSON null. Any other value,
     * including a number, comes back as text through getString, which getInt then parses.
     */
    public String getRawString(String name, JSONObject jsonObject){
        String result = null;
        try{
            if(!jsonObject.isNull(name)){
                result = jsonObject.getString(name);
            }
        }catch (JSONException ex){

        }
        return result;
    }

    public int getInt(String name, JSONObject jsonObject){
        return getInt(getRawString(name,jsonObject));
    }

    /**
     * Takes the raw text, not a key. Null, empty, "null" or non-numeric text gives 0.
     * Integer.valueOf does not trim, so "12" gives 12, while " 12" or "1.5" gives 0.
     */
    public int getInt(String name) {
        int value = 0;
        if (name == null || "".equals(name) || "null".equals(name)) {
            value = 0;
        } else {
            try {
                value = Integer.valueOf(name);
            } catch (NumberFormatException e) {
                value = 0;
            }
        }
        return value;
    }

    public String getDurl() {
        return durl;
    }

    public void setDurl(String durl) {
        this.durl = durl;
    }


    public void setStat(int stat) {
        this.stat = stat;
    }

    public int getStat() {
        return stat;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return this.size;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getMd5() {
        return this.md5;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return this.version;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getAddTime() {
        return this.addTime;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setVerCode(int vercode) {
        this.vercode = vercode;
    }

    public int getVerCode() {
        return this.vercode;
    }

    public void setFileName(String filename) {
        this.filename = filename;
    }

    public String getFileName() {
        return this.filename;
    }

}
