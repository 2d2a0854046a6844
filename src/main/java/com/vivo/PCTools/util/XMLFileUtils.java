/*
 * Static helpers write small XML fragments through an XmlSerializer that the caller supplies,
 * always with an empty namespace. addMainTagAndSubItems wraps addTagsAndValues, which loops over
 * addTagAndValue. Failures are logged and returned as false rather than thrown. The caller must
 * set the serializer's output and manage the document, since none of these methods do.
 * getXmlFileName builds a file path by plain string concatenation.
 */
package com.vivo.PCTools.util;

import org.xmlpull.v1.XmlSerializer;

public class XMLFileUtils {
    private final static String TAG = "PCTool:XMLFileUtils";
    
    public static boolean addTagAndAttributes(XmlSerializer serializer, String tag, String[] AttributesTitle, String[] AttributesValue){
        boolean ret = false;
        // Titles and values are paired by index, so both arrays must be non-null and the same
        // length; otherwise nothing is written.
        if(AttributesTitle == null || AttributesValue == null) return ret;
        if(AttributesTitle.length != AttributesValue.length) return ret;
        try {
            serializer.startTag("", tag);
            for(int i = 0; i < AttributesTitle.length; i++){
                serializer.attribute("", AttributesTitle[i], AttributesValue[i]);
            }
            serializer.endTag("", tag);
            ret = true;
        } catch (Exception e) {
            LogUtil.logE(TAG, "addTagAndAttributes Error!");
            LogUtil.logE(TAG, "tag = " + tag);
            e.printStackTrace();
            // If an exception occurs after startTag, the element stays open with no end tag
            // written.
            ret = false;
        }
        return ret;
    }
    
    public static boolean addTagAndValue(XmlSerializer serializer, String tag, String value){
        boolean ret = false;
        try {
            serializer.startTag("", tag);
            serializer.text(value);
            serializer.endTag("", tag);
            ret = true;
        } catch (Exception e) {
            LogUtil.logE(TAG, "addTagAndAttributes Error!");
            LogUtil.logE(TAG, "tag = " + tag + ", value = " + value);
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }
    
    public static boolean addTagsAndValues(XmlSerializer serializer, String[] tags, String[] value){
        boolean ret = false;
        // Empty arrays return true and write nothing. The loop stops at the first failed pair, and
        // elements already written stay in the output.
        if(tags == null || value == null || tags.length != value.length) return ret;
        for(int index = 0; index < tags.length; index++) {
            if(!addTagAndValue(serializer, tags[index], value[index])) return ret;
        }
        return true;
    }
    
    public static boolean addMainTagAndSubItems(XmlSerializer serializer, String mainTag, String[] tags, String[] value){
        boolean ret = false;
        try {
            serializer.startTag("", mainTag);
            ret = addTagsAndValues(serializer, tags, value);
            serializer.endTag("", mainTag);
        } catch (Exception e) {
            LogUtil.logE(TAG, "addTagAndItems Error!");
            LogUtil.logE(TAG, "Main tag = " + mainTag );
            e.printStackTrace();
            ret = false;
        }
        // Returns false after a caught exception or a false result from
        // addTagsAndValues.
        return ret;
    }
    
    public static String getXmlFileName(String logFilePath, String xmlFileName, int megId) {
        // No separator is inserted, so logFilePath needs its own trailing slash: ("/sdcard/log/",
        // "msg", 3) gives "/sdcard/log/msg3.xml".
        return logFilePath + xmlFileName + megId + ".xml";
    }
}
