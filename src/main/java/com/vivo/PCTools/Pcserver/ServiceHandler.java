/*
 * Runs on the given Looper and turns device events, keyed by msg.what, into Packets sent to every
 * PC channel the server holds. PostToPC is the single outlet and getMsgId the shared source of
 * message ids; both are static and synchronized on the class. Some cases only act on the phone,
 * such as restoring volume, starting the password screen or registering an SMS observer, and one
 * case re-posts a message to itself after a delay.
 */
package com.vivo.PCTools.Pcserver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.vivo.PCTools.MainActivity.PasswordCheckedActivity;
import com.vivo.PCTools.appmanager.PackageXmlCreator;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.sms.SimInfoSender;
import com.vivo.PCTools.sms.SmsReceiverObserver;
import com.vivo.PCTools.sms.SmsService;
import com.vivo.PCTools.storage.MyPhoneHandler;
import com.vivo.PCTools.telephony.CallHelper;
import com.vivo.PCTools.util.LogUtil;

import org.jboss.netty.channel.group.ChannelGroup;

public class ServiceHandler extends Handler {
    private final Context context;
    /**
     * Static, so every instance shares it; each constructor call resets it to Integer.MIN_VALUE.
     */
    private static int msgId;

    public ServiceHandler(Looper looper, Context ctx) {
        super(looper);
        this.context = ctx;
        this.msgId = Integer.MIN_VALUE;
    }

    /**
     * Class-level locking makes concurrent posts reach MessageWorker one at a time; a null packet
     * is logged and dropped.
     */
    public static synchronized void PostToPC(Packet packet) {
        if (packet == null) {
            LogUtil.logE("ServiceHandler", "Post Null");
            return;
        }
        ChannelGroup allChannels = PcServer.getInstance().getAllChannels();
        if (allChannels == null) {
            LogUtil.logE("ServiceHandler", "Get Channel Null");
            return;
        }
        MessageWorker.SendToPC(allChannels, packet);
        LogUtil.logD("ServiceHandler", "Post success");
    }

    // Message ids run from Integer.MIN_VALUE upwards and skip 0
    public static synchronized int getMsgId() {
        msgId += 1;
        // The first call returns Integer.MIN_VALUE + 1; after -1 the next step gives 0, which
        // becomes Integer.MIN_VALUE, so every id handed out is negative.
        if (msgId == 0) {
            msgId = Integer.MIN_VALUE;
        }
        return msgId;
    }

    @Override
    public void handleMessage(Message msg) {
        // Values with no case fall through to the base Handler.
        switch (msg.what) {
            case 3:
                Log.d("ServiceHandler", "Service Handle MEDIA_MOUNTED");
                Packet packetInfo = new Packet();
                // The id is set before the packet is passed to GetMemoeyInfo.
                packetInfo.setMegId(getMsgId());
                MyPhoneHandler.GetMemoeyInfo(packetInfo, context);
                PostToPC(packetInfo);
                break;
            case 13:
                Log.d("ServiceHandler", "ACCOUNTS_CHANGED");
                PostToPC(MyPhoneHandler.sendAccountsInfo(context));
                break;
            case 7:
                Log.d("ServiceHandler", "Service Handle MESSAGE_SENT");
                SmsService.handleSmsSent(context, (Intent) msg.obj);
                break;
            case 1:
                Log.d("ServiceHandler", "Service Handle SIM_STATE_CHANGED");
                PostToPC(new SimInfoSender(context).sendSimInfo(context));
                break;
            case 2:
                Log.d("ServiceHandler", "Service Handle NEWSMSARRIVEED");
                // An SMS_RECEIVED intent only registers a new SmsReceiverObserver with this
                // handler; any other message, including one with a null obj, reads a "uri" string
                // from its data and sends a new-message notification only when that string is
                // present.
                if (null != (Intent) msg.obj
                        && ((Intent) msg.obj).getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                    new SmsReceiverObserver(context, this);
                } else {
                    String uri = msg.getData().getString("uri");
                    Log.d("ServiceHandler", "uri = " + uri);
                    if (uri != null) {
                        PostToPC(SmsService.smsNewMessageNotify(context, uri));
                    }
                }
                break;
            case 10:
                Log.d("ServiceHandler", "contants backup finish");
                Packet mInfo = new Packet();
                mInfo.setMegId(ServiceHandler.getMsgId());
                // A header-only packet: module 1, command 9, reply code 0, body length 0.
                mInfo.setHeadLength((short) 0);
                mInfo.setModule((short) 1);
                mInfo.setCmd((byte) 9);
                mInfo.setRelyCode((byte) 0);
                mInfo.setBodyLength(0);
                ServiceHandler.PostToPC(mInfo);
                break;
            case 4:
                Log.d("ServiceHandler", "Service Handle PACKAGE_ADDED");
                PostToPC(new PackageXmlCreator().ParaserAddApp((Intent) msg.obj, context));
                break;
            case 5:
                Log.d("ServiceHandler", "Service Handle PACKAGE_REMOVED");
                String packageName = ((Intent) msg.obj).getData().getEncodedSchemeSpecificPart();
                break;
            case 12:
                Log.d("ServiceHandler", "ACTION_START_PASSWD");
                Intent intent = new Intent();
                intent.setClass(context, PasswordCheckedActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case 8:
                Log.d("ServiceHandler", "Incoming CALL");
                PostToPC(CallHelper.PhoneIncomingCall(context, (Intent) msg.obj));
                break;
            case 14:
                Log.d("ServiceHandler", "Accept CALL");
                new Packet();
                int msgId = getMsgId();
                Packet packet = new Packet();
                packet.setMegId(msgId);
                packet.setHeadLength((short) 0);
                // Header-only packet for module 14, command 19, reply code 0; case 9 sends the
                // same shape with command 18.
                packet.setModule((short) 14);
                packet.setCmd((byte) 19);
                packet.setRelyCode((byte) 0);
                PostToPC(packet);
                break;
            case 9:
                Log.d("ServiceHandler", "Phone CALL state idle");
                // Volume state is restored before the idle-state packet is sent.
                CallHelper.resumeVolumeState(context);
                int MsgId = getMsgId();
                Packet pa = new Packet();
                pa.setMegId(MsgId);
                pa.setHeadLength((short) 0);
                pa.setModule((short) 14);
                pa.setCmd((byte) 18);
                pa.setRelyCode((byte) 0);
                PostToPC(pa);

                break;
            case 11:
                // A true "state" extra sends offline SIM info at once; false re-queues what 1
                // after 2500 ms, so case 1 later sends full SIM info.
                boolean simReady = ((Intent) msg.obj).getExtras().getBoolean("state");
                if (simReady) {
                    PostToPC(new SimInfoSender(context).sendSimInfoOffline(context));
                } else {
                    Message mesInfo = obtainMessage();
                    mesInfo.what = 1;
                    sendMessageDelayed(mesInfo, 2500);
                }
                break;
        }

        super.handleMessage(msg);
    }

}
