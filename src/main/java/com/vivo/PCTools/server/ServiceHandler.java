/*
 * Runs on a given Looper and turns phone events, delivered as Message codes with an Intent in obj,
 * into Protocal packets pushed to the connected PC. handleMessage picks the work by msg.what and
 * builds a packet through the SIM, SMS, memory, app or telephony helpers. It then hands the packet
 * to PostToPC, which looks up the live channel by DeamonConnectTest.aliveChannelID. getMsgId
 * supplies negative message IDs from one static counter for the packets this handler creates
 * itself.
 */
package com.vivo.PCTools.server;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.TelePhone.TelePhony;
import com.vivo.PCTools.TestConnect.DeamonConnectTest;
import com.vivo.PCTools.appmanager.AppinfoSend;
import com.vivo.PCTools.myphone.MyPhoneHandler;
import com.vivo.PCTools.sms.SimInfoSend;
import com.vivo.PCTools.sms.SmsService;
import com.vivo.PCTools.util.LogUtil;

import org.jboss.netty.channel.Channel;

public class ServiceHandler extends Handler{

	private static final String TAG = "ServiceHandler";

	private final Context mContext;

	/**
	 * Shared by every instance and by static callers of getMsgId; updates happen under the class
	 * lock.
	 */
	private static int mMsgId;

	public static final String ACTION_START="XXXXXXX";
	public static final String ACTION_STOP="XX";
	public ServiceHandler(Looper looper,Context context){
		super(looper);
		mContext = context;
		// Resets the shared counter, so a new handler starts IDs again from Integer.MIN_VALUE + 1.
		mMsgId = Integer.MIN_VALUE;
	}
	@Override
	public void handleMessage(Message msg){
		int what = msg.what;
		// Only cases 4, 5, 7 and 8 read the Intent; the other cases ignore obj.
		Intent intent = (Intent) msg.obj;
		switch(what){	
		case 1:
			LogUtil.logD(TAG, "Service Handle SIM_STATE_CHANGED");
			SimInfoSend mSimInfoSend = new SimInfoSend(mContext);
			Protocal sim_info = mSimInfoSend.sendDualMode(mContext);
			PostToPC(sim_info);
            break;
		case 2:
			LogUtil.logD(TAG, "Service Handle NEWSMSARRIVEED");
			Protocal sms_info = SmsService.smsNewMessageNotify();
			PostToPC(sms_info);
			break;
		case 3:
			LogUtil.logD(TAG, "Service Handle MEDIA_MOUNTED");
			Protocal proto = new Protocal();
			int msgid = ServiceHandler.getMsgId();
			proto.setMegId(msgid);
			MyPhoneHandler.GetMemoeyInfo(proto, mContext);
			PostToPC(proto);
			break;
		case 4:
			LogUtil.logD(TAG, "Service Handle PACKAGE_ADDED");
			AppinfoSend mAppInfoSend = new AppinfoSend();
			Protocal ret = mAppInfoSend.ParaserAddApp(intent, mContext);
			PostToPC(ret);
			break;
		case 5:
			LogUtil.logD(TAG, "Service Handle PACKAGE_REMOVED");
			Uri data = intent.getData();
			data.getEncodedSchemeSpecificPart();
			break;
		case 7:
			LogUtil.logD(TAG, "Service Handle MESSAGE_SENT");
			SmsService.handleSmsSent(mContext, intent);
	        break;
		case 8:
			LogUtil.logD(TAG, "Incoming CALL");
			Protocal phone = TelePhony.PhoneIncomingCall(mContext, intent);
			PostToPC(phone);
			break;
		case 9:
			LogUtil.logD(TAG, "Phone CALL state idle");
			TelePhony.resumeVolumeState(mContext);
			break;
		case 10:
			LogUtil.logD(TAG, "contants backup finish");
			Protocal retproto = new Protocal();
			retproto.setMegId(ServiceHandler.getMsgId());
			// Cases 10 and 11 send a header-only notice with no append and no body, where module
			// and cmd identify which backup finished and the reply code is 0.
			retproto.setHeadLength((short)0);
			retproto.setModule((short)1);
			retproto.setCmd((byte)9);
			retproto.setRelyCode((byte)0);
			retproto.setBodyLength(0);
			PostToPC(retproto);
			break;
		case 11:
			LogUtil.logD(TAG, "sms backup finish");
			Protocal reply =  new Protocal();
			reply.setMegId(ServiceHandler.getMsgId());
			reply.setHeadLength((short)0);
			reply.setModule((short)2);
			reply.setCmd((byte)0x34);
			reply.setRelyCode((byte)0);
			reply.setBodyLength(0);
			PostToPC(reply);
			break;
		}
		// Unlisted what values, such as 6, reach only this call.
		super.handleMessage(msg);
	}

	/**
	 * Drops the packet with a log line when it is null or when no channel matches the alive ID;
	 * being static synchronized, posts from any thread are serialised on the class lock.
	 */
	public static synchronized void PostToPC(Protocal send){
		if(send == null){
			LogUtil.logE(TAG, "Post Null");
			return;
		}
		Channel ch = Server.getInstance().getAllChannels().find(DeamonConnectTest.aliveChannelID);
		
		if(ch == null){
			LogUtil.logE(TAG, "Get Channel Null");
		}else {
			BaseWorker.SendToPC(ch, send);
			LogUtil.logD(TAG,"Post success");
		}
	}
	
	/**
	 * Counts upward and skips zero, so every ID is negative: the first call after construction
	 * returns MIN_VALUE + 1, and after -1 the next call wraps back to MIN_VALUE.
	 */
	public static synchronized int getMsgId(){
		mMsgId++;
		if(mMsgId == 0){
			mMsgId = Integer.MIN_VALUE;//保证是负数
		}
		return mMsgId;
		
	}
}
