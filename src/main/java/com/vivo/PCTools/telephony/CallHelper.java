/*
 * Static helpers behind the telephony commands: answering, ending a call, turning the speaker back
 * off, and packing incoming-call details for the PC. Each audio action builds a fresh
 * CallAudioController from the context, so state that must outlive one action lives in static
 * fields, savedVolume here and speakerOn in TelephonyHandler. PhoneIncomingCall looks up the
 * caller's contact name, joins it to the number as JSON and wraps that in a Packet for module 14,
 * command 17. callingState is written through SetCallingState and blocks AnswerRingingCall while
 * true.
 */
package com.vivo.PCTools.telephony;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.vivo.PCTools.Pcserver.ServiceHandler;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.LogUtil;

public class CallHelper {

    public static String TAG = "TelePhony";

    /**
     * Voice-call volume saved by OpenSpeaker below API 21 and restored by CloseSpeaker; shared
     * across controller instances.
     */
    public static int savedVolume = 0;

    /**
     * Does nothing while callingState is true; otherwise it answers, waits 3 seconds on the
     * calling thread, then turns the speaker on. An interrupt only cuts the wait short.
     */
    public static void AnswerRingingCall(Context context) {
        if (GetCallingState() != true) {
            CallAudioController controller = new CallAudioController(
                    context.getSystemService(Context.AUDIO_SERVICE), context);
            controller.StartCall();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                LogUtil.logE(TAG, "AnswerRingingCall " + e.getMessage());
            }
            controller.OpenSpeaker();
        }
    }

    /**
     * Builds {"callInfo": ..., "phoneState": ...}; with a name the number becomes e.g.
     * "123(Name)", without one it stays the bare number.
     */
    public static String ConnectNumberName(String num, String name, int state) {
        JsonObject jObject = new JsonObject();
        if (name != null) {
            num = num + "(" + name + ")";
        }
        jObject.addProperty("callInfo", num);
        jObject.addProperty("phoneState", state);
        Gson gson = new Gson();
        return gson.toJson(jObject);
    }

    public static void EndCall(Context context) {
        CallAudioController controller = new CallAudioController(
                context.getSystemService(Context.AUDIO_SERVICE), context);
        controller.EndCall();
    }

    public static boolean GetCallingState() {
        return callingState;
    }

    /**
     * Reads DISPLAY_NAME from the first PhoneLookup row for the number; any exception while
     * reading, such as no matching row, is logged and null returned. The cursor is closed in
     * finally on every path.
     */
    public static String LookNameByNumber(String num, Context context) {
        String contacts = null;
        Cursor contactLookupCursor = context
                .getContentResolver()
                .query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(num)), new String[] {
                    ContactsContract.PhoneLookup.DISPLAY_NAME
                }, null, null, null);
        try {
            contactLookupCursor.moveToNext();
            contacts = contactLookupCursor.getString(contactLookupCursor
                    .getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
            Log.d(TAG, "contactMatch name: " + contacts);
        } catch (java.lang.IllegalArgumentException e) {
            LogUtil.logE(TAG, "IllegalArgumentException =" + e.getMessage());
            return contacts;
        } catch (Exception e) {
            LogUtil.logE(TAG, "LookNameByNumberException =" + e.getMessage());
            return contacts;
        } finally {
            contactLookupCursor.close();
        }
        return contacts;
    }

    /**
     * Packet layout: version 1, a fresh message id, module 14, command 17, reply code 0, body
     * length 0; the JSON goes in the append section and its byte length in the head length.
     */
    public static Packet PhoneIncomingCall(Context context, Intent intent) {
        LogUtil.logD(TAG, "PhoneIncomingCall");
        String Call_state = null;
        Packet pc_packet = new Packet();
        pc_packet.setVersion((short)1);
        // get the incomingCall
        String incomingCall = intent.getStringExtra("incomingCall");
        String incomeName = null;
        try {
            incomeName = LookNameByNumber(incomingCall, context);
        } catch (Exception e) {
            LogUtil.logE(TAG, "PhoneIncomingCall Exception = " + e.getMessage());
        }
        // get the phoneSate
        int phoneSate = intent.getIntExtra("phoneSate", 0);
        Call_state = ConnectNumberName(incomingCall, incomeName, phoneSate);
        pc_packet.setMegId(ServiceHandler.getMsgId());
        pc_packet.setHeadLength((short)0);
        pc_packet.setModule((short)14);
        pc_packet.setCmd((byte)17);
        // ConnectNumberName always returns a string, so this branch always runs; the bytes use the
        // platform default charset.
        if (Call_state != null) {
            pc_packet.setAppend(Call_state.getBytes(), Call_state.getBytes().length);
            pc_packet.setHeadLength((short)Call_state.getBytes().length);
            LogUtil.logD(TAG, "length = " + Call_state.getBytes().length);
        }
        pc_packet.setRelyCode((byte)0);
        pc_packet.setBodyLength(0);
        return pc_packet;
    }

    public static void SetCallingState(boolean calling) {
        callingState = calling;
    }

    /**
     * A no-op unless speakerOn was set by OpenSpeaker, in which case the speaker is closed and the
     * saved volume restored where it applies.
     */
    public static void resumeVolumeState(Context context) {
        Log.d(TAG, "IsPcTurnOn" + TelephonyHandler.speakerOn);
        if (TelephonyHandler.speakerOn) {
            CallAudioController controller = new CallAudioController(
                    context.getSystemService(Context.AUDIO_SERVICE), context);
            controller.CloseSpeaker();
        }
    }

    /**
     * Read by AnswerRingingCall and by StartCall's fallback; written through SetCallingState.
     */
    public static boolean callingState = false;
}
