/*
 * Base for per-module request handlers: each holds the received Protocal, the Netty channel it
 * arrived on and an Android Context. Subclasses do their work in HandleMessage and write XML
 * content in onCreateXmlFile, which createXmlFile wraps into a file under the app's files
 * directory. A reply that carries a file is built by prepareSendToSocket, which echoes the request
 * header with a file path as its body. SendToPC then replaces that path with the file's bytes on
 * the channel.
 */
package com.vivo.PCTools.server;

import android.content.Context;
import android.util.Xml;

import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.stream.ChunkedFile;
import org.xmlpull.v1.XmlSerializer;

public abstract class BaseWorker {
    /**
     * The request being answered and the Netty channel that replies go to; both are fixed at
     * construction.
     */
    protected final Protocal recv;
    protected final Channel channel;
    protected Context mContext;
    private static final String  TAG="BaseWorker";
    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public Channel getChannel() {
        return channel;
    }

    public BaseWorker(Protocal recv, Channel channel, Context context) {
        super();
        this.recv = recv;
        this.channel = channel;
        mContext=context;
    }
    /**
     * A positive body length means the body holds a UTF-8 file path, not payload. If the path
     * names an existing regular file, the header is rewritten with the file's size, written, and
     * the file is streamed after it. A missing path or a directory is only logged, and nothing is
     * sent. A length of zero or less sends the message as it is.
     */
    public static void SendToPC(Channel channel,Protocal sendp){
        int bodylen=sendp.getBodyLength();
        if(bodylen>0) {
            try {
                byte body[] = new byte[bodylen];
                System.arraycopy(sendp.getBody(), 0, body, 0, bodylen);
                String file = new String(body, 0, bodylen, "utf-8");
                File f1 = new File(file);
                if (!f1.exists()) {
                    LogUtil.logE(TAG, "body文件不在在");
                    LogUtil.logE(TAG, "file =" + file);
                } else if (!f1.isFile()) {
                    LogUtil.logE(TAG, "body 不是文件");
                    LogUtil.logE(TAG, "file =" + file);
                }else {
                    RandomAccessFile raf=new RandomAccessFile(f1,"r");
                    long filelen=raf.length();
                    // Example: a 20000-byte file sets the body length to 20000 and goes out as
                    // chunks of 8192, 8192 and 3616 bytes. The chunks follow the header, so the
                    // peer sees the length first.
                    sendp.setBodyLength((int)filelen);
                    channel.write(sendp);
                    channel.write(new ChunkedFile(raf, 0, filelen, 8192));
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }catch(FileNotFoundException ee1){
                ee1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else
        {
            channel.write(sendp);
        }
    }
    /**
     * Same as the static SendToPC, but writes to this worker's channel.
     */
    public void SendToPC(Protocal p){
        int bodylen=p.getBodyLength();
        if(bodylen>0) {
            try {
                byte body[] = new byte[bodylen];
                System.arraycopy(p.getBody(), 0, body, 0, bodylen);
                String file = new String(body, 0, bodylen, "utf-8");
                File f1 = new File(file);
                if (!f1.exists()) {
                    LogUtil.logE(TAG, "body文件不在在");
                    LogUtil.logE(TAG, "file =" + file);
                } else if (!f1.isFile()) {
                    LogUtil.logE(TAG, "body 不是文件");
                    LogUtil.logE(TAG, "file =" + file);
                }else {
                    RandomAccessFile raf=new RandomAccessFile(f1,"r");
                    long filelen=raf.length();
                    p.setBodyLength((int)filelen);
                    channel.write(p);
                    channel.write(new ChunkedFile(raf, 0, filelen, 8192));
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }catch(FileNotFoundException ee1){
                ee1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else
        {
            channel.write(p);
        }
    }
    /**
     * Copies version, message id, module, command and reply code from recv and puts FileName's
     * bytes in the body, so "/data/a.xml" gives a body length of 11. Pass the result to SendToPC
     * to send that file.
     */
    protected Protocal prepareSendToSocket(Protocal recv,String FileName){
        Protocal send=new Protocal();
        send.setVersion(recv.getVersionShort());
        send.setMegId(recv.getMegIdInt());
        send.setModule(recv.getModuleShort());
        send.setCmd(recv.getCmd());
        send.setRelyCode(recv.getRelyCode());
        int outlength=FileName.getBytes().length;
        send.setBodyLength(outlength);
        send.setBody(FileName.getBytes(), outlength);
        return send;
    }
    public abstract  void HandleMessage();

    /**
     * Gets the serializer after startDocument and writes the document body. createXmlFile passes
     * it rootID, while MegId only names the file.
     */
    public abstract void onCreateXmlFile(XmlSerializer xmlSerializer,int MegId);

    /**
     * 创建XML文件
     */
    public String createXmlFile(String fileNameHead,int rootID,int MegId){
        XmlSerializer serializer=Xml.newSerializer();
        OutputStream out=null;
        OutputStreamWriter osw=null;
        StringBuilder fileName=new StringBuilder();
        try{

            fileName.append(mContext.getFilesDir().getPath().toString()).append(File.separator).append(fileNameHead).append(MegId).append(".xml");
            File file= new File(fileName.toString());
            out=new FileOutputStream(file);
            osw=new OutputStreamWriter(out);
            serializer.setOutput(osw);
            serializer.startDocument("UTF-8",false);
            onCreateXmlFile(serializer, rootID);

        }catch(Exception e){
            e.printStackTrace();
            fileName.delete(0,fileName.length());
        }
        finally{
            try{
                // endDocument closes any open tags and flushes the writer, so it runs in finally
                // before the streams are closed.
                serializer.endDocument();
            }catch(Exception e){
                e.printStackTrace();
            }
            try{
                if(out!=null)
                    out.close();
                if(osw!=null)
                    osw.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        return fileName.toString();
    }
}
