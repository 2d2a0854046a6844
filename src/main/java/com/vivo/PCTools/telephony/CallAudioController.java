/*
 * Runs call control and in-call audio: answering, hanging up and switching the speakerphone.
 * Answer and hang-up are passed to a TelephonyReflector built in the constructor around the
 * device's TelephonyManager. Speaker state lives in the static TelephonyHandler.speakerOn flag and
 * CallHelper.savedVolume, so OpenSpeaker and CloseSpeaker work as a pair across separate
 * controller instances. Below API 21, OpenSpeaker saves the voice-call volume before raising it to
 * maximum and CloseSpeaker restores it.
 */
package com.vivo.PCTools.telephony;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.vivo.PCTools.util.LogUtil;

import java.lang.reflect.Method;

public class CallAudioController {

    private String TAG = "MyAudioManager";

    /**
     * Cast from an Object in the constructor, so anything other than an AudioManager fails there
     * with ClassCastException.
     */
    public AudioManager audioManager;

    private Context context;

    /**
     * 获取电话通讯管理类
     */
    TelephonyManager telephonyManager;

    private TelephonyReflector telephonyReflector;

    /**
     * The first argument must be the AUDIO_SERVICE system service; the reflector resolves the
     * telephony binder once for each controller.
     */
    public CallAudioController(Object audioService, Context context) {
        audioManager = (AudioManager)audioService;
        this.context = context;
        telephonyManager = (TelephonyManager)context
                .getSystemService(Context.TELEPHONY_SERVICE);
        telephonyReflector = new TelephonyReflector(telephonyManager, context);
    }

    /**
     * 关闭扬声器
     */
    public void CloseSpeaker() {
        // Turns the speaker off, below API 21 restores the volume OpenSpeaker saved, and returns
        // the mode to normal; speakerOn is cleared even if these throw, since the assignment
        // follows the catch.
        try {
            if (audioManager != null) {
                audioManager.setSpeakerphoneOn(false); // 关闭扬声器
                if (Build.VERSION.SDK_INT < 21) {
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            CallHelper.savedVolume, 0);
                }
            }
            LogUtil.logD(TAG, "Speaker closed");
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logD(TAG, "CloseSpeaker" + e.getMessage());
        }
        TelephonyHandler.speakerOn = false;
    }

    public void EndCall() {
        try {
            Method method2 = android.telephony.TelephonyManager.class
                    .getDeclaredMethod("getITelephony");
            method2.setAccessible(true);
        } catch (SecurityException e) {
            LogUtil.logE(TAG, "SecurityException:" + e.getMessage());
        } catch (NoSuchMethodException e) {
            LogUtil.logE(TAG, "Methid not found:" + e.getMessage());
        }
        // Failures are logged and swallowed, so callers get no signal that the call is still up.
        try {
            telephonyReflector.endCall();
        } catch (Exception e) {
            LogUtil.logE(TAG, "Hang up failed:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 打开扬声器
     */
    public void OpenSpeaker() {
        // From API 21 only the speaker switch is flipped, with no mode or volume change, and the
        // flag is set only when the speaker was off.
        if (Build.VERSION.SDK_INT > 20) {
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true); // 打开扬声器
                TelephonyHandler.speakerOn = true;
            }
        } else {
            try {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                // Saved before the volume is raised so CloseSpeaker can put it back; not saved
                // again while the speaker is still on from an earlier OpenSpeaker.
                if (!TelephonyHandler.speakerOn) {
                    CallHelper.savedVolume = audioManager
                            .getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                }
                // Below API 21 the mode is in-call before the switch, and the volume goes to the
                // stream maximum with flags 0, so no volume UI is shown.
                if (!audioManager.isSpeakerphoneOn()) {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setSpeakerphoneOn(true); // 打开扬声器
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                    TelephonyHandler.speakerOn = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.logD(TAG, "OpenSpeaker Error" + e.getMessage());
            }
        }
        // Sent whenever the flag is set, including when the speaker was already on from an earlier
        // call, so listeners may see it more than once.
        if (TelephonyHandler.speakerOn) {
            Intent intent = new Intent("com.vivo.PCTools.telephone.speaker_on");
            context.sendBroadcast(intent);
        }
    }

    /**
     * 开始接听电话
     */
    public void StartCall() {
        try {
            Method method2 = android.telephony.TelephonyManager.class
                    .getDeclaredMethod("getITelephony");
            method2.setAccessible(true);
        } catch (SecurityException e) {
            LogUtil.logE(TAG, "SecurityException:" + e.getMessage());
        } catch (NoSuchMethodException e) {
            LogUtil.logE(TAG, "Method not found:" + e.getMessage());
        }
        // The ringer is silenced first, then the call is answered through TelecomManager from API
        // 22 and through the telephony stub before that.
        try {
            telephonyReflector.silenceRinger();

            if (Build.VERSION.SDK_INT >= 22) {
                // for 5.1
                telephonyReflector.answerRingingCallEx();
            } else {
                telephonyReflector.answerRingingCall();
            }
        } catch (Exception e) {
            Log.e(TAG, "anserRingingCall failed!", e);
            e.printStackTrace();
            // If answering throws and no call is recorded as active, a headset-hook press and
            // release go out as two ordered MEDIA_BUTTON broadcasts, received only by holders of
            // CALL_PRIVILEGED, as another way to pick up.
            if (CallHelper.GetCallingState() != true) {
                Intent localIntent6 = new Intent("android.intent.action.MEDIA_BUTTON");
                KeyEvent localKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_HEADSETHOOK);
                localIntent6.putExtra("android.intent.extra.KEY_EVENT", localKeyEvent);
                context.sendOrderedBroadcast(localIntent6, "android.permission.CALL_PRIVILEGED");
                Intent localIntent7 = new Intent("android.intent.action.MEDIA_BUTTON");
                KeyEvent localKeyEvent2 = new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_HEADSETHOOK);
                localIntent7.putExtra("android.intent.extra.KEY_EVENT", localKeyEvent2);
                context.sendOrderedBroadcast(localIntent7, "android.permission.CALL_PRIVILEGED");
            }
        }
    }
}
