/*
 * Holds the fields of an update description parsed from a JSON string. The constructor reads each
 * field by name. getRawString gives null for absent or JSON-null keys, and getInt turns that text
 * into a number, falling back to 0. Blank input skips parsing and leaves the field defaults. Only
 * durl, version, description and vercode have getters.
 */
package com.vivo.PCTools.update;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo implements Serializable {
    /**
     * These defaults survive only when the input is blank or not valid JSON.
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
    
    /**
     * Only the JSONObject constructor can throw here, so malformed JSON leaves every field at its
     * default.
     */
    public UpdateInfo(String value) {
        if (!isStringEmpty(value)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(value);
                // Numeric fields go through getInt, so a JSON object lacking stat or size sets
                // them to 0, not the -1 default.
                setStat(getInt("stat", jsonObject));
                setSize(getInt("size", jsonObject));
                setMsg(getRawString("msg", jsonObject));
                setMd5(getRawString("md5", jsonObject));
                setVersion(getRawString("version", jsonObject));
                setVerCode(getInt("vercode", jsonObject));
                setFileName(getRawString("filename", jsonObject));
                setAddTime(getRawString("addTime", jsonObject));
                setDescription(getRawString("description", jsonObject));
                setDurl(getRawString("durl", jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Whitespace-only text such as "  " counts as empty, as does null.
     */
    private boolean isStringEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
    
    /**
     * getString returns the text of a numeric value, so 5 becomes "5", which getInt then parses.
     */
    public String getRawString(String name, JSONObject json) {
        String string = null;
        try {
            if (!json.isNull(name)) {
                string = json.getString(name);
            }
        } catch (JSONException e) {
        }
        return string;
    }

    public int getInt(String name, JSONObject json) {
        return getInt(getRawString(name, json));
    }

    /**
     * Text that is null, empty, "null" or not a valid int yields 0. For example, "12a", " 5" or
     * "2147483648" (beyond int range) throw NumberFormatException, which is caught.
     */
    public int getInt(String str) {
        int  ret = 0;
        if (str != null && !"".equals(str) && !"null".equals(str)) {
            try {
                ret = Integer.valueOf(str);
            } catch (NumberFormatException e) {
            }
        }
        return ret;
    }

    public String getDurl() {
        return durl;
    }
    
    public void setDurl(String url) {
        durl = url;
    }
    
    public void setStat(int stat) {
        this.stat = stat;
    }
    
    public void setSize(int size) {
        this.size = size;
    }
    
    public void setMsg(String msg) {
        this.msg = msg;
    }
    
    public void setMd5(String md5) {
        this.md5 = md5;
    }
    
    public String getVersion() {
        return version;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }
    
    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public int getVerCode() {
        return vercode;
    }
    
    public void setVerCode(int vercode) {
        this.vercode = vercode;
    }
    
    public void setFileName(String filename) {
        this.filename = filename;
    }
}
