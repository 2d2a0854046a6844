/*
 * Syncs the Android text clipboard with a PC peer over a Netty channel, dispatching on the
 * request's command byte. Command 1 takes a file path from the UTF-8 message body, parses that XML
 * file, deletes it and places its clip_content into the clipboard. Command 2 writes the current
 * clipboard text into a new XML file under the app directory and replies with that file's path.
 * Each reply reuses the request's message id and command on module 15, with reply code 0 for
 * success and -1 for failure; any other command gets no reply.
 */
package com.vivo.PCTools.ClipboardSync;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.vivo.PCTools.MainActivity.VivoDaemonApplication;
import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.server.BaseWorker;
import com.vivo.PCTools.sms.XmlParseHandler;
import com.vivo.PCTools.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ClipboardSyncHandler extends BaseWorker
{

    public ClipboardSyncHandler(Protocal recv, Channel incomingChannel, Context context)
    {
        super(recv, incomingChannel, context);
    }

    @Override
    public void HandleMessage()
    {
        LogUtil.logD("ClipboardSyncHandler","HandleMessage()");
        byte bCmd = recv.getCmd();
        // Only commands 1 and 2 are handled; any other value is ignored silently.
        switch (bCmd)
        {
            case 1:
            {
                setClipboardFromPC(recv);
                break;
            }
            case 2:
            {
                sendClipboardToPC(recv);
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Left empty; this handler writes its XML directly in createClipTextXml.
     */
    @Override
	public void onCreateXmlFile(XmlSerializer serializer, int xmlId) {
	}

    /**
     * The PC first writes an XML file on the device, then sends its path as the body; the reply
     * carries no body.
     */
    private void setClipboardFromPC(Protocal packageHead)
    {
    	LogUtil.logD("ClipboardSyncHandler","setClipboardFromPC");
        Protocal pkgtosend = new Protocal();
        pkgtosend.setVersion((short) 1);
        pkgtosend.setHeadLength((short) 0);
        pkgtosend.setMegId(packageHead.getMegIdInt());
        pkgtosend.setModule((short) 15);
        pkgtosend.setCmd((byte) 1);
        pkgtosend.setRelyCode((byte) 0x00);
        pkgtosend.setBodyLength(0);

        String filePath;
        // The body holds only the file path, so exactly bodyLength bytes are copied and decoded.
        byte[] bbyte = new byte[packageHead.getBodyLength()];
        System.arraycopy(packageHead.getBody(), 0, bbyte, 0, packageHead.getBodyLength());

        try
        {
            filePath = new String(bbyte, 0, packageHead.getBodyLength(), "utf-8");
            File mFile = new File(filePath);

            DataInputStream fis = new DataInputStream(new BufferedInputStream(new FileInputStream(mFile)));
            XmlParseHandler xmlParser = new  XmlParseHandler();
            ContentValues values;
            try
            {
                values = xmlParser.parseClipSyncRecXml(fis);
            }
            finally
            {
                fis.close();
            }
            // Deletion happens only after a successful parse; if parsing throws, the file stays
            // and the catch below replies -1.
            mFile.delete();
         
            values.getAsString("clip_type");
            String clipContext = values.getAsString("clip_content");

            // A null here means the parsed XML had no clip_content entry, which is reported as
            // failure rather than clearing the clipboard.
            if (clipContext != null)
            {
                
                // Getting the clipboard service may need a Looper on this worker thread, and
                // calling Looper.prepare twice on one thread throws, hence the check.
                if (Looper.myLooper() == null)
                {
                    Looper.prepare();
                }
                
                ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

                clip.setText(clipContext);  
                SendToPC(pkgtosend);
            }
            else
            {
                pkgtosend.setRelyCode((byte) -1);
                SendToPC(pkgtosend);
            }

        }
        catch (Exception e)
        {
            // Any failure, such as a missing file, a bad encoding or a parse error, is reported to
            // the PC as reply code -1.
            pkgtosend.setRelyCode((byte) -1);
            SendToPC(pkgtosend);
            e.printStackTrace();
        }
    }


    private void sendClipboardToPC(Protocal packageHead)
    {
    	LogUtil.logD("ClipboardSyncHandler","sendClipboardToPC");
        Protocal pkgtosend = new Protocal();
        pkgtosend.setVersion((short) 1);
        pkgtosend.setHeadLength((short) 0);
        pkgtosend.setMegId(packageHead.getMegIdInt());
        pkgtosend.setModule((short) 15);
        pkgtosend.setCmd((byte) 2);
        pkgtosend.setRelyCode((byte) 0x00);
        pkgtosend.setBodyLength(0);
        int msgId = packageHead.getMegIdInt();

        // The file name is unique per request, e.g. msgId 42 gives APPDIR +
        // ".sms_send_42_SmsMmsXml.xml".
        String filePath = VivoDaemonApplication.APPDIR + ".sms_send_" + String.valueOf(msgId) + "_SmsMmsXml.xml";
        boolean bSuc = createClipTextXml(filePath);
        if (bSuc)
        {
            pkgtosend.setRelyCode((byte) 0x00);
            // The path is encoded with the platform default charset for both the length and the
            // body, so the two always match.
            pkgtosend.setBodyLength(filePath.getBytes().length);
            pkgtosend.setBody(filePath.getBytes(), filePath.getBytes().length);
        } else
        {
            // On failure the body length stays 0, so only the reply code tells the PC that nothing
            // was written.
            pkgtosend.setRelyCode((byte) -1);
        }
        SendToPC(pkgtosend);

    }

    /**
     * Returns false for an empty path or on any exception while reading the clipboard or writing
     * the file; otherwise true.
     */
    private boolean createClipTextXml(String filePath)
    {
    	LogUtil.logD("ClipboardSyncHandler","createClipTextXml");
        boolean bRet = false;
        if (!TextUtils.isEmpty(filePath))
        {
            bRet = true;
            OutputStreamWriter osw = null;
            try
            {
                String sClipText;
                
                
                if (Looper.myLooper() == null)
                {
                    Looper.prepare();
                }
                ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence clipText = clip.getText();
                // An empty or non-text clipboard yields null, which is written as empty content
                // rather than failing.
                sClipText = clipText == null ? "" : clipText.toString();
                
                osw = new OutputStreamWriter(new FileOutputStream(
                        new File(filePath)));
                
                XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();

                XmlSerializer serializer = pullFactory.newSerializer();
                serializer.setOutput(osw);
                serializer.startDocument("UTF-8", true);

                // Produces clip_global containing clip_type with the fixed text clip_type_text,
                // followed by clip_content.
                serializer.startTag("", "clip_global");                

                serializer.startTag("", "clip_type");
                serializer.text("clip_type_text");
                serializer.endTag("", "clip_type");

                serializer.startTag("", "clip_content");
                // Writing the text as a CDATA section keeps characters like < and & from being
                // escaped.
                serializer.cdsect(sClipText);
                serializer.endTag("", "clip_content");

                serializer.endTag("", "clip_global");

                serializer.endDocument();
                
            } catch (Exception e)
            {
                bRet = false;
                e.printStackTrace();
            }
            
            finally
            {
                // Closing in finally flushes the serializer's output and runs on both paths; after
                // an exception a partial file may remain while false is returned.
                if (null != osw)
                {
                    try
                    {
                        osw.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        
        return bRet;
    }

}
