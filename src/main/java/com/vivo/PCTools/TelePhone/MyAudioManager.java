/*
 * Controls call audio and call handling for requests from the PC. It can switch the speakerphone
 * on the voice-call stream, and it answers or ends calls through the hidden ITelephony interface,
 * reached by reflection. OpenSpeaker saves the current volume in TelePhony.currVolume and sets
 * TelePhoneHandler.IsPcTurnOn; CloseSpeaker restores that volume and clears the flag, so the two
 * are meant to be used as a pair. When reflection fails, StartCall imitates a headset button press
 * instead.
 */
package com.vivo.PCTools.TelePhone;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;
import com.vivo.PCTools.util.LogUtil;

import java.lang.reflect.Method;

public class MyAudioManager {
  private String TAG = "MyAudioManager";
  /**
   * object must be an AudioManager, or the cast throws ClassCastException.
   */
  public MyAudioManager(Object object,Context mc){
	  this.audioManager = (AudioManager) object;
	  this.context = mc;                                       //初始化音频
	  this.teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }

/**
 * ***************************电话管理类*********************************************
 */
private Context context;
TelephonyManager teleManager;
	
    public AudioManager audioManager;           //音频服务
    
    /**
     * 开启扬声器
     */
    public void OpenSpeaker(){
    	try {
    		audioManager.setMode(AudioManager.MODE_IN_CALL);
    		 // The volume is saved before anything changes so CloseSpeaker can restore it. It is
    		 // not saved again while the speaker is still on from an earlier OpenSpeaker.
    		 if(!TelePhoneHandler.IsPcTurnOn){
    			 TelePhony.currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);                    //获取当前音量
    		 }
    		 if(!audioManager.isSpeakerphoneOn()){
      	           audioManager.setMode(AudioManager.MODE_IN_CALL);
      	           audioManager.setSpeakerphoneOn(true);
      	           // Raises the voice-call stream to its maximum. The flag is set only when this
      	           // method itself turned the speaker on.
      	           audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);  
      	           TelePhoneHandler.IsPcTurnOn = true;
    		 }
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logD(TAG, "OpenSpeaker Error"+e.getMessage());
		}           
    }
  
	//取消扬声器
    public void CloseSpeaker(){
    	try {
    		 if(audioManager!=null){
           	  audioManager.setSpeakerphoneOn(false);
        	  // If OpenSpeaker never ran, currVolume still holds its initial 0.
        	  audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, TelePhony.currVolume, 0);  //恢复当前音量
           	  LogUtil.logD(TAG, "扬声器已经关闭");
           } 
    		 audioManager.setMode(AudioManager.MODE_NORMAL);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logD(TAG,"CloseSpeaker"+e.getMessage());
		}
    	  // The flag is cleared even when restoring the audio state threw.
    	  TelePhoneHandler.IsPcTurnOn = false;
    }
    
    /**
     * 接听来电
     * **/
    public void StartCall(){
    	Class<TelephonyManager> c = TelephonyManager.class;
        Method getITelephonyMethod = null;
        try {
            // getITelephony is hidden, so setAccessible is needed before the call.
            getITelephonyMethod = c.getDeclaredMethod("getITelephony", (Class[])null);
            getITelephonyMethod.setAccessible(true);
        }catch (SecurityException e) {
			LogUtil.logE(TAG,"安全异常："+e.getMessage());
        } catch (NoSuchMethodException e) {
        	LogUtil.logE(TAG,"未找到方法："+e.getMessage());
        }	
 
        // If the lookup above failed, getITelephonyMethod is null. invoke then throws a
        // NullPointerException, which the catch below turns into the headset fallback.
        try {
        	
          //Get the current ITelephony
          ITelephony iTelephony = (ITelephony) getITelephonyMethod.invoke(teleManager, (Object[])null); 
  
          // The ringer is silenced before answering.
          iTelephony.silenceRinger();
          iTelephony.answerRingingCall();
        }
        catch(Exception e){
        	// 反射失败时模拟耳机按键接听
        	if(!TelePhony.GetCallingState()){
        	
        	// The fallback sends a headset-hook DOWN event and then an UP event as ordered
        	// broadcasts, limited to receivers that hold CALL_PRIVILEGED. It does this only when
        	// no call is marked as active.
        	Intent localIntent1 = new Intent(Intent.ACTION_MEDIA_BUTTON);
    		KeyEvent localKeyEvent1 = new KeyEvent(KeyEvent.ACTION_DOWN,
    				KeyEvent.KEYCODE_HEADSETHOOK);
    		localIntent1.putExtra(Intent.EXTRA_KEY_EVENT, localKeyEvent1);
    		this.context.sendOrderedBroadcast(localIntent1,
    				"android.permission.CALL_PRIVILEGED");
    		Intent localIntent2 = new Intent(Intent.ACTION_MEDIA_BUTTON);
    		KeyEvent localKeyEvent2 = new KeyEvent(KeyEvent.ACTION_UP,
    				KeyEvent.KEYCODE_HEADSETHOOK);
    		localIntent2.putExtra(Intent.EXTRA_KEY_EVENT, localKeyEvent2);
    		this.context.sendOrderedBroadcast(localIntent2,
    				"android.permission.CALL_PRIVILEGED");
    	}
        }        
    }
    
    /**
     * 挂断
     * **/
    public void EndCall(){
    	Class<TelephonyManager> c = TelephonyManager.class;
        Method getITelephonyMethod = null;
        try {
            getITelephonyMethod = c.getDeclaredMethod("getITelephony", (Class[])null);
            getITelephonyMethod.setAccessible(true);
        }catch (SecurityException e) {
			LogUtil.logE(TAG,"安全异常："+e.getMessage());
        } catch (NoSuchMethodException e) {
        	LogUtil.logE(TAG,"未找到方法："+e.getMessage());
        }	

        // Ending a call has no fallback; a failure is only logged.
        try {
        	
          //Get the current ITelephony
          ITelephony iTelephony = (ITelephony) getITelephonyMethod.invoke(teleManager, (Object[])null); 
  
          iTelephony.endCall();
  
        }catch(Exception e){
        	LogUtil.logE(TAG,"挂电话异常失败" +e.getMessage());
        	e.printStackTrace();
        }
    }
    /**
     * ******************************用AIDL接听来电*******************************
     */
    public void answerPhoneAidl() throws Exception{
    	// 后面的代码写的就是AIDL了。
    			Class c;
    			// Takes the same route as StartCall but passes every exception to the caller.
    			// getDeclaredMethod searches only the runtime class named here, not its
    			// superclasses.
    			c = Class.forName(teleManager.getClass().getName());
    			Method m = null;
    				m = c.getDeclaredMethod("getITelephony");
    			m.setAccessible(true);
    			ITelephony telephonyService = (ITelephony) m.invoke(teleManager);
    			telephonyService.silenceRinger();
    			telephonyService.answerRingingCall();// 接听来电
    	
    }

}
