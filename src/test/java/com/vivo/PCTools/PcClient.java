package com.vivo.PCTools;

import com.vivo.PCTools.protocol.message.MessageDecoder;
import com.vivo.PCTools.protocol.message.MessageEncoder;
import com.vivo.PCTools.protocol.message.Packet;

import android.content.Context;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.jboss.netty.handler.codec.embedder.EncoderEmbedder;

/** The PC's side of a connection, through the program's own encoder and decoder. */
public class PcClient implements Closeable {
    public static final int PORT = 5556;
    private final Socket socket;
    private final DecoderEmbedder<Packet> decoder;
    private final EncoderEmbedder<ChannelBuffer> encoder = new EncoderEmbedder<ChannelBuffer>(new MessageEncoder());

    public PcClient(Context context) throws Exception {
        decoder = new DecoderEmbedder<Packet>(new MessageDecoder(context));
        socket = connect(PORT, 10000);
        socket.setSoTimeout(200);
    }

    /** Connects to the port on loopback, retrying while the server comes up. */
    public static Socket connect(int port, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    public static Packet packet(int module, int cmd, int relyCode) {
        Packet p = new Packet();
        p.setMegId(Packet.MakeMsgId());
        p.setModule((short) module);
        p.setCmd((byte) cmd);
        p.setRelyCode((byte) relyCode);
        return p;
    }

    public void send(Packet packet) throws IOException {
        encoder.offer(packet);
        ChannelBuffer buffer = encoder.poll();
        byte[] bytes = new byte[buffer.readableBytes()];
        buffer.readBytes(bytes);
        sendRaw(bytes);
    }

    /** Sends a packet whose body follows the header and append. */
    public void send(Packet packet, byte[] body) throws IOException {
        packet.setBodyLength(body.length);
        packet.setBody(body);
        packet.sendbody(true);
        send(packet);
    }

    public void sendRaw(byte[] bytes) throws IOException {
        socket.getOutputStream().write(bytes);
        socket.getOutputStream().flush();
    }

    /** The next packet the phone sends, or null when none comes within the time. */
    public Packet read(long timeoutMs) throws IOException {
        long end = System.currentTimeMillis() + timeoutMs;
        InputStream in = socket.getInputStream();
        byte[] buf = new byte[8192];
        while (true) {
            Packet p = decoder.poll();
            if (p != null) {
                return p;
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            try {
                int n = in.read(buf);
                if (n < 0) {
                    return decoder.poll();
                }
                decoder.offer(ChannelBuffers.copiedBuffer(buf, 0, n));
            } catch (SocketTimeoutException e) {
                // keep waiting
            }
        }
    }

    /**
     * The next packet read raw, its append and body kept inline in the body: for a module-10 reply
     * with code 0x0200/0x0201, which the phone's own decoder would store as an upload.
     */
    public Packet readRaw() throws IOException {
        socket.setSoTimeout(5000);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] head = new byte[16];
        in.readFully(head);
        Packet p = new Packet();
        p.setModule(head, 8);
        p.setCmd(head[10]);
        p.setRelyCode(head[11]);
        byte[] rest = new byte[(head[2] << 8 | head[3] & 0xff) + ByteBuffer.wrap(head, 12, 4).getInt()];
        in.readFully(rest);
        p.setBody(rest);
        socket.setSoTimeout(200);
        return p;
    }

    /**
     * The next packet read straight from the socket, append and body inline: for the backup
     * channel, whose PULL_FILE requests (body, no append) the phone's own decoder cannot take.
     */
    public Packet readFrame(long timeoutMs) throws IOException {
        socket.setSoTimeout((int) timeoutMs);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] head = new byte[16];
        in.readFully(head);
        Packet p = new Packet();
        p.setModule(head, 8);
        p.setCmd(head[10]);
        p.setRelyCode(head[11]);
        byte[] append = new byte[(head[2] & 0xff) << 8 | head[3] & 0xff];
        in.readFully(append);
        p.setAppend(append, append.length);
        byte[] body = new byte[ByteBuffer.wrap(head, 12, 4).getInt()];
        in.readFully(body);
        p.setBody(body);
        p.setBodyLength(body.length);
        socket.setSoTimeout(200);
        return p;
    }

    /** The next packet with the given module, skipping others (heartbeats, pushes). */
    public Packet read(int module, long timeoutMs) throws IOException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Packet p = read(end - System.currentTimeMillis());
            if (p != null && p.getModuleShort() == module) {
                return p;
            }
        }
        return null;
    }

    /** True when the phone has closed the connection. */
    public boolean closedByPeer(long timeoutMs) throws IOException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            try {
                if (socket.getInputStream().read() < 0) {
                    return true;
                }
            } catch (SocketTimeoutException e) {
                // keep waiting
            } catch (IOException e) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
