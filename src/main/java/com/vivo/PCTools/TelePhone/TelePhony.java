/*
 * Builds the incoming-call notice sent to the PC and wraps MyAudioManager for answering, hanging
 * up and restoring the volume. Static fields hold state shared across the phone package: the saved
 * voice-call volume and an in-call flag. The in-call flag decides whether answering is attempted
 * at all.
 */
package com.vivo.PCTools.TelePhone;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.server.ServiceHandler;
import com.vivo.PCTools.util.LogUtil;

public class TelePhony {
    public static String TAG="TelePhony";
    public static final byte CMD_INCOMING_CALL = 0x11;
    private static final byte RELY_OK = 0x00;

//构建来电通知协议包
    public static Protocal PhoneIncomingCall(Context mContext, Intent intent){
    	LogUtil.logD(TAG, "PhoneIncomingCall");
    	
    	Protocal packageToSend = new Protocal();
		packageToSend.setVersion(Protocal.PROTOCAL_VERSION);
		
    	// The number comes from the "incomingCall" extra and is null if the extra is absent.
    	String inComingCall=intent.getStringExtra("incomingCall");//电话号码
		String Name = null;
		try {
			// If the lookup fails, Name stays null and the notice carries the number alone.
			Name = LookNameByNumber(inComingCall,mContext);
		} catch (Exception ex) {
			LogUtil.logE(TAG, "PhoneIncomingCall Exception = " + ex.getMessage());
		}
    	String info_send = ConnectNumberName(inComingCall,Name);

		// The notice is unsolicited, so it takes a new message id instead of echoing one.
		int msgId = ServiceHandler.getMsgId();
		packageToSend.setMegId(msgId);
		packageToSend.setHeadLength((short) 0);
		packageToSend.setModule(Protocal.PHONE);
		packageToSend.setCmd(CMD_INCOMING_CALL);
    	
    	// For number "123" and name "Home", the append is "123(Home)". headLength becomes its byte
    	// count in the default charset, here 9. If info_send is null, the packet has no append and
    	// headLength stays 0.
    	if(info_send != null){
    		packageToSend.setAppend(info_send.getBytes(), info_send.getBytes().length);
    		packageToSend.setHeadLength((short) info_send.getBytes().length);
    		LogUtil.logD(TAG, "length = " + info_send.getBytes().length);
                
    	}
		packageToSend.setRelyCode(RELY_OK);
		packageToSend.setBodyLength(0);
		return packageToSend;
    }

   public static int currVolume = 0;

public static void AnswerRingingCall(Context context) {

	// Does nothing when a call is already marked active. The 3-second sleep blocks the calling
	// thread, giving the answer time to complete before the speaker is switched on.
	if(!GetCallingState()){
	MyAudioManager am = new MyAudioManager(
			context.getSystemService(Context.AUDIO_SERVICE), context);
	am.StartCall();
	try {
		Thread.sleep(3000);
	} catch (InterruptedException e) {
		e.printStackTrace();
		LogUtil.logE(TAG,"AnswerRingingCall "+e.getMessage());
	}
	am.OpenSpeaker();
   }
 }
/**
 * Written only through SetCallingState; it gates both answer paths.
 */
public static boolean is_on_calling = false;


public static void EndCall(Context context) {
	

		MyAudioManager am = new MyAudioManager(
				context.getSystemService(Context.AUDIO_SERVICE), context);

             am.EndCall();
   
	
}

/**
 *恢复音量设置
 * **/
public static void resumeVolumeState(Context context){
	Log.d(TAG,"IsPcTurnOn"+ TelePhoneHandler.IsPcTurnOn);
	// The speaker is closed only when the PC turned it on, so a speaker the user enabled is left
	// alone.
	if (TelePhoneHandler.IsPcTurnOn) {
		MyAudioManager am = new MyAudioManager(
				context.getSystemService(Context.AUDIO_SERVICE), context);
		am.CloseSpeaker();
	}
	
}

/***
 * *******通过电话号码查看联系人姓名**************
 * @param phoneNumber
 * @param mContext
 * @return 联系人姓名
 */
public static String LookNameByNumber(String phoneNumber, Context mContext) {
	String name = null;
	ContentResolver localContentResolver = mContext.getContentResolver();
	Cursor contactLookupCursor = localContentResolver.query(
			Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber)), new String[] { "display_name" },
			null, null, null);

	try {
		// When no contact matches, moveToNext returns false and getString throws. The generic
		// catch handles this and returns null, and finally closes the cursor on every path.
		contactLookupCursor.moveToNext();
		name = contactLookupCursor
				.getString(contactLookupCursor
						.getColumnIndexOrThrow("display_name"));
		Log.d(TAG, "contactMatch name: " + name);

	} catch (IllegalArgumentException ile) {
		LogUtil.logE(TAG, "IllegalArgumentException =" + ile.getMessage());
		return name;
	} catch (Exception ex) {
		LogUtil.logE(TAG, "LookNameByNumberException =" + ex.getMessage());
		return name;
	} finally {
		contactLookupCursor.close();
	}

	return name;
}

/**
 *拼接响应字符串
 * **/
public static String ConnectNumberName(String phoneNumber, String Name) {
	String connect_string;
	// Returns the number alone when the name is null; if both are null, it returns null.
	if (Name != null) {
		connect_string = phoneNumber + "(" + Name + ")";
	} else {
		connect_string = phoneNumber;
	}
	return connect_string;
}
public static void SetCallingState(boolean state) {
	is_on_calling = state;
}
public static boolean GetCallingState() {
	boolean calling_state;
	calling_state = is_on_calling;
	return calling_state;
}
}
