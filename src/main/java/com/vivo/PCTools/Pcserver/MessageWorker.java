/*
 * Base class for per-module request handlers. Each subclass gets one decoded Packet, the Netty
 * Channel it arrived on and the Android Context, and answers it in HandleMessage. The send helpers
 * first write a packet header to the channel. When the body names a file, they then stream that
 * file as a ChunkedFile, which the pipeline's chunked writer turns into bytes. The header's body
 * length is set to the file size before it is written, so the peer knows how many bytes follow.
 * makeReply builds answers that copy the request's routing fields. createXmlFile writes a document
 * under the app files directory through the subclass hook onCreateXmlFile.
 */
package com.vivo.PCTools.Pcserver;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ServerChannel;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.handler.stream.ChunkedFile;
import org.xmlpull.v1.XmlSerializer;

import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.LogUtil;

public abstract class MessageWorker {
    protected Context context;
    /**
     * The request being handled; the SendToPC overloads that take a packet change the body length
     * and body of the packet passed to them.
     */
    protected Packet packet;
    protected final Channel channel;

    public MessageWorker(Packet packet, Channel channel, Context ctx) {
        this.packet = packet;
        this.channel = channel;
        this.context = ctx;
    }

    /**
     * ModuleDispatcher calls this right after construction, on the thread that delivered the
     * packet; implementations reply through channel.
     */
    public abstract void HandleMessage();

    public void SendFileAsync(Packet packet, File file) {
        // The file size is cast to int for the header. The header and then the file, in 8192-byte
        // chunks, are queued without waiting for either write.
        packet.setBodyLength((int) file.length());
        channel.write(packet);
        try {
            channel.write(new ChunkedFile(file, 8192));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void SendFileSync(Packet packet, File file) {
        try {
            long len = 0; // 为0时只写了包头部分
            // With a null file, len stays 0, the body length is 0 and the file write is skipped.
            if (file != null) {
                len = file.length();
            }
            packet.setBodyLength((int) len);
            // sync() blocks the calling thread until each write finishes, so streaming starts only
            // after the header is written and the method returns only after the whole file has
            // been sent.
            channel.write(packet).sync();
            if (len > 0)
                channel.write(new ChunkedFile(file)).sync();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty body is read as a UTF-8 file path. If it names an existing regular file, the
     * header's length is replaced by the file size and the file is streamed after it; otherwise
     * errors are logged and nothing is sent. Example: body "/sdcard/a.txt" (13 bytes) naming a
     * 5000-byte file gives a header length of 5000 followed by one chunk. A zero length or null
     * body sends the packet unchanged.
     */
    public void SendToPC(Packet packet) {
        int len = packet.getBodyLength();
        if (len > 0 && packet.getBody() != null) {
            // body为文件路径
            try {
                // Only the first len bytes are decoded, so buffer contents past the declared
                // length are ignored.
                String pathname = new String(packet.getBody(), 0, len, "utf-8");
                File file = new File(pathname);
                if (!file.exists()) {
                    LogUtil.logE("BaseWorker", "body文件不在在");
                    LogUtil.logE("BaseWorker", "file =" + pathname);
                } else {
                    if (!file.isFile()) {
                        LogUtil.logE("BaseWorker", "body 不是文件");
                        LogUtil.logE("BaseWorker", "file =" + pathname);
                    } else {
                        // The RandomAccessFile goes to ChunkedFile, which reads from offset 0 for
                        // fileLen bytes.
                        RandomAccessFile accessFile = new RandomAccessFile(file, "r");
                        long fileLen = accessFile.length();
                        packet.setBodyLength((int) fileLen);
                        channel.write(packet);
                        channel.write(new ChunkedFile(accessFile, 0, fileLen, 8192));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            channel.write(packet);
        }

    }

    /**
     * Static form of the path-to-file send for callers without a worker. When the length is
     * positive, the body must be non-null and at least len bytes long, because System.arraycopy
     * reads it directly.
     */
    public static void SendToPC(Channel channel, Packet packet) {
        int len = packet.getBodyLength();
        if (len > 0) {
            try {
                byte[] buf = new byte[len];
                System.arraycopy(packet.getBody(), 0, buf, 0, len);
                String pathname = new String(buf, 0, len, "utf-8");
                File file = new File(pathname);
                if (!file.exists()) {
                    LogUtil.logE("BaseWorker", "body文件不在在");
                    LogUtil.logE("BaseWorker", "file =" + pathname);
                } else {
                    if (!file.isFile()) {
                        LogUtil.logE("BaseWorker", "body 不是文件");
                        LogUtil.logE("BaseWorker", "file =" + pathname);
                    } else {
                        RandomAccessFile accessFile = new RandomAccessFile(file, "r");
                        long fileLen = accessFile.length();
                        packet.setBodyLength((int) fileLen);
                        channel.write(packet);
                        channel.write(new ChunkedFile(accessFile, 0, fileLen, 8192));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            channel.write(packet);
        }

    }

    /**
     * Broadcast form: every member of the group gets the same header and file. Members that are
     * ServerChannel, the listening socket, are skipped because they carry no peer.
     */
    public static void SendToPC(ChannelGroup channelGroup, Packet packet) {
        int len = packet.getBodyLength();
        if (len > 0) {
            try {
                byte[] buf = new byte[len];
                System.arraycopy(packet.getBody(), 0, buf, 0, len);
                String pathname = new String(buf, 0, len, "utf-8");
                File file = new File(pathname);
                if (!file.exists()) {
                    LogUtil.logE("BaseWorker", "body文件不在在");
                    LogUtil.logE("BaseWorker", "file =" + pathname);
                } else {
                    if (!file.isFile()) {
                        LogUtil.logE("BaseWorker", "body 不是文件");
                        LogUtil.logE("BaseWorker", "file =" + pathname);
                    } else {
                        // The size comes from File.length() here; the file is only opened per
                        // connection inside the loop.
                        long fileLen = file.length();
                        packet.setBodyLength((int) fileLen);
                        // each connection reads the body file through a ChunkedFile of its own
                        for (Channel channel : channelGroup) {
                            if (!(channel instanceof ServerChannel)) {
                                channel.write(packet);
                                channel.write(new ChunkedFile(new RandomAccessFile(file, "r"), 0, fileLen, 8192));
                            }
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // A header-only packet goes to the whole group in one call.
            channelGroup.write(packet);
        }

    }

    public void SendToPC(Packet packet, String resultString) {
        byte[] b;
        // getBytes() uses the platform default charset.
        b = resultString.getBytes();
        SendToPC(packet, b);
    }

    /**
     * Sets the given packet's body fields, then queues packet.clone() rather than the packet
     * itself.
     */
    public void SendToPC(Packet packet, byte[] packageByte) {
        packet.sendbody(true);
        packet.setBodyLength(packageByte.length);
        packet.setBody(packageByte);
        channel.write(packet.clone());
    }

    public void SendToPCSync(Packet packet) {
        try {
            // Waits for the write to complete; an interrupt ends the wait and is only printed.
            channel.write(packet).sync();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a reply that carries the request's version, message id, module, cmd and reply code.
     * The body is responseMsg encoded with the default charset, which is UTF-8 on Android. The
     * body length counts bytes, not characters: "ok" gives 2, and a two-character Chinese message
     * gives 6.
     */
    protected Packet makeReply(Packet requestPacket, String responseMsg) {
        Packet rs = new Packet();
        rs.setVersion(requestPacket.getVersionShort());
        rs.setMegId(requestPacket.getMegIdInt());
        rs.setModule(requestPacket.getModuleShort());
        rs.setCmd(requestPacket.getCmd());
        rs.setRelyCode(requestPacket.getRelyCode());
        byte[] body = responseMsg.getBytes();
        int actualLen = body.length;
        rs.setBodyLength(actualLen);
        rs.setBody(body, actualLen);
        return rs;
    }

    /**
     * @description : 获取 Channel对象
     */
    public Channel getChannel() {
        return channel;
    }

    public Context getmContext() {
        return context;
    }

    public void setmContext(Context context) {
        this.context = context;
    }

    /**
     * Subclass hook that writes the document content for type. createXmlFile has already called
     * startDocument before calling it and calls endDocument afterwards.
     */
    public abstract void onCreateXmlFile(XmlSerializer serializer, int type);

    /**
     * @description : 生成xml文件，内容由onCreateXmlFile按type写入；失败时返回空字符串
     * @param filename
     * @param type
     * @param totalCount
     */
    public String createXmlFile(String filename, int type, int totalCount) {
        String filePath = null;
        XmlSerializer serializer = Xml.newSerializer();
        OutputStreamWriter os = null;
        FileOutputStream fos = null;
        boolean isFullExists = false;
        StringBuilder filePathBuffer = new StringBuilder();
        try {
            // The path is filesDir/<filename><totalCount>.xml; for example, filename "contacts"
            // with totalCount 25 gives .../files/contacts25.xml.
            filePathBuffer.append(context.getFilesDir().getPath().toString())
                    .append(File.separator).append(filename).append(totalCount).append(".xml");
            fos = new FileOutputStream(new File(filePathBuffer.toString()));
            // Set only once the stream has opened, so finally closes fos only when it exists.
            isFullExists = true;
            os = new OutputStreamWriter(fos);
            serializer.setOutput(os);
            // 生成xml文件
            serializer.startDocument("UTF-8", false);
            onCreateXmlFile(serializer, type);
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file stays on disk; only the returned path is cleared.
            filePathBuffer.delete(0, filePathBuffer.length());
        } finally {
            try {
                // Runs even after a failure; endDocument closes open tags and flushes output, and
                // its own exceptions are only printed.
                serializer.endDocument();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Both streams are closed here whether serialization succeeded or not.
                if (isFullExists)
                    fos.close();
                if (os != null)
                    os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return filePathBuffer.toString();
    }

}
