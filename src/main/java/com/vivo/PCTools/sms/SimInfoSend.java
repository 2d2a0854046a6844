/*
 * Builds an XML description of the phone's SIM cards and returns a Protocal whose body is the path
 * of that file, not its contents. Both send methods test Config to choose the dual- or single-SIM
 * branch. That branch fills the per-slot fields and then calls createXmlFile, which reads those
 * fields and records the written size in fileLength. The fields are instance state, so they must
 * be set before createXmlFile runs, and any slot the current call does not touch keeps its earlier
 * values.
 */
package com.vivo.PCTools.sms;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Xml;

import com.vivo.PCTools.MainActivity.VivoDaemonApplication;
import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.SimMode.GetMtkSimState;
import com.vivo.PCTools.server.ServiceHandler;
import com.vivo.PCTools.util.Config;
import com.vivo.PCTools.util.DataConvert;
import com.vivo.PCTools.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class SimInfoSend {

    private static final String TAG = "simInfoSend";
    private Context mContext;
    /**
     * Size in bytes of the last XML file written; it is updated only after the streams close and
     * stays unchanged when writing throws.
     */
    private int fileLength;
    
    /**
     * Per-slot values written into the simInfo elements; all are 0 on a fresh instance until a
     * create method sets the slots it finds.
     */
    Integer sim1State = 0;
    Integer sim2State = 0;
    //use to get sim client id
    long sim1Id = 0;
    long sim2Id = 0;
    Integer sim1Color = 0;
    Integer sim2Color = 0;
    Integer sim1Slot = 0;
    Integer sim2Slot = 0;
        
    public SimInfoSend(Context context) {
        this.mContext = context;
    }

    /**
     * Builds an unsolicited report with a fresh message id from ServiceHandler, version 1, module
     * 6, command 1 and reply code -1. The path is fixed, so each call overwrites the previous
     * file.
     */
    public Protocal sendDualMode(Context context) {
        Protocal packageToSend = new Protocal();
        packageToSend.setVersion((short) 1);
        packageToSend.setHeadLength((short) 0);
        packageToSend.setMegId(ServiceHandler.getMsgId());
        LogUtil.logD(TAG, "MegId is : " + ServiceHandler.getMsgId());
        packageToSend.setModule((short) 6);
        packageToSend.setCmd((byte) 1);
        packageToSend.setRelyCode((byte) -1);
        packageToSend.setBodyLength(0);

        String xmlFileFullName = "" + VivoDaemonApplication.APPDIR + "6pcapp.xml";
        // The dual layout needs both an "mt" hardware prefix and GEMINI_SUPPORT; createXmlFile
        // repeats this test, so both agree on one or two simInfo elements.
        if (Config.HARDWARE.startsWith("mt") && Config.GEMINI_SUPPORT) {
            new GetMtkSimState(mContext);
            createDoubleSimInfo(context, xmlFileFullName, 1);
        } else {
            createSingalSimInfo(context, xmlFileFullName, 1);
        }
        // The body is the path string's bytes, so a 40-character ASCII path gives a body length of
        // 40.
        int lengthBody = xmlFileFullName.getBytes().length;
        packageToSend.setBodyLength(lengthBody);
        packageToSend.setBody(xmlFileFullName.getBytes(), lengthBody);

        byte[] temp = new byte[4];
        DataConvert.intToByte(fileLength, temp, 0);
        
        return packageToSend;
    }
    
    
    /**
     * Answers request p: version, message id, command and reply code are copied from p, and only
     * the module is forced to 6.
     */
    public Protocal sendSimMode(Context context, Protocal p) {
        LogUtil.logD(TAG, "+++++++++mode is : ");        
        Protocal packageToSend = new Protocal();
        packageToSend.setVersion(p.getVersionShort());
        packageToSend.setHeadLength((short) 0);
        packageToSend.setMegId(p.getMegIdInt());
        LogUtil.logD(TAG, "MegId is : " + p.getMegIdInt());
        packageToSend.setModule((short) 6);
        packageToSend.setCmd(p.getCmd());
        packageToSend.setRelyCode(p.getRelyCode());
        packageToSend.setBodyLength(0);

        // Concatenation turns the literal 6 into text, so message id 42 gives APPDIR +
        // "642siminfo.xml"; different ids give different files.
        String xmlFileFullName = "" + VivoDaemonApplication.APPDIR + 6 + p.getMegIdInt() + "siminfo.xml";
        if (Config.HARDWARE.startsWith("mt") && Config.GEMINI_SUPPORT) {            
            createDoubleSimInfo(context, xmlFileFullName, 1);
        } else {
            createSingalSimInfo(context, xmlFileFullName, 1);
        }
        int lengthBody = xmlFileFullName.getBytes().length;
        packageToSend.setBodyLength(lengthBody);
        packageToSend.setBody(xmlFileFullName.getBytes(), lengthBody);

        byte[] temp = new byte[4];
        DataConvert.intToByte(fileLength, temp, 0);
        
        return packageToSend;
    }
    
    /**
     * Only the sim1 fields are set here: id, color and slot are fixed at 1, and state is 1 only
     * for SIM_STATE_READY, with absent, locked or any other state giving 0.
     */
    private void createSingalSimInfo(Context context, String xmlFileFullName, int mode) {
        LogUtil.logI(TAG, "单卡");
        // check sim1 state
        TelephonyManager telMgr = 
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telMgr.getSimState() == TelephonyManager.SIM_STATE_READY)
            sim1State = 1;
        else
            sim1State = 0;
        sim1Id = 1;
        sim1Color = 1;
        sim1Slot = 1;
        
        // create xml file
        createXmlFile(xmlFileFullName);
    }
    
    /**
     * Maps an entry in slot 0 to the sim1 fields with slot attribute 1, and slot 1 to the sim2
     * fields with slot attribute 2; entries with any other slot value are ignored.
     */
    private void createDoubleSimInfo(Context context, String xmlFileFullName, int mode) {    
        boolean tempRadioOn1 = false;
        boolean tempRadioOn2 = false;
        LogUtil.logI(TAG, "双卡");
        List<Telephony.SIMInfoEx> simInfoList = Telephony.SIMInfoEx.getInsertedSIMList(context);
        // An empty list touches no field, so the XML carries the values the fields already hold.
        if (simInfoList.size() > 0) {
            for (Telephony.SIMInfoEx siminfo : simInfoList) {
                // Both radio states are read again for every entry. If the reflective lookup
                // throws, the error is only printed and the flags keep their earlier values, which
                // are false for the first entry.
                try {
                    GetMtkSimState getstate = new GetMtkSimState(context);
                    getstate.GetSimStateGeminiMethod();
                    tempRadioOn1 = getstate.CheckSim1State();
                    tempRadioOn2 = getstate.CheckSim2State();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();                    
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();                
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();                
                } catch (IllegalAccessException e) {
                    e.printStackTrace();                
                } catch (InvocationTargetException e) {
                    e.printStackTrace();                
                }

                if (siminfo.mSlot == 0) {
         //check sim1 state
                    sim1State = tempRadioOn1 ? 1 : 0;
                    
                    // A slot whose radio is off reports id -1. Example: a slot-0 SIM with mSimId 3
                    // and mColor 2 gives state 1, id 3, color 2, slot 1 when on, and state 0, id
                    // -1 when off.
                    sim1Id = tempRadioOn1 ? siminfo.mSimId : -1;
                    
                    sim1Color = siminfo.mColor;
                    
                    sim1Slot = 1;
                }
                else if (siminfo.mSlot == 1) {
            //check sim2 state
                    sim2State = tempRadioOn2 ? 1 : 0;
                        
                    sim2Id = tempRadioOn2 ? siminfo.mSimId : -1;  
                    
                    sim2Color = siminfo.mColor;
                    
                    sim2Slot = 2;
                }
            }
        }
        
        LogUtil.logD(TAG, "+++++++++sim1Id+++" + sim1Id + "++++++sim2Id++++" + sim2Id);
        LogUtil.logD(TAG, "++sim1Color++" + sim1Color + "+++++sim2Color+++++++" + sim2Color);

        // create xml file
        createXmlFile(xmlFileFullName);
    }

    /**
     * Writes a simList element containing one or two simInfo elements with state, id, color and
     * slot attributes, under a UTF-8 declaration marked standalone. Any exception is printed and
     * swallowed.
     */
    private void createXmlFile(String name) {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        File xmlFile = new File(name);
        try {
            OutputStream os = new FileOutputStream(xmlFile);
            OutputStreamWriter osw = new OutputStreamWriter(os);
            xmlSerializer.setOutput(osw);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "simList");
            if (Config.HARDWARE.startsWith("mt") && Config.GEMINI_SUPPORT) {
                xmlSerializer.startTag("", "simInfo");
                xmlSerializer.attribute("", "state", sim1State.toString());
                xmlSerializer.attribute("", "id", String.valueOf(sim1Id));
                xmlSerializer.attribute("", "color", sim1Color.toString());
                xmlSerializer.attribute("", "slot", sim1Slot.toString());                
                xmlSerializer.endTag("", "simInfo");
                
                xmlSerializer.startTag("", "simInfo");
                xmlSerializer.attribute("", "state", sim2State.toString());
                xmlSerializer.attribute("", "id", String.valueOf(sim2Id));
                xmlSerializer.attribute("", "color", sim2Color.toString());
                xmlSerializer.attribute("", "slot", sim2Slot.toString());
                xmlSerializer.endTag("", "simInfo");
            } else {
                xmlSerializer.startTag("", "simInfo");
                xmlSerializer.attribute("", "state", sim1State.toString());
                xmlSerializer.attribute("", "id", String.valueOf(sim1Id));
                xmlSerializer.attribute("", "color", sim1Color.toString());
                xmlSerializer.attribute("", "slot", sim1Slot.toString());
                xmlSerializer.endTag("", "simInfo");
            }
            xmlSerializer.endTag("", "simList");
            xmlSerializer.endDocument();
            // The length is read only after closing, so it counts every flushed byte.
            osw.close();
            os.close();    
            fileLength = (int) xmlFile.length();
        } catch (Exception e) {            
            e.printStackTrace();
        }
    }
}
