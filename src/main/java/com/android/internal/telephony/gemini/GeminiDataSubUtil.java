/*
 * Coordinates packet-data attach and detach for two SIM slots, 0 and 1, and forwards data queries
 * to a phone proxy picked from the slot in use or named by the caller. Public enable and disable
 * calls record a wanted state per slot in requested_gprs_state and, when gprs_op_state is NONE,
 * post a kick message. The handler compares wanted and actual per-slot states in sim_gprs_state
 * and starts one attach or detach step. Broadcast intents, modem responses and the 60 s attach and
 * 5 s detach monitor timeouts then move the per-slot states, slot ids and switch flags forward and
 * post the next kick.
 */
package com.android.internal.telephony.gemini;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.util.Log;

import com.android.internal.telephony.DataConnection;
import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneProxy;
import com.android.internal.telephony.gsm.GSMPhone;
import com.android.internal.telephony.gsm.GsmDataConnectionTracker;

import java.util.List;

/**
 * All switching state lives in per-slot arrays indexed by slot id, plus single fields for the slot
 * in use, the slot being attached and one shared gprs_op_state, so only one attach or detach step
 * is tracked at a time across both slots.
 */
public class GeminiDataSubUtil {
    
    /**
     * Marks "no slot" in the slot-id fields; the only slot ids accepted by isValidSimId are 0 and
     * 1, so any id other than SIM_NONE used as an array index must be one of those.
     */
    private static final int SIM_NONE      = -1;

    // Set as true while the radio of a sim is powered off
    private boolean[] mServicePowerOffFlag = {true, true};  
    
    /**
     * Slot whose packet data is attached or was last attached; set when an attach intent is
     * accepted, cleared to SIM_NONE when a detach started here completes or the radio goes off. A
     * network-started detach can leave it pointing at a slot now marked DETACHED, which the attach
     * handler later restores.
     */
    private int current_use_gprs_sim_id = SIM_NONE;
     
    /**
     * Slot an attach is pending for; set by the kick handler and
     * enableDataConnectivityWithOnePsActive, moved into current_use_gprs_sim_id when that slot's
     * attach intent arrives, and cleared by the attach timeout or a radio-off reset.
     */
    private int request_use_gprs_sim_id = SIM_NONE;

    /**
     * Remembered by resetGprsRelatedContext when it clears current_use_gprs_sim_id, so
     * updateActivePhoneProxy can still choose that slot's proxy while neither slot is in use.
     */
    private int previous_current_use_gprs_sim_id = SIM_NONE;;

    /**
     * Remembered when a radio-off reset drops a pending attach, as the second fallback in
     * updateActivePhoneProxy.
     */
    private int previous_request_use_gprs_sim_id = SIM_NONE;;

    /**
     * Response codes for the modem requests; codes 1 and 2 belong to slot 0 and 3 and 4 to slot 1.
     * The detached codes are the reply messages of the requests sent by
     * setPeerSimAbortAttachbyDetachOrAsGprsWhenNeededMode and setThisSimAbortGprsAttachByDetach.
     */
    static private final int EVENT_PHONE_1_GPRS_ATTACHED         = 1;
    static private final int EVENT_PHONE_1_GPRS_DETACHED         = 2;
    static private final int EVENT_PHONE_2_GPRS_ATTACHED         = 3;
    static private final int EVENT_PHONE_2_GPRS_DETACHED         = 4;

    /**
     * Delayed monitor events; their obj is the slot id as a decimal string, which the handler
     * parses back with Integer.parseInt.
     */
    static private final int EVENT_MONITOR_GPRS_ATTACH           = 5;
    static private final int EVENT_MONITOR_GPRS_DETACH           = 6;  

    static private final int EVENT_DELAYED_PHONE_1_GPRS_ATTACH   = 7;
    static private final int EVENT_DELAYED_PHONE_2_GPRS_ATTACH   = 8;

    /**
     * Posted to make the handler compare requested and actual states and start the next step;
     * senders set gprs_op_state to KICKING first, and most senders post only when the state
     * allowed it, so normally one kick is queued at a time.
     */
    static private final int EVENT_KICK_OFF_ONE_GPRS_OP          = 20;
    
    /**
     * An attach not confirmed by an attach intent within 60 s makes the handler drop the request,
     * mark the slot DETACHED and notify the APN user of the failure.
     */
    static private final int MONITOR_GPRS_ATTACH_TIMEOUT         = 1000 * 60; // 60s
    /**
     * A detach without a response within 5 s is finished by processGprsDetached as if the response
     * had arrived.
     */
    static private final int MONITOR_GPRS_DETACH_TIMEOUT         = 1000 * 5;  // 5s
 
    
    /**
     * True while an attach monitor message is queued for the slot; stopMonitorGprsAttachTimer
     * removes messages only when this is set.
     */
    private boolean[] enable_monitor_gprs_attach_timer = {false, false};
    /**
     * Same role as the attach flags, for the 5 s detach monitor.
     */
    private boolean[] enable_monitor_gprs_detach_timer = {false, false};
    /**
     * Set when the attach timeout gave up on a slot; the kick handler then sends a detach to that
     * slot even though both slots already read DETACHED, and an accepted attach intent or a new
     * detach clears it.
     */
    private boolean[] switch_detach_due_to_monitor_gprs_attach_timeout = {false, false};
    
    /**
     * Global progress of the single running operation: NONE lets enable and disable calls post a
     * kick, ATTACHING and DETACHING mark a step waiting for modem or network, KICKING means a kick
     * message is queued or the handler is deciding.
     */
    static enum  GprsOpState {
        NONE,
        DETACHING,
        ATTACHING,
        KICKING;  // Just set the indication for kick off an op to check action, not is invoked by GPRS behavior.

        /**
         * Returns each constant's own name; the fallback string would only appear for a constant
         * without a case.
         */
        public String toString() {
            String stateString = "INVAILED";
            switch (this) {
                case NONE:
                    stateString = "NONE";
                    break;
                case DETACHING:
                    stateString = "DETACHING";
                    break;
                case ATTACHING:
                    stateString = "ATTACHING";
                    break;
                case KICKING:
                    stateString = "KICKING";
                    break;        
            }
        return stateString;
        }       
    };

    /**
     * Per-slot packet-data state as tracked here, changed by this class's steps and by the attach
     * and detach intents; the kick handler acts only on the DETACHED and ATTACHED combinations.
     */
    static enum  GprsState {        
        DETACHED,
        ATTACHING,
        ATTACHED,
        WAIT_FOR_RETRY_ATTACH,
        DETACHING,
        FORCEDETACH;

        public String toString() {
            String stateString = "UNKNOWN";
            switch (this) {
                case DETACHED:
                    stateString = "DETACHED";
                    break;
                case ATTACHING:
                    stateString = "ATTACHING";
                    break;
                case ATTACHED:
                    stateString = "ATTACHED";
                    break;
                case WAIT_FOR_RETRY_ATTACH:
                    stateString = "WAIT_FOR_RETRY_ATTACH";
                    break;
                case DETACHING:
                    stateString = "DETACHING";
                    break;                
                case FORCEDETACH:
                    stateString = "FORCEDETACH";
                    break;               
            }
            return stateString;
        }
    };
    
    /**
     * Actual state per slot, set to DETACHED for both slots by the constructor before any intent
     * can arrive.
     */
    private GprsState[] sim_gprs_state = new GprsState[2];
    /**
     * Wanted state per slot, written under mRequestedGprsStateSync; null means no request since
     * start or the last radio-off reset, and the kick handler mostly treats null like DETACHED but
     * tells them apart in its power-on cases.
     */
    private GprsState[] requested_gprs_state = new GprsState[2];  
    /**
     * Set when MMS is enabled on a slot that is not the data setting slot while that slot is
     * already attached; the MMS-disconnected handler reads and clears it before switching data
     * back.
     */
    private boolean[] keep_gprs_attach_mode = {false, false};
    /**
     * Read and written only inside synchronized(mGprsOpStateSync) blocks in this class.
     */
    private GprsOpState gprs_op_state = GprsOpState.NONE;  // need use synchronized for set/get value

    /**
     * APN type waiting for the slot to attach, or "NONE"; enableApnAfterGprsAttached enables it
     * once the attach intent arrives and then resets it to "NONE".
     */
    private String[] mEnableApnTypeReq = new String[2];
    /**
     * Set when a detach is the first half of a switch; the code that sees the detach finish clears
     * it and starts the attach of request_use_gprs_sim_id.
     */
    private boolean mExecuteAttachAfterDetach = false;
    /**
     * Set together with mExecuteAttachAfterDetach when the slot not being attached is detached
     * first; in this mode processGprsDetached starts the attach without waiting for the slot to
     * read out of service.
     */
    private boolean mDetachResetMode = false;
    /**
     * Set when a detach request is sent to a slot this class already marked DETACHED or DETACHING;
     * processGprsDetached then resets that slot to DETACHED and clears current_use_gprs_sim_id if
     * it pointed there.
     */
    private boolean[] mForceDetachAgain = {false, false};

    private static boolean mStartEnableMMSApn = false;    
    private static final boolean GEMINI_PS_BEHAVIOR_MODEL_1 = false;
    private static final boolean GEMINI_DETACH_ONE_CMD_SOLUTION = true;
    /**
     * Checked in disableDataConnectivityGemini: with it true, a disable that arrives while the
     * same slot is attaching aborts that attach instead of waiting for it.
     */
    private static final boolean GEMINI_ALWAYS_EXECUTE_DETACH_BEFORE_ATTACH = true;
    
    /**
     * Guards requested_gprs_state; enable and disable calls hold it while writing and the kick
     * handler holds it for its whole comparison, so a request cannot change mid-decision.
     */
    private Object mRequestedGprsStateSync = new Object();
    /**
     * Guards gprs_op_state and is taken inside mRequestedGprsStateSync in several places, so code
     * holding it must not then take mRequestedGprsStateSync.
     */
    private Object mGprsOpStateSync = new Object();
    /**
     * enableApnTypeGemini holds it across its disable-peer and enable-slot pair; the kick handler
     * takes it once before deciding, so it waits until both requests are recorded.
     */
    private Object mDisableGprsStateSync = new Object();
    
    private GeminiPhone mGeminiPhone;
    /**
     * Proxy used by the slot-less delegating methods; each of them calls updateActivePhoneProxy
     * first, so its value is only meaningful right after that call.
     */
    private Phone mActivePhoneProxy;
    
    private Phone mPhoneProxy1;
    private Phone mPhoneProxy2;    

    private static final String LOG_TAG = "PHONE";
    private static final boolean DBG = true;
    private static final boolean DATA_DIALOG_ENABLE = false;

    /**
     * Delay in ms for the kick posted when a radio-off reset interrupts a detach that was meant to
     * be followed by an attach.
     */
    private static final int DELAY_EXECUTE_GPRS_ATTACH_TIME = 5000; 

    protected Context mContext;  
    /**
     * Registered in the constructor for four broadcast actions and kept in this field.
     */
    private BroadcastReceiver mGeminiStateReceiver;

    /**
     * Both phones are cast to PhoneProxy, so passing any other Phone type throws
     * ClassCastException; slot 0 maps to phone1 and slot 1 to phone2 everywhere in this class.
     */
    public GeminiDataSubUtil(GeminiPhone gemini_phone, Phone phone1, Phone phone2) {
        mGeminiPhone = gemini_phone;
        mActivePhoneProxy = ((PhoneProxy) phone1);
        mPhoneProxy1 = ((PhoneProxy) phone1);
        mPhoneProxy2 = ((PhoneProxy) phone2);
        // The Context comes from phone1 and is used for the receiver, the settings provider and
        // sticky broadcasts.
        mContext = mActivePhoneProxy.getContext();
         
        // Data state changes carry attach and detach reasons, service state changes drive the
        // power-off flags, and the MMS-disconnected action triggers switching data back to the
        // setting slot.
        final IntentFilter intentFilter = new IntentFilter("android.intent.action.ANY_DATA_STATE");
        intentFilter.addAction("android.intent.action.DATA_CONNECTION_FAILED");
        intentFilter.addAction("android.intent.action.SERVICE_STATE");        
        intentFilter.addAction("android.intent.action.MMS_PDP_DISCONNECTED");
        mGeminiStateReceiver = new GeminiDataStateReceiver();
        // From here on intents can arrive; the per-slot states are filled just after, so this
        // order assumes no delivery before the constructor returns.
        mContext.registerReceiver(mGeminiStateReceiver, intentFilter);
        
        // requested_gprs_state stays null for both slots, which the kick handler reads as "no
        // request yet".
        sim_gprs_state[0] = GprsState.DETACHED;
        sim_gprs_state[1] = GprsState.DETACHED;

        // "NONE" is the no-pending-APN marker compared by string throughout the class.
        mEnableApnTypeReq[0] = "NONE";
        mEnableApnTypeReq[1] = "NONE";
    }

    /**
     * Translates data and service broadcasts into per-slot state changes and, after each attach or
     * detach, queues the next kick so the handler can continue toward the requested states.
     */
    private class GeminiDataStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Holding the outer instance's monitor makes intent handling mutually exclusive with
            // enableApnTypeGemini and disableApnTypeGemini, which are synchronized on the same
            // object.
            synchronized (GeminiDataSubUtil.this) {
                if (intent.getAction().equals("android.intent.action.ANY_DATA_STATE")) {
                    String state = intent.getStringExtra("state");
                    String reason = intent.getStringExtra("reason");
                    String apnName = intent.getStringExtra("apn");
                    String apnType = intent.getStringExtra("apnType");
                    intent.getBooleanExtra("networkUnvailable", false);
                    // A missing simId extra reads as slot 0.
                    int sim_id = intent.getIntExtra("simId", 0);
                    int peer_sim_id;

                    logd("[ACTION_ANY_DATA_CONNECTION_STATE_CHANGED]:state=" + state + ",reason=" + reason + ",apnName=" + apnName + ",apnTypeList="
                            + apnType + ",from sim_id=" + sim_id);

                    // Returning here keeps every later array access within slots 0 and 1.
                    if (!isValidSimId(sim_id)) {
                        logw("[ACTION_ANY_DATA_CONNECTION_STATE_CHANGED]: invalid sim_id=" + sim_id);
                        return;
                    }

                    // Attach reported for sim_id: first confirm it against the slot's service
                    // state tracker, then pick the matching case to update slot ids and states,
                    // then queue a kick.
                    if (null != reason && reason.equals("dataAttached")) {
                        int dataConnectionState;

                        dumpSimsGprsState("Recv GPRS_ATTACHED:");

                        // The GSM service state tracker must report the data registration in
                        // service; any other value means the intent is stale and is ignored
                        // without touching state.
                        Phone phone = selectActivePhoneProxy(sim_id).getActivePhone();
                        dataConnectionState = ((GSMPhone)phone).getServiceStateTracker().getCurrentDataConnectionState();
                        logd("[ACTION_ANY_DATA_CONNECTION_STATE_CHANGED]:gprsState=" + dataConnectionState);

                        if (dataConnectionState != ServiceState.STATE_IN_SERVICE) {
                            logd("[ACTION_ANY_DATA_CONNECTION_STATE_CHANGED]: not expect gprs attach event");
                            return;
                        }
                        
                        // Cancels the 60 s attach monitor for this slot, so the timeout handler
                        // cannot undo the attach just confirmed.
                        stopMonitorGprsAttachTimer(sim_id);
                        // A successful attach ends the timeout episode, so the kick handler will
                        // not send its extra detach for this slot.
                        switch_detach_due_to_monitor_gprs_attach_timeout[sim_id] = false;                       

                        // Update states for no GPRS on both sim cards
                        if (current_use_gprs_sim_id == SIM_NONE &&
                            request_use_gprs_sim_id == SIM_NONE){                            
                            // Case with no slot in use and no slot requested: the network attached
                            // on its own, so this slot becomes the slot in use.
                            logd("From no GPRS on both sims to attached in sim_id=" + sim_id);                              
                            current_use_gprs_sim_id = sim_id;                            
                            sim_gprs_state[current_use_gprs_sim_id] = GprsState.ATTACHED;

                            // The argument is only a case tag for the log lines inside
                            // enableApnAfterGprsAttached.
                            enableApnAfterGprsAttached(1);
                        } else if(current_use_gprs_sim_id == SIM_NONE &&
                                  sim_gprs_state[sim_id] == GprsState.DETACHED){ // Direct requests to be served for this simId
                            // Case reached with no slot in use but a request pending elsewhere
                            // while this slot reads DETACHED, as after the 60 s timeout gave it
                            // up; the late attach is accepted and the pending request is dropped.
                            peer_sim_id = (sim_id== 0)? 1 : 0;         
                            current_use_gprs_sim_id = sim_id;
                            request_use_gprs_sim_id = SIM_NONE;                                      
                            sim_gprs_state[current_use_gprs_sim_id] = GprsState.ATTACHED;

                            logd("GPRS Attached reported by NW for the previous attach timeout simId=" + sim_id);

                            // Cancel the peer simId's monitor detach timeout event
                            if (sim_gprs_state[peer_sim_id] == GprsState.DETACHING){
                                // The other slot was being detached for the dropped switch; it is
                                // marked DETACHED at once and its 5 s monitor cancelled.
                                logd("cancel monitor detach timer for simId=" + peer_sim_id);
                                sim_gprs_state[peer_sim_id] = GprsState.DETACHED;
                                stopMonitorGprsDetachTimer(peer_sim_id);

                                synchronized(mGprsOpStateSync){
                                    // The switch's detach step is abandoned: clearing both switch
                                    // flags stops any later detach event from starting the dropped
                                    // attach, and a fresh kick recomputes the next step.
                                    if (gprs_op_state == GprsOpState.DETACHING){
                                        gprs_op_state = GprsOpState.KICKING;
                                        mExecuteAttachAfterDetach = false;  
                                        mDetachResetMode = false;
                                                                                
                                        logd("[C6]Kicking off an op and check states");                            
                                        Message msg = mGeminiDataRspHander.obtainMessage(EVENT_KICK_OFF_ONE_GPRS_OP); 
                                        mGeminiDataRspHander.sendMessage(msg);
                                    }
                                }
                            }

                            // Case tag 4 for the log lines of enableApnAfterGprsAttached.
                            enableApnAfterGprsAttached(4);
                        }  else if(current_use_gprs_sim_id == SIM_NONE &&
                                  (sim_gprs_state[request_use_gprs_sim_id] == GprsState.ATTACHING ||
                                   sim_gprs_state[request_use_gprs_sim_id] == GprsState.WAIT_FOR_RETRY_ATTACH) &&
                                  request_use_gprs_sim_id != SIM_NONE &&
                                  request_use_gprs_sim_id == sim_id){
                            // Case for the expected completion: the pending attach on this very
                            // slot succeeded, so the requested slot becomes the slot in use.
                            current_use_gprs_sim_id = request_use_gprs_sim_id;
                            request_use_gprs_sim_id = SIM_NONE;
                        
                            sim_gprs_state[current_use_gprs_sim_id] = GprsState.ATTACHED;
                            enableApnAfterGprsAttached(2);                                        
                        } else if (current_use_gprs_sim_id != SIM_NONE &&
                                   sim_gprs_state[current_use_gprs_sim_id] == GprsState.DETACHED &&
                                   current_use_gprs_sim_id == sim_id) {
                            // Case where this slot is still the slot in use but was marked
                            // DETACHED by a network-started detach.
                            peer_sim_id = (sim_id== 0)? 1 : 0;
                            // The re-attach is accepted only while no other slot is requested and
                            // the other slot is DETACHED; otherwise it is only logged.
                            if ((request_use_gprs_sim_id != SIM_NONE && request_use_gprs_sim_id != sim_id) ||
                                sim_gprs_state[peer_sim_id] != GprsState.DETACHED){
                                logd("Recv NW Attached but invalid case!");
                                // Java assertions are off unless enabled at runtime, so normally
                                // this case only logs and leaves the states unchanged.
                                assert false; // Not expected to receive Attach event for this sim card in this error state
                            } else {
                                // Recv Detached but still attached
                                logd("Recv NW Attached again for sim_id=" + sim_id);
                                // The slot id was kept during the network detach, so restoring
                                // ATTACHED is enough to make it the slot in use again.
                                sim_gprs_state[current_use_gprs_sim_id] = GprsState.ATTACHED;
                            }                            
                        } else if (current_use_gprs_sim_id == sim_id && !"NONE".equals(mEnableApnTypeReq[current_use_gprs_sim_id])){
                            logd("Attached but current request enable APN type is not NONE.");
                            // The slot is already in use and attached but an APN request arrived
                            // meanwhile, so the APN is enabled now.
                            enableApnAfterGprsAttached(5);
                        } else {
                            // No state is changed here, but the kick below still runs.
                            logw("Not matched any cases for Attached");
                        }
                        
                        //update the gprs state
                        synchronized(mGprsOpStateSync){
                            // After any attach case, a kick is queued only when no step is running
                            // or the finished step was an attach; if a detach or kick is already
                            // under way, that code posts its own kick later.
                            logd("ATTATCHED Intent:psOpState=" + gprs_op_state);
                            // Example: enableApnTypeGemini on slot 1 led to an attach; the attach
                            // intent finds gprs_op_state ATTACHING, switches it to KICKING and
                            // posts one kick, which with slot 1 ATTACHED and slot 0 DETACHED
                            // settles to NONE.
                            if (gprs_op_state == GprsOpState.ATTACHING ||
                                gprs_op_state == GprsOpState.NONE){
                                gprs_op_state = GprsOpState.KICKING;

                                logd("[C1]Kicking off an op and check states");                            
                                Message msg = mGeminiDataRspHander.obtainMessage(EVENT_KICK_OFF_ONE_GPRS_OP); 
                                mGeminiDataRspHander.sendMessage(msg);
                            }else{
                                logd("Recv ATTACHED Intent:Fail to kick");    
                            }
                        }
                    } else if (null != reason && reason.equals("dataDetached")) {
                        // Detach reported for sim_id: confirmed like the attach case, then either
                        // turned into the attach of a pending switch, a plain detach, or ignored,
                        // before the closing kick block.
                        int dataConnectionState;

                        dumpSimsGprsState("Recv GPRS_DETACHED:");
                        
                        Phone phone = selectActivePhoneProxy(sim_id).getActivePhone();
                        dataConnectionState = ((GSMPhone)phone).getServiceStateTracker().getCurrentDataConnectionState();
                        logd("[ACTION_ANY_DATA_CONNECTION_STATE_CHANGED]:gprsState=" + dataConnectionState);
                        // Only an out-of-service data registration counts as a real detach; any
                        // other value returns without changes.
                        if (dataConnectionState != ServiceState.STATE_OUT_OF_SERVICE) {
                            logd("[ACTION_ANY_DATA_CONNECTION_STATE_CHANGED]: not expect gprs attach event");
                            return;
                        }

                        // Cancels the 5 s detach monitor so it cannot run processGprsDetached a
                        // second time for this detach.
                        stopMonitorGprsDetachTimer(sim_id);

                        // The slot in use detached.
                        if (sim_id == current_use_gprs_sim_id) {
                            // Second half of a switch: mark the old slot DETACHED and start the
                            // attach of request_use_gprs_sim_id with its 60 s monitor.
                            if (mExecuteAttachAfterDetach){
                                // Detached due to Attach for next step
                                mExecuteAttachAfterDetach = false;                        
                                sim_gprs_state[current_use_gprs_sim_id] = GprsState.DETACHED;

                                // Without a valid requested slot the method returns here, which
                                // also skips the closing kick block.
                                if (request_use_gprs_sim_id != 0 && request_use_gprs_sim_id != 1) {
                                    loge("some error happened, request_use_gprs_sim_id = " + request_use_gprs_sim_id);
                                    return;
                                }

                                // Marked ATTACHING before the attach is started, so an attach
                                // intent arriving for it matches the expected completion case.
                                sim_gprs_state[request_use_gprs_sim_id] = GprsState.ATTACHING;
                                startMonitorGprsAttachTimer(request_use_gprs_sim_id, 3);                                   
                                
                                // Set peerSimId as when needed Mode
                                setPeerSimAbortAttachbyDetachOrAsGprsWhenNeededMode(request_use_gprs_sim_id, false, 3);
                                // Neither slot is in use until the requested slot's attach intent
                                // arrives.
                                current_use_gprs_sim_id = SIM_NONE;

                                logd("Recv Detached for sim_id=" + sim_id + ",then perform Attach for sim_id=" + request_use_gprs_sim_id);

                                // The detach step hands over to the attach step; because
                                // gprs_op_state becomes ATTACHING here, the closing block below
                                // does not post a kick and the next kick comes from the attach
                                // intent.
                                synchronized(mGprsOpStateSync){
                                    logd("[C1]DETATCHED Intent:psOpState=" + gprs_op_state);
                                    if (gprs_op_state == GprsOpState.DETACHING){
                                        gprs_op_state = GprsOpState.ATTACHING;
                                    } else {
                                        assert false;
                                    }
                                }

                                //start auto data connection mode
                                mGeminiPhone.setGprsConnType(1, request_use_gprs_sim_id);
                            }else{
                                // A detach this class did not start leaves current_use_gprs_sim_id
                                // pointing at the slot, so a later attach intent for it takes the
                                // re-attach case.
                                if (sim_gprs_state[sim_id] != GprsState.DETACHING) {
                                    sim_gprs_state[current_use_gprs_sim_id] = GprsState.DETACHED;
                                    logd("Recv NW Detached but not triggered by DATA FW");
                                }
                                else {
                                    // A detach this class started: the request is sent once more
                                    // to this slot, then the slot is marked DETACHED and nothing
                                    // is in use.
                                    setThisSimAbortGprsAttachByDetach(current_use_gprs_sim_id, false, 3);
                                    sim_gprs_state[current_use_gprs_sim_id] = GprsState.DETACHED;
                                    current_use_gprs_sim_id = SIM_NONE;                                                         
                                    logd("Recv NW Detached and triggered by DATA FW itself");
                                }
                            }
                        } else if (sim_id == request_use_gprs_sim_id) {
                            // Detach reported for the slot being attached.
                            if (sim_gprs_state[request_use_gprs_sim_id] == GprsState.ATTACHING){
                                sim_gprs_state[request_use_gprs_sim_id] = GprsState.DETACHED;
                                logd("Recv NW Detached automatically for requested simId=" + request_use_gprs_sim_id );                                
                            } else if (sim_gprs_state[request_use_gprs_sim_id] == GprsState.DETACHING){
                                // The pending attach was cancelled by a disable: the slot is
                                // marked DETACHED and the request is dropped, so enable calls will
                                // read the data setting again.
                                setThisSimAbortGprsAttachByDetach(request_use_gprs_sim_id, false, 4);
                                logd("Recv NW Detached caused by app for requested simId=" + request_use_gprs_sim_id);                                
                                sim_gprs_state[request_use_gprs_sim_id] = GprsState.DETACHED;
                                request_use_gprs_sim_id = SIM_NONE;                                
                            }                            
                        } else if (sim_gprs_state[sim_id] == GprsState.DETACHING && mDetachResetMode){ // Recv pre- Attach Detached
                            // Both switch flags are cleared so processGprsDetached, run by the
                            // modem response, does not start the same attach again; the detached
                            // slot's state is left as it is here.
                            if (mExecuteAttachAfterDetach){
                                // Prepared Detached due to previous case -- switch sims to attach
                                mExecuteAttachAfterDetach = false;
                                mDetachResetMode = false;

                                // The request goes to the slot opposite request_use_gprs_sim_id,
                                // which is the slot that just detached, and its response is
                                // handled as that slot's detach response.
                                setPeerSimAbortAttachbyDetachOrAsGprsWhenNeededMode(request_use_gprs_sim_id, false, 4);
                                sim_gprs_state[request_use_gprs_sim_id] = GprsState.ATTACHING;
                                startMonitorGprsAttachTimer(request_use_gprs_sim_id, 4);
                                
                                //start auto data connection mode 
                                mGeminiPhone.setGprsConnType(1, request_use_gprs_sim_id);
                                
                                // As in the first switch case, gprs_op_state becomes ATTACHING so
                                // the closing block does not post a kick before the attach
                                // completes.
                                synchronized(mGprsOpStateSync){
                                    logd("[C2]DETATCHED Intent:psOpState=" + gprs_op_state);
                                    if (gprs_op_state == GprsOpState.DETACHING){
                                        gprs_op_state = GprsOpState.ATTACHING;
                                    } else {
                                        assert false;
                                    }
                                }
                            }
                        } else {
                            logd("Recv NW Detached but not for this sim_id=" + sim_id);                                
                        }

                        //update the gprs state
                        synchronized(mGprsOpStateSync){
                            logd("[C3]DETATCHED Intent:psOpState=" + gprs_op_state);
                            if (gprs_op_state == GprsOpState.DETACHING){
                                gprs_op_state = GprsOpState.KICKING;                           
                                logd("[C2]Kicking off an op and check states");                            
                                Message msg = mGeminiDataRspHander.obtainMessage(EVENT_KICK_OFF_ONE_GPRS_OP); 
                                mGeminiDataRspHander.sendMessage(msg);
                            } else {
                                assert false;
                            }
                        }                        
                   } else if (null != reason && reason.equals("radioTurnedOff")) {
                       // Radio off is only logged here; state is reset when the SERVICE_STATE
                       // intent reports power off.
                       dumpSimsGprsState("RADIO_TURNED_OFF:");
                    }
                } else if (intent.getAction().equals("android.intent.action.SERVICE_STATE")) {
                    // The service state is rebuilt from the intent extras; a null result or an
                    // invalid slot skips the intent.
                    ServiceState ss = ServiceState.newFromBundle(intent.getExtras());
                    int sim_id = intent.getIntExtra("simId", 0);

                    if (ss != null && isValidSimId(sim_id)) {
                        int state = ss.getState();
                        switch (state) {
                            case ServiceState.STATE_EMERGENCY_ONLY:
                            case ServiceState.STATE_IN_SERVICE:
                                // Only full service clears the power-off flag; emergency-only
                                // service is logged and leaves the flag as it was.
                                if(state == ServiceState.STATE_IN_SERVICE){
                                    mServicePowerOffFlag[sim_id] = false;
                                    logd("Recv STATE_IN_SERVICE Intent from simId=" + sim_id);
                                } else {
                                   logd("Recv STATE_EMERGENCY_ONLY Intent from simId=" + sim_id);
                                }
                                break;
                            // The flag is set before the reset, because resetGprsRelatedContext
                            // checks whether both slots are now off.
                            case ServiceState.STATE_POWER_OFF:
                                mServicePowerOffFlag[sim_id] = true;
                                logd("Recv STATE_POWER_OFF Intent from simId=" + sim_id);  

                                // Drops this slot's pending attach, detach or APN request, since
                                // the radio can no longer finish it.
                                resetGprsRelatedContext(sim_id);
                                break;
                            case ServiceState.STATE_OUT_OF_SERVICE:
                                logd("Recv STATE_OUT_OF_SERVICE Intent from simId=" + sim_id);
                                // Reaching out of service after power off means the radio is back
                                // on, so enable and disable calls for the slot are accepted again.
                                if (mServicePowerOffFlag[sim_id]){
                                    mServicePowerOffFlag[sim_id] = false; // Off->On Switch
                                }
                                break;               
                            default:
                                logd("Recv SERVICE_STATE_CHANGED invalid state");
                                break;
                        }
                    }
                } else if (intent.getAction().equals("android.intent.action.MMS_PDP_DISCONNECTED")) {
                    // Switch data back to the sim of the data connection setting after MMS used the other sim
                    int sim_id = intent.getIntExtra("simId", 0);
                    if (!isValidSimId(sim_id)) {
                        logw("Recv ACTION_MMS_PDP_DISCONNECTED with invalid sim_id=" + sim_id);
                        return;
                    }
                    // With slots 0 and 1 only, the peer of the MMS slot is the one data should
                    // return to.
                    int peerSimId = (0 == sim_id)? 1 : 0;
                    // Example: stored setting 1 gives slot 0; if MMS just used slot 1, data goes
                    // back to slot 0.
                    int currentDataConnectionSimId = getDataConnectionFromSetting();

                    logd("Recv ACTION_MMS_PDP_DISCONNECTED sim_id is : " + sim_id + " and peerSimId is : " + peerSimId
                            + " and currentDataConnectionSimId is : " + currentDataConnectionSimId);
                    // Nothing to switch when the setting selects no slot or already selects the
                    // MMS slot.
                    if (currentDataConnectionSimId < 0|| currentDataConnectionSimId == sim_id) {
                        logd("Recv ACTION_MMS_PDP_DISCONNECTED do not do smart switch");
                    } else { 
                        if(0 == sim_id || 1 == sim_id){
                            // When MMS had kept this slot attached, the flag is cleared; the
                            // switch is skipped only when the slot's data registration is not in
                            // service.
                            logd("Check gprs mode ==>"+keep_gprs_attach_mode[sim_id]+":"+requested_gprs_state[sim_id]);
                            Phone phone = selectActivePhoneProxy(sim_id).getActivePhone();
                            int dataConnectionState = ((GSMPhone)phone).getServiceStateTracker().getCurrentDataConnectionState();
                            if (true == keep_gprs_attach_mode[sim_id]) {
                                keep_gprs_attach_mode[sim_id] = false;    
                                if (dataConnectionState != ServiceState.STATE_IN_SERVICE) {
                                    logd("Skip smart switch to the data connection setting due to pending GPRS connection");
                                    return;
                                } else {
                                    logd("Current sim is already detached, not to skip smart switch");
                                }
                            }
                        }                        
                        //executing the smart switch
                        int ret_cause = disableDataConnectivityGemini(sim_id);
                         
                        logd("Recv ACTION_MMS_PDP_DISCONNECTED " + "disableDataConnectivityGemini() for simid : " + sim_id+" and return value is: "+ret_cause);
                        // The MMS slot is disabled first; the peer is enabled only when the
                        // setting names slot 0 or 1, so a setting value of 2 or more would leave
                        // data disabled on both slots.
                        if (currentDataConnectionSimId == 0 || currentDataConnectionSimId == 1){
                            ret_cause = enableDataConnectivityGemini(peerSimId);
                            logd("Recv ACTION_MMS_PDP_DISCONNECTED " + "enableDataConnectivityGemini() for simid : " + peerSimId +" and return value is "+ret_cause);
                        }
                     }
                } 
            }
        }
    }

    /**
     * Drops every pending step that involves simId after its radio went off, and when both radios
     * are off, clears the global operation and both slot ids; the cases below key on the slot's
     * current state.
     */
    private void resetGprsRelatedContext(int simId) {
    	logd("resetGprsRelatedContext():simId=" + simId + ",current_use_gprs_sim_id="
                    + current_use_gprs_sim_id + ",request_use_gprs_sim_id="
                    + request_use_gprs_sim_id);
    	logd("resetGprsRelatedContext():simId=" + simId + ",sim_gprs_state_1="
                    + sim_gprs_state[0] + ",sim_gprs_state_2=" + sim_gprs_state[1]);
    	logd("resetGprsRelatedContext():simId=" + simId + ",requested_state_1="
                    + requested_gprs_state[0] + ",requested_state_2=" + requested_gprs_state[1]);
    	logd("resetGprsRelatedContext():simId=" + simId + ",mExecuteAttachAfterDetach="
                    + mExecuteAttachAfterDetach + ",mDetachResetMode=" + mDetachResetMode);
    	logd("resetGprsRelatedContext():simId=" + simId + ",mEnableApnTypeReq_1="
                    + mEnableApnTypeReq[0] + ",mEnableApnTypeReq_2="
                    + mEnableApnTypeReq[1]);
        // Logged under the lock because gprs_op_state is only read inside mGprsOpStateSync.
        synchronized (mGprsOpStateSync) {
            logd("resetGprsRelatedContext():simId=" + simId + ",gprs_op_state="
                        + gprs_op_state);                    
        }
        
    	// An attach in progress cannot finish: the slot becomes DETACHED, the running attach step
    	// ends, its monitor is cancelled and the pending request moves into
    	// previous_request_use_gprs_sim_id.
    	if (sim_gprs_state[simId] == GprsState.ATTACHING) {
            logd("resetGprsRelatedContext:ATTACHING->DETACHED");            
            sim_gprs_state[simId] = GprsState.DETACHED;
            synchronized(mGprsOpStateSync){
                assert (gprs_op_state == GprsOpState.ATTACHING);
                gprs_op_state = GprsOpState.NONE;
            }
            // Cancelling the 60 s monitor keeps its timeout from acting on the request that is
            // being cleared next.
            stopMonitorGprsAttachTimer(simId);         
            previous_request_use_gprs_sim_id = request_use_gprs_sim_id;
            request_use_gprs_sim_id = SIM_NONE;      
        } else if (sim_gprs_state[simId] == GprsState.ATTACHED) {
            // The attached slot loses data; remembering it keeps updateActivePhoneProxy pointing
            // at this slot's proxy.
            logd("resetGprsRelatedContext:ATTACHED->DETACHED");
            sim_gprs_state[simId] = GprsState.DETACHED;

            previous_current_use_gprs_sim_id = simId;
            current_use_gprs_sim_id = SIM_NONE;
        } else if (sim_gprs_state[simId] == GprsState.DETACHING) {
            // A detach in progress is cut short by the radio turning off.
            logd("resetGprsRelatedContext:DETACHING->DETACHED"); 

            sim_gprs_state[simId] = GprsState.DETACHED;

            // The ongoing detach procedure is stopped by radio off, so drop its pending response
            int event_failure = (simId == 0) ? EVENT_PHONE_1_GPRS_DETACHED:EVENT_PHONE_2_GPRS_DETACHED;
            // Only this slot's detach response code is removed, so a late response cannot run
            // processGprsDetached on the reset state.
            mGeminiDataRspHander.removeMessages(event_failure);

            synchronized(mGprsOpStateSync){
                assert (gprs_op_state == GprsOpState.DETACHING );
                gprs_op_state = GprsOpState.NONE;
            }

            // Stops the 5 s monitor so it cannot complete the dropped detach later.
            stopMonitorGprsDetachTimer(simId);

            if (current_use_gprs_sim_id == simId) {
                previous_current_use_gprs_sim_id = current_use_gprs_sim_id;
                current_use_gprs_sim_id = SIM_NONE;
            }
            
            // When the dropped detach was the first half of a switch, the attach is retried
            // through a kick posted 5 s later instead of now.
            if (true == mExecuteAttachAfterDetach) {
                synchronized(mGprsOpStateSync){
                    gprs_op_state = GprsOpState.KICKING;
                }
                int delay_action_timer = DELAY_EXECUTE_GPRS_ATTACH_TIME;
                logd("resetGprsRelatedContext():simId=" + simId + ",kick off a delayed op to see if this is flight mode case");  
                Message msg = mGeminiDataRspHander.obtainMessage(EVENT_KICK_OFF_ONE_GPRS_OP); 
                // The delay gives the other slot time to report power off as well; if it does, the
                // both-off block below removes this kick again.
                mGeminiDataRspHander.sendMessageDelayed(msg, delay_action_timer);
            } else {
                logd("resetGprsRelatedContext():simId=" + simId + ",Not request to execute attach after detach caused by radio off");
                // No switch was pending, so the force-detach marker of this slot and the reset
                // mode are cleared.
                mForceDetachAgain[simId] = false;
                mDetachResetMode = false;
            }
            
        } else if(sim_gprs_state[simId] == GprsState.DETACHED){
        	// A slot already DETACHED is still unlinked if it was the slot in use, so the slot id
        	// and the slot state stay consistent.
        	if ( current_use_gprs_sim_id == simId) {
        		previous_current_use_gprs_sim_id = current_use_gprs_sim_id;
                current_use_gprs_sim_id = SIM_NONE; // Keep "current_use_gprs_sim_id" in sync with "sim_gprs_state[current_use_gprs_sim_id]"
        	}        	
        }
        
        // The slot's request is forgotten, so the kick handler treats it like a slot that never
        // asked for data.
        synchronized(mRequestedGprsStateSync){
           requested_gprs_state[simId] = null;
           logd("resetGprsRelatedContext():simId=" + simId + ",reset requested_gprs_state as null for simId=" + simId );  
        }
        
        logd("resetGprsRelatedContext():reset mEnableApnTypeReq as NONE for simId=" + simId);
        // A pending APN type other than "default" is reported as failed to its user before being
        // dropped.
        if (!"NONE".equals(mEnableApnTypeReq[simId]) && !"default".equals(mEnableApnTypeReq[simId])) {
            logd("resetGprsRelatedContext():notify pdp fail " + mEnableApnTypeReq[simId]);
            selectActivePhoneProxy(simId).notifyDataConnection("noSuchPdp", mEnableApnTypeReq[simId]);
        }
        mEnableApnTypeReq[simId] = "NONE";

        // Clears the timeout marker, so the kick handler will not send its extra detach to a slot
        // whose radio is off.
        switch_detach_due_to_monitor_gprs_attach_timeout[simId] = false;

        if (simId == 0 ||
            simId == 1) {
            keep_gprs_attach_mode[simId] = false;
        }

        // Both radios off: a delayed attach kick posted above is cancelled together with the
        // switch flags, and then the whole operation state and both slot ids are cleared.
        if (mServicePowerOffFlag[0] == true &&
            mServicePowerOffFlag[1] == true) {
            synchronized(mGprsOpStateSync){
                if (gprs_op_state == GprsOpState.KICKING && 
                    mExecuteAttachAfterDetach){
                   logd("resetGprsRelatedContext():remove a delayed kick of for attach due to radio off on both sim");
                   
                   // Removes every queued kick, not only the delayed one, since no step can run
                   // with both radios off.
                   mGeminiDataRspHander.removeMessages(EVENT_KICK_OFF_ONE_GPRS_OP);
                   mExecuteAttachAfterDetach = false;
                   mForceDetachAgain[simId] = false;
                   mDetachResetMode = false;
                }

                // NONE lets the next enable or disable call post a new kick once a radio is back.
                gprs_op_state = GprsOpState.NONE;
                logd("resetGprsRelatedContext():reset gprs_op_state = GprsOpState.NONE");
            }
            
            current_use_gprs_sim_id = SIM_NONE;
            request_use_gprs_sim_id = SIM_NONE;
        }
    }

    /**
     * Needs current_use_gprs_sim_id to be 0 or 1, because every proxy and array access below uses
     * it; returns the proxy's enableApnType code, or 0 when no APN was pending, and in both cases
     * leaves the slot's APN request as "NONE".
     */
    private int enableApnAfterGprsAttached(int index) {
        int returned_cause;

        Phone phone = selectActivePhoneProxy(current_use_gprs_sim_id).getActivePhone();
        // The "default" recovery applies only when the slot's active phone is a GSMPhone.
        if (phone instanceof GSMPhone) {
            boolean ret_bAPNEnabled = ((GsmDataConnectionTracker) ((GSMPhone)phone).mDataConnectionTracker).isApnTypeEnabled("default");
            // If the slot is the data setting slot, its default APN is not enabled and nothing
            // else is pending, "default" is requested so data comes back after the attach.
            if (ret_bAPNEnabled != true &&
                current_use_gprs_sim_id == getDataConnectionFromSetting() &&
                mEnableApnTypeReq[(int)current_use_gprs_sim_id].equals("NONE")){
                mEnableApnTypeReq[(int)current_use_gprs_sim_id] = "default";
                logd("[C" + index + "]Attached: have to recover default data connection");
            }
            logd("[C" + index + "]Attached: getDataConnectionFromSetting()=" + getDataConnectionFromSetting());
        }                                
        // Example: MMS was requested on slot 1 while it attached; here the proxy enables "mms" and
        // the code returned decides the notification below.
        if (!mEnableApnTypeReq[(int)current_use_gprs_sim_id].equals("NONE")){                             
            // Code 0 is reported to listeners as connected, 1 is left for the proxy to report
            // later, 99 is only logged, and any other code is reported as "noSuchPdp".
            returned_cause = selectActivePhoneProxy(current_use_gprs_sim_id).enableApnType(mEnableApnTypeReq[(int)current_use_gprs_sim_id]);
            logd("[C" + index + "]Attached:then enableApnType() with rc="+returned_cause);
            // Notify actual result when attached for any explict event on data connection.
            if (returned_cause == 0) {
                logd("[C" + index + "]Attached:notify DATA is CONNECTED");
                selectActivePhoneProxy(current_use_gprs_sim_id).notifyDataConnection("dataEnabled", mEnableApnTypeReq[(int)current_use_gprs_sim_id]);
            } else if (returned_cause == 1) {
                logd("[C" + index + "]Attached: wait for enableApnType() execution result");
            } else if (returned_cause == 99) {
                logw("[C" + index + "]Attached but records are not loaded!");
            } else {                    
                logd("[C" + index + "]Attached:notify DATA is DISCONNECTED");
                selectActivePhoneProxy(current_use_gprs_sim_id).notifyDataConnection("noSuchPdp", mEnableApnTypeReq[(int)current_use_gprs_sim_id]);
            }                                   

        } else {
            // No any requests from upper layer and just recover gprs attached mode!
            returned_cause = 0;
            logd("[C" + index + "]Attached for sim_id="+ current_use_gprs_sim_id + " successfully");
        }  

        logd("enableApnAfterGprsAttached():reset mEnableApnTypeReq as NONE of current_use_gprs_sim_id=" + current_use_gprs_sim_id ); 
        // The pending type is cleared in every path, so each request is sent to the proxy at most
        // once.
        mEnableApnTypeReq[(int)current_use_gprs_sim_id] = "NONE";                                                                
        return returned_cause;
    }

    /**
     * Finishes a detach on requested_detach_simId after its modem response, its failure with the
     * radio off, or its 5 s timeout, and starts the pending attach of the other slot when a switch
     * asked for it; index only tags the log.
     */
    private void processGprsDetached(int requested_detach_simId, int index){

        // With two slots the peer of the detached slot is normally the slot waiting to attach.
        int peer_simId = ((requested_detach_simId == 0)? 1:0);
        logd("processGprsDetached():req_detach_simId=" + requested_detach_simId + ",inx=" + index);                

        // Only a detach that armed the 5 s monitor ends the running step here; detaches started
        // without the monitor keep gprs_op_state for the intent handler.
        if (enable_monitor_gprs_detach_timer[(int)requested_detach_simId] == true) {                                 
            stopMonitorGprsDetachTimer(requested_detach_simId);
            synchronized(mGprsOpStateSync){
                assert (gprs_op_state == GprsOpState.DETACHING);    
                logd("processGprsDetached():Reset psOpState as NONE");
                gprs_op_state = GprsOpState.NONE;                        
            }
        }

        // A forced detach is complete once its response or timeout arrives, so the slot is marked
        // DETACHED here instead of waiting for an intent.
        if (mForceDetachAgain[(int)requested_detach_simId] == true){
            if (requested_detach_simId == current_use_gprs_sim_id) {
                logd("DETACHED sim, set current as none");
                current_use_gprs_sim_id = SIM_NONE;
            }
            
            mForceDetachAgain[(int)requested_detach_simId] = false;
            // Reset as detached state!
            logd("processGprsDetached():Reset as DETACHED state for simId=" + requested_detach_simId);
            sim_gprs_state[(int)requested_detach_simId] = GprsState.DETACHED;                    
        }

        // Cast to GSMPhone with no type check, so the slot's active phone must be a GSMPhone.
        int gprsState = ((GSMPhone)(selectActivePhoneProxy(requested_detach_simId).getActivePhone())).getServiceStateTracker().getCurrentDataConnectionState();
        logd("processGprsDetached(): gprsState=" + gprsState);

        // The attach starts here in reset mode, or in a switch once the slot reads out of service;
        // otherwise the data-detached intent handler starts it.
        if (mDetachResetMode ||
            (mExecuteAttachAfterDetach &&
             gprsState == ServiceState.STATE_OUT_OF_SERVICE)) {
            
           // Both flags are cleared before the checks below, so a refused attach still ends the
           // switch.
           mExecuteAttachAfterDetach = false;
           mDetachResetMode = false;

           logd("processGprsDetached():ATTACHING for simId=" + request_use_gprs_sim_id + ",peer_simId_poweroff_flag="+mServicePowerOffFlag[peer_simId]);
           // The attach needs a powered-on radio on the peer slot and a valid requested slot; with
           // either missing no attach is started.
           if (mServicePowerOffFlag[peer_simId] == false && 
               request_use_gprs_sim_id != SIM_NONE) {
               synchronized(mGprsOpStateSync){
                   logd("processGprsDetached():mDetachResetMode is true,psOpState="+gprs_op_state);
                   gprs_op_state = GprsOpState.ATTACHING;
               }

               // Same step as in the intent handler: ATTACHING state, a 60 s monitor and then the
               // attach through GeminiPhone.
               sim_gprs_state[(int)request_use_gprs_sim_id] = GprsState.ATTACHING;
               startMonitorGprsAttachTimer(request_use_gprs_sim_id, 5);    

               mGeminiPhone.setGprsConnType(1, request_use_gprs_sim_id);
            }
       }
    }
 
    /**
     * Picks the proxy for the slot-less methods by priority: slot in use, slot being attached,
     * previous slot in use, previous requested slot, then radio state, SIM presence and slot
     * states.
     */
    private void updateActivePhoneProxy(){
        // Example: nothing is in use or requested, no previous ids, both radios on, both slots
        // DETACHED and no SIM in slot 0; the checks below fall through to the SIM test and choose
        // phone2.
        if (current_use_gprs_sim_id != SIM_NONE) {            
            if (current_use_gprs_sim_id == 0) {
                logd("UAPP_C1");
               mActivePhoneProxy = mPhoneProxy1;
            } else if (current_use_gprs_sim_id == 1) {
               logd("UAPP_C2");
               mActivePhoneProxy = mPhoneProxy2;
            } else {
               logw("UAPP_C3:Invaild simId=" + current_use_gprs_sim_id);    
               mActivePhoneProxy = mPhoneProxy1;
            }
        } else if (request_use_gprs_sim_id != SIM_NONE) {
            // Before an attach completes, queries go to the slot being attached.
            if (request_use_gprs_sim_id == 0) {
                logd("UAPP_C4");
                mActivePhoneProxy = mPhoneProxy1;
            } else if (request_use_gprs_sim_id == 1) {
               logd("UAPP_C5");
               mActivePhoneProxy = mPhoneProxy2;
            } else {
                logw("UAPP_C6:Invaild simId=" + request_use_gprs_sim_id);    
                mActivePhoneProxy = mPhoneProxy1;
            }
        } else { // Use previous phone proxy
            // Once both ids are cleared, the slot used last keeps answering queries.
            if (previous_current_use_gprs_sim_id != SIM_NONE){
               logd("UAPP_C6-0:previous_current_use_gprs_sim_id=" + previous_current_use_gprs_sim_id);
               mActivePhoneProxy = (previous_current_use_gprs_sim_id == 0)? mPhoneProxy1 : mPhoneProxy2;
            } else if (previous_request_use_gprs_sim_id != SIM_NONE) {
               logd("UAPP_C6-1:previous_request_use_gprs_sim_id" + previous_request_use_gprs_sim_id);
               mActivePhoneProxy = (previous_request_use_gprs_sim_id == 0)? mPhoneProxy1 : mPhoneProxy2;
            }else if (mServicePowerOffFlag[0] == true &&
                      mServicePowerOffFlag[1] == true) {    
               logd("UAPP_C6-2");
               mActivePhoneProxy = mPhoneProxy1;
            } else if (mServicePowerOffFlag[0] == true) {
               logd("UAPP_C6-3");
               mActivePhoneProxy = mPhoneProxy2;
            } else if (mServicePowerOffFlag[1] == true) {
               logd("UAPP_C6-4");
               mActivePhoneProxy = mPhoneProxy1;
            } else if (sim_gprs_state[0] == GprsState.DETACHED &&
                      sim_gprs_state[1] == GprsState.DETACHED) {  
               // With both slots idle, slot 0 is preferred when it has a SIM, otherwise slot 1.
               if (mGeminiPhone.isSimInsert(0)) {                    
                   logd("UAPP_C7");
                   mActivePhoneProxy = mPhoneProxy1; 
               } else {   
                   logd("UAPP_C8");
                   mActivePhoneProxy = mPhoneProxy2;
               }
            } else {
                logw("UAPP_C9:Invaild simId=" + request_use_gprs_sim_id); 
                // Falls back to slot 0 if it is in any state other than DETACHED, else slot 1.
                mActivePhoneProxy = (sim_gprs_state[0] != GprsState.DETACHED)? mPhoneProxy1 : mPhoneProxy2;
            }
        }
    }
	
    /**
     * Maps slot 0 to phone1 and slot 1 to phone2; any other id yields null, and callers that call
     * a method on the result need a valid slot.
     */
    private PhoneProxy selectActivePhoneProxy(int sim_id) {
        PhoneProxy phone_proxy = null;
        if (sim_id == 0) {
            phone_proxy = (PhoneProxy) mPhoneProxy1;
        } else if (sim_id == 1) {
            phone_proxy = (PhoneProxy) mPhoneProxy2;
        } else {
            logw("SAPP:Invaild simId=" + sim_id);    
        }
        return phone_proxy;
    }

    /**
     * Receives modem responses, monitor timeouts and kick messages; the kick case is the decision
     * point that picks the next attach or detach step from the requested states.
     */
    private Handler mGeminiDataRspHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Cases 1 to 4 are modem replies whose obj is an AsyncResult; 5 and 6 are monitor
            // timeouts carrying the slot as a string; 20 is the kick.
            switch (msg.what) {
                // Attach replies are only logged; attach success is taken from the data-attached
                // intent.
                case EVENT_PHONE_1_GPRS_ATTACHED:    
                {
                    AsyncResult ar;                    
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception == null) {                        
                        logd("EVENT_PHONE_1_GPRS_ATTACHED");
                    } else {
                        logd("EVENT_PHONE_1_GPRS_ATTACHED:Failed");
                    }                    
                    break;
                }
                // Reply to a detach request sent to slot 0.
                case EVENT_PHONE_1_GPRS_DETACHED:
                {
                    AsyncResult ar;
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception == null) {
                        logd("EVENT_PHONE_1_GPRS_DETACHED");  
                        dumpSimsGprsState("Recv EVENT_PHONE_1_GPRS_DETACHED:");

                        {
                            // On success the GSM tracker's APN state is reset before the shared
                            // detach processing.
                            Phone phone = selectActivePhoneProxy(0).getActivePhone();
                            if (phone instanceof GSMPhone) {
                                GsmDataConnectionTracker mGsmDct = (GsmDataConnectionTracker) ((GSMPhone)phone).mDataConnectionTracker;
                                mGsmDct.gprsDetachResetAPN();
                            }
                        }                        

                        // Shared with the detach timeout and slot 1's reply; the second argument
                        // only tags the log.
                        processGprsDetached(0, 6);
                                                                                      
                    } else {
                        logd("EVENT_PHONE_1_GPRS_DETACHED:Failed");
                        // A failed detach counts as finished only when slot 0's radio is flagged
                        // off; otherwise it is logged and, with assertions off, dropped.
                        if (mServicePowerOffFlag[0]){
                            dumpSimsGprsState("Recv EVENT_PHONE_1_GPRS_DETACHED_FAIL:");
                            processGprsDetached(0, 16);                          
                        } else {
                            logd("EVENT_PHONE_1_GPRS_DETACHED:Failed not due to radioOff");
                            assert false;
                        }
                    }
                    break;
                }
                // Same handling as slot 0's attach reply, for slot 1.
                case EVENT_PHONE_2_GPRS_ATTACHED:
                {
                    AsyncResult ar;                    
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception == null) {                        
                        logd("EVENT_PHONE_2_GPRS_ATTACHED");
                    } else {
                        logd("EVENT_PHONE_2_GPRS_ATTACHED:Failed");
                    }              
                    break;
                }
                // Same handling as slot 0's detach reply, for slot 1 and its proxy.
                case EVENT_PHONE_2_GPRS_DETACHED:
                {
                    AsyncResult ar;
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception == null) {
                        logd("EVENT_PHONE_2_GPRS_DETACHED");
                        dumpSimsGprsState("Recv EVENT_PHONE_2_GPRS_DETACHED:");   

                        {
                            Phone phone = selectActivePhoneProxy(1).getActivePhone();
                            if (phone instanceof GSMPhone) {
                                GsmDataConnectionTracker mGsmDct = (GsmDataConnectionTracker)  ((GSMPhone)phone).mDataConnectionTracker;                
                                mGsmDct.gprsDetachResetAPN();
                            }
                        }
                        
                        processGprsDetached(1, 7);                        
                        
                    } else {
                        logd("EVENT_PHONE_2_GPRS_DETACHED:Failed");
                        // As for slot 0, a failure is completed only while slot 1's radio is
                        // flagged off.
                        if (mServicePowerOffFlag[1]){
                            dumpSimsGprsState("Recv EVENT_PHONE_2_GPRS_DETACHED_FAIL:");
                            processGprsDetached(1, 17);
                        } else {
                            logd("EVENT_PHONE_2_GPRS_DETACHED:Failed not due to radioOff");
                            assert false;
                        }
                    }               
                    break;
                }
                // Attach monitor for a slot fired after 60 s without an attach intent.
                case EVENT_MONITOR_GPRS_ATTACH:
                {                   
                    // The slot id travels as the decimal string set in
                    // startMonitorGprsAttachTimer.
                    int requested_attach_simId = Integer.parseInt((String) msg.obj);
                    logd("EVENT_MONITOR_GPRS_ATTACH Timeout:previous_reqattach_simId=" + requested_attach_simId);
                    dumpSimsGprsState("Recv MONITOR_GPRS_ATTACH Timeout Event:");

                    // Acts only if the request still targets this slot and the slot is ATTACHING
                    // or DETACHED; a request already moved elsewhere makes the timeout a no-op.
                    if (request_use_gprs_sim_id == requested_attach_simId && 
                        (sim_gprs_state[requested_attach_simId] == GprsState.ATTACHING || sim_gprs_state[requested_attach_simId] == GprsState.DETACHED) ) {
                        // The pending APN type is read before the state changes, so the right user
                        // can be told about the failure.
                        String apn_type = mEnableApnTypeReq[(int)requested_attach_simId];                        
                        // The slot is given up: DETACHED, no request and its monitor marked
                        // disarmed, and the timeout marker makes the next kick detach it once no
                        // slot wants data.
                        sim_gprs_state[(int)requested_attach_simId] = GprsState.DETACHED;
                        request_use_gprs_sim_id = SIM_NONE;
                        enable_monitor_gprs_attach_timer[(int)requested_attach_simId] = false;
                        
                        // Mark that this detach is caused by the attach timeout
                        switch_detach_due_to_monitor_gprs_attach_timeout[(int)requested_attach_simId] = true;

                        // The failed attach step is replaced by a kick that recomputes from the
                        // requested states, possibly retrying the attach.
                        synchronized(mGprsOpStateSync){
                            assert (gprs_op_state == GprsOpState.ATTACHING);
                            gprs_op_state = GprsOpState.KICKING;                         
                        }

                        logd("[C5]Kicking off an op and check states");                            
                        Message kick_off_op_msg = mGeminiDataRspHander.obtainMessage(EVENT_KICK_OFF_ONE_GPRS_OP); 
                        mGeminiDataRspHander.sendMessage(kick_off_op_msg);
                        
                        // MMS users get "noSuchPdp"; every other type gets "gprsAttachedTimeout".
                        if (apn_type.equals("mms")) {
                            selectActivePhoneProxy(requested_attach_simId).notifyDataConnection("noSuchPdp", apn_type);
                        } else {
                            selectActivePhoneProxy(requested_attach_simId).notifyDataConnection("gprsAttachedTimeout", apn_type);
                        }
                    }
                    break;
                }
                // Detach monitor fired after 5 s; the detach is finished as if its reply had
                // arrived.
                case EVENT_MONITOR_GPRS_DETACH:
                {                 
                    int requested_detach_simId = Integer.parseInt((String) msg.obj);                    
                    logd("EVENT_MONITOR_GPRS_DETACH Timeout:previous_reqdetach_simId=" + requested_detach_simId);
                    dumpSimsGprsState("Recv MONITOR_GPRS_DETACH Timeout Event:");

                    // The monitor flag is still set here, so processGprsDetached ends the running
                    // step and sets gprs_op_state to NONE.
                    processGprsDetached(requested_detach_simId, 5);       
                    
                    break;
                }
                // Compares both slots' actual states with the requested ones and starts at most
                // one step, setting gprs_op_state to ATTACHING, DETACHING or NONE; combinations
                // not listed leave it as KICKING.
                case EVENT_KICK_OFF_ONE_GPRS_OP:
                {                    
                    synchronized(mGprsOpStateSync){
                       logd("Recv EVENT_KICK_OFF_ONE:psOpState="+gprs_op_state);
                       assert (gprs_op_state == GprsOpState.KICKING);  
                    }                                         

                    logd("Wait for enable procedure");
                    // Empty block on purpose: taking the lock waits until a running
                    // enableApnTypeGemini has recorded both of its requests.
                    synchronized(mDisableGprsStateSync){
                        logd("enable procedure is done");
                    }
                    
                    // Held for the whole comparison so requested states cannot change between the
                    // checks and the chosen step.
                    synchronized(mRequestedGprsStateSync){

                        logd("Recv EVENT_KICK_OFF_ONE:req_ps_state1=" + requested_gprs_state[0] + ",req_ps_state2=" + requested_gprs_state[1]);
                        dumpSimsGprsState("[KICK_OFF_OP]");
                    
                        // Current State on both simcards are detached and then compare with requested states.
                        if (sim_gprs_state[0] == GprsState.DETACHED &&
                            sim_gprs_state[1] == GprsState.DETACHED) {
                            // Both slots idle and neither wanted: usually nothing to do, except
                            // sending a detach to a slot the attach timeout gave up on.
                            if ((requested_gprs_state[0] == GprsState.DETACHED ||
                                  requested_gprs_state[0] == null)&&  
                                 (requested_gprs_state[1] == GprsState.DETACHED ||
                                  requested_gprs_state[1] == null)) {
                                
                                // Same both Detached states                        
                                logd("[C1]Same both Detached states,but check if detached due to monitor attach timeout");  
                                // Slot 0 is checked first, so when both slots carry the marker,
                                // slot 1 is handled on a later kick.
                                if (switch_detach_due_to_monitor_gprs_attach_timeout[0] == true) {
                                    synchronized(mGprsOpStateSync){
                                        gprs_op_state = GprsOpState.DETACHING;
                                    }
                                    
                                    executeDisableDataConnectivity(0);
                                } else if (switch_detach_due_to_monitor_gprs_attach_timeout[1] == true){
                                    synchronized(mGprsOpStateSync){
                                        gprs_op_state = GprsOpState.DETACHING;
                                    }
                                    
                                    executeDisableDataConnectivity(1);                                   
                                } else {
                                    // Nothing to do, so enable and disable calls may post kicks
                                    // again.
                                    synchronized(mGprsOpStateSync){
                                        gprs_op_state = GprsOpState.NONE;
                                    }
                                }
                            } else if(requested_gprs_state[0] == GprsState.ATTACHED &&
                                ( requested_gprs_state[1] == GprsState.DETACHED ||
                                  requested_gprs_state[1] == null)) {
                              // No gprs on sim1 and sim2. So next step to get sim1 attach.
                                logd("[C2]Compare current and requested gprs states(from NONE to SIM1)");
                                // Only slot 0 wanted: attach it; the attach intent posts the next
                                // kick.
                                synchronized(mGprsOpStateSync){
                                    gprs_op_state = GprsOpState.ATTACHING;
                                }

                                // Goes through enableDataConnectivityWithOnePsActive, which may
                                // first detach the other slot in reset mode.
                                executeEnableDataConnectivity(0);
                            } else if((requested_gprs_state[0] == GprsState.DETACHED ||
                                        requested_gprs_state[0] == null)&&
                                     requested_gprs_state[1] == GprsState.ATTACHED) {
                              // No gprs on sim1 and sim2. So next step to get sim2 attach.
                                logd("[C3]Compare current and requested gprs states(from NONE to SIM2)");
                                synchronized(mGprsOpStateSync){
                                    gprs_op_state = GprsOpState.ATTACHING;
                                }
                                                                                                                         
                                executeEnableDataConnectivity(1);
                            }
                        // Gprs attached on sim2 but not sim1! Compare the requested gprs states on both simcards.
                        } else if (sim_gprs_state[0] == GprsState.DETACHED &&
                                  sim_gprs_state[1] == GprsState.ATTACHED) {                           
                            // Slot 1 attached, slot 0 idle.
                            if ((requested_gprs_state[0] == GprsState.DETACHED ||
                                 requested_gprs_state[0] == null) &&  
                                 (requested_gprs_state[1] == GprsState.ATTACHED)) {                            
                                logd("[C4]Same states(SIM1:Detached;SIM2:Attached)");                                      
                                synchronized(mGprsOpStateSync){
                                    gprs_op_state = GprsOpState.NONE;
                                }
                            } else if(requested_gprs_state[0] == GprsState.ATTACHED &&
                                      (requested_gprs_state[1] == GprsState.DETACHED ||
                                       requested_gprs_state[1] == null)) {                             
                                // Switch from slot 1 to slot 0: detach slot 1 with the attach of
                                // slot 0 queued behind it.
                                logd("[C5]Compare current and requested gprs states(from SIM2 to SIM1)");
                                synchronized(mGprsOpStateSync){
                                    gprs_op_state = GprsOpState.DETACHING;
                                }
                                // Example: enableApnTypeGemini("mms", 0) recorded slot 0 ATTACHED
                                // and slot 1 DETACHED; this branch sets request 0, detaches slot
                                // 1, and the detach completion attaches slot 0.
                                request_use_gprs_sim_id = 0;
                                mExecuteAttachAfterDetach = true;
                                executeDisableDataConnectivity(1);
                            } else if((requested_gprs_state[0] == GprsState.DETACHED ||
                                       requested_gprs_state[0] == null)&&
                                       requested_gprs_state[1] == GprsState.DETACHED) {
                               // Slot 1 no longer wanted and slot 0 not wanted: plain detach of
                               // slot 1.
                               logd("[C6]Compare current and requested gprs states(from SIM2 to NONE)");
                               synchronized(mGprsOpStateSync){
                                   gprs_op_state = GprsOpState.DETACHING;
                               }
                               executeDisableDataConnectivity(1);
                            } else if (requested_gprs_state[0] == null &&
                                    requested_gprs_state[1] == null){
                               // Power On case: gprs attached and both requested states still null
                               logd("[C7]Power On:SIM2 attached");
                               // Attached at power on before any request was made; nothing to do.
                               synchronized(mGprsOpStateSync){
                                   gprs_op_state = GprsOpState.NONE;
                               }
                            } else if (requested_gprs_state[0] == GprsState.DETACHED &&
                                    requested_gprs_state[1] == null) {
                                // Slot 0 explicitly unwanted and slot 1 never requested while
                                // attached: left as is.
                                logd("[C7-2]Power On:SIM2 attached,then requests to send MMS via SIM2 via check SIM1's detached first");
                                synchronized(mGprsOpStateSync){
                                    gprs_op_state = GprsOpState.NONE;
                                }             
                            } else {
                                // Any other combination, such as both slots wanted, starts no step
                                // and leaves gprs_op_state KICKING.
                                logd("[C7-3]Not update gprs_op_state:still as KICKING");
                            }
                        // Gprs attached on sim1 but not sim2! Compare the requested gprs states on both simcards.
                        } else if (sim_gprs_state[0] == GprsState.ATTACHED &&
                                sim_gprs_state[1] == GprsState.DETACHED) {                                        
                                // Slot 0 attached, slot 1 idle; the cases mirror those for slot 1
                                // attached.
                                if (requested_gprs_state[0] == GprsState.ATTACHED &&
                                 (requested_gprs_state[1] == GprsState.DETACHED ||
                                  requested_gprs_state[1] == null)) {                            
                                logd("[C8]Same states(SIM1:Attached;SIM2:Detached)");                                      
                                synchronized(mGprsOpStateSync){
                                    gprs_op_state = GprsOpState.NONE;
                                }
                            } else if((requested_gprs_state[0] == GprsState.DETACHED ||
                                      requested_gprs_state[0] == null)&&
                                    requested_gprs_state[1] == GprsState.ATTACHED) { 
                               // Switch from slot 0 to slot 1: request and flag are set before the
                               // detach so its completion can start the attach.
                               logd("[C9]Compare current and requested gprs states(from SIM1 to SIM2)");
                               request_use_gprs_sim_id = 1;
                               mExecuteAttachAfterDetach = true;
                               synchronized(mGprsOpStateSync){
                                   gprs_op_state = GprsOpState.DETACHING;
                               }
                               executeDisableDataConnectivity(0);
                            } else if((requested_gprs_state[0] == GprsState.DETACHED) &&
                                    (requested_gprs_state[1] == GprsState.DETACHED || requested_gprs_state[1] == null)) {
                               // Request to disable gprs from active sim1 card.
                               logd("[C10]Compare current and requested gprs states(from SIM1 to NONE)");
                               // Slot 0 unwanted and slot 1 not wanted: plain detach of slot 0.
                               synchronized(mGprsOpStateSync){
                                   gprs_op_state = GprsOpState.DETACHING;
                               }
                               executeDisableDataConnectivity(0);
                            } else if (requested_gprs_state[0] == null &&
                                    requested_gprs_state[1] == null){
                                // Power On case: gprs attached and both requested states still null
                                logd("[C11]Power On:SIM1 attached");
                                // Attached at power on with no requests yet; nothing to do.
                                synchronized(mGprsOpStateSync){
                                    gprs_op_state = GprsOpState.NONE;
                                }

                            } else if (requested_gprs_state[0] == null &&
                                    requested_gprs_state[1] == GprsState.DETACHED) {
                                // Slot 0 never requested and slot 1 explicitly unwanted while slot
                                // 0 is attached: left as is.
                                logd("[C11-2]Power On:SIM1 attached,then requests to send MMS via SIM1 via check SIM2's detached first");
                                synchronized(mGprsOpStateSync){
                                    gprs_op_state = GprsOpState.NONE;
                                }   
                            } else {
                                // Other combinations, such as both slots wanted, start no step and
                                // stay KICKING.
                                logd("[C11-3]Not update gprs_op_state:still as KICKING");
                            }
                      // Both gprs attached on sim1 and sim2!    
                      } else if (sim_gprs_state[0] == GprsState.ATTACHED &&
                                sim_gprs_state[1] == GprsState.ATTACHED) {
                            // Both slots attached is treated as an error.
                            logd("Not expceted states both SIM1 and SIM2 attached!");
                            // The outer condition already makes slot 0 ATTACHED, so slot 1's
                            // context is reset and slot 0 stays attached; the assert has effect
                            // only with Java assertions enabled.
                            if(sim_gprs_state[0] == GprsState.ATTACHED) {
                                resetGprsRelatedContext(1);
                            } else {
                                resetGprsRelatedContext(0);
                            }
                            assert false;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    // Phone proxy
    public String getActiveApnType() {
        // Each delegating method below first recomputes mActivePhoneProxy, so the answer comes
        // from the slot chosen by updateActivePhoneProxy at call time.
        updateActivePhoneProxy();
        return mActivePhoneProxy.getActiveApnType();
    }

    /**
     * Answers for the APN type on the currently chosen slot's proxy.
     */
    public String getApnForType(String type) {
        updateActivePhoneProxy();
        return mActivePhoneProxy.getApnForType(type);
    }

    /**
     * Data state for one APN type on the chosen slot.
     */
    public Phone.DataState getDataConnectionState(String apnType) {
        updateActivePhoneProxy();
        return mActivePhoneProxy.getDataConnectionState(apnType);
    }

    /**
     * Whether that APN type can connect on the chosen slot.
     */
    public boolean isDataConnectivityPossible(String type) {
        updateActivePhoneProxy();
        return mActivePhoneProxy.isDataConnectivityPossible(type);
    }

    // DataConnectionTracker proxy
    public Phone.DataState getDataConnectionState() {
        // Overall data state of the chosen slot.
        updateActivePhoneProxy();
        return mActivePhoneProxy.getDataConnectionState(); 
    }    

    /**
     * Data activity of the chosen slot.
     */
    public Phone.DataActivityState getDataActivityState() {
        updateActivePhoneProxy();
        return mActivePhoneProxy.getDataActivityState();
    }

    /**
     * Applies the DNS check setting to the chosen slot only.
     */
    public void disableDnsCheck(boolean b) {
        updateActivePhoneProxy();
        mActivePhoneProxy.disableDnsCheck(b); 
    }

    /**
     * DNS check setting of the chosen slot.
     */
    public boolean isDnsCheckDisabled() {
        updateActivePhoneProxy();
        return mActivePhoneProxy.isDnsCheckDisabled();
    }

    /**
     * Active APN types of the chosen slot.
     */
    public String[] getActiveApnTypes() {
        updateActivePhoneProxy();
        return mActivePhoneProxy.getActiveApnTypes();
    }

    public String getActiveApn() {
        updateActivePhoneProxy();
        // Returns an empty string regardless of slot; only the proxy choice is refreshed.
        return "";
    }

    /**
     * The reply is delivered to response by the chosen slot's proxy.
     */
    public void getPdpContextList(Message response) {
        updateActivePhoneProxy();
        mActivePhoneProxy.getPdpContextList(response);
    }

    /**
     * Same as the PDP context query, routed to the chosen slot.
     */
    public void getDataCallList(Message response) {
        updateActivePhoneProxy();
        mActivePhoneProxy.getDataCallList(response);
    }

    public List<DataConnection> getCurrentDataConnectionList() {
        updateActivePhoneProxy();
        // Returns null regardless of slot.
        return null;
    }

    /**
     * Roaming setting of the chosen slot.
     */
    public boolean getDataRoamingEnabled() {
        updateActivePhoneProxy();
        return mActivePhoneProxy.getDataRoamingEnabled();
    }

    /**
     * Changes roaming only on the chosen slot.
     */
    public void setDataRoamingEnabled(boolean enable) {
        updateActivePhoneProxy();
        mActivePhoneProxy.setDataRoamingEnabled(enable);
    }

    public boolean enableDataConnectivity() {
        String[] AT_GPRS_ATTACHED = {"AT+CGATT=1", ""};   
        boolean result = false;
        
        // Returns the slot to enable, SIM_NONE when a disable blocks it, or 99 when the data
        // setting selects no slot.
        int simId = enableDataConnectivityDecideSimId();
        logd("EDC:Select simId=" + simId);             
        // 99 means the data connection setting selects no sim
        if (simId != SIM_NONE && simId != 99) {

            // Update data setting for enable data connection
            setDataConnectionToSetting(simId);  

            // The slot becomes the data setting before the request is recorded, so later setting
            // checks already see it.
            int ret_cause = enableDataConnectivityGemini(simId);
            // Codes 1 and 2 count as success; radio off (4) or an invalid slot (0) return false.
            if (ret_cause == 1 || ret_cause == 2) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
        
    }
    
    /**
     * Picks the slot for an enable: the slot in use, else the slot already being attached, else
     * the data setting slot; a pending detach yields SIM_NONE.
     */
    private int enableDataConnectivityDecideSimId() {
        int result = SIM_NONE;
        int simId = current_use_gprs_sim_id;
        logd("EDCDS:simId is "+ simId + "  request sim id is "+request_use_gprs_sim_id);
        // No slot in use, so a pending request or the setting decides.
        if (simId == SIM_NONE){
            if (request_use_gprs_sim_id != SIM_NONE) {
                // An attach already under way is joined rather than restarted.
                if (sim_gprs_state[request_use_gprs_sim_id] == GprsState.ATTACHING || 
                    sim_gprs_state[request_use_gprs_sim_id] == GprsState.WAIT_FOR_RETRY_ATTACH) {                   
                    logd("EDCDS:enable is ongoing");
                    simId = request_use_gprs_sim_id;
                    result = simId;
                }else if (sim_gprs_state[request_use_gprs_sim_id] == GprsState.DETACHING){
                    // A request slot that is detaching cannot be enabled now, so SIM_NONE is
                    // returned.
                    logd("EDCDS:Can't enable due to previous disable is ongoing");
                } else {
                    logw("EDCDS:Invalid cases");
                }
            } else {
                // Neither slot in use nor requested: the setting decides, and any value other than
                // 0 or 1 becomes 99.
                result = getDataConnectionFromSetting();
                logd("enableDataConnectivityDecideSimId(): both sim detached,query gprs sim setting mode="+result);
                // Example: stored setting 0 gives -1 from getDataConnectionFromSetting, which
                // becomes 99 here.
                if(result != 0 && result != 1){
                    result = 99;
                }
            }
        }else{
            // The sim currently in use is the one to enable
            logd("EDCDS:return simId is "+ simId);
            result = simId;
        }

        return result;
    }

 /**
  * Starts or joins an attach on sim_id, first detaching the other slot when needed; the kick
  * handler calls it with gprs_op_state ATTACHING. Returns 2 if already attached, 3 if detaching, 4
  * for FORCEDETACH, otherwise 1.
  */
 private int enableDataConnectivityWithOnePsActive(int sim_id) {       
     String[] EGTYPE_GPRS_ATTACHED = {"AT+CGATT=1", ""};
            
     int int_ret = 1;
     String[] AT = {"AT+CGATT=0", ""};   
     
     dumpSimsGprsState("WithOnePsActive:");
     
     // Already attached: nothing to start.
     if (sim_gprs_state[sim_id] == GprsState.ATTACHED){
             logd("enableDataConnectivityWithOnePsActive-C0");
             int_ret = 2;
         } else if (sim_gprs_state[sim_id] == GprsState.WAIT_FOR_RETRY_ATTACH ||
                 sim_gprs_state[sim_id] == GprsState.ATTACHING ) {
             logd("enableDataConnectivityWithOnePsActive-C1");
             // Attach under way: only the request slot is updated.
             request_use_gprs_sim_id = sim_id;     
         } else if(sim_gprs_state[sim_id] == GprsState.DETACHING) {
             logd("enableDataConnectivityWithOnePsActive-C2");
             // Refused while this slot is detaching.
             int_ret = 3;
         } else if(sim_gprs_state[sim_id] == GprsState.DETACHED) { 
             // Slot DETACHED with another slot recorded as in use.
             if (current_use_gprs_sim_id != SIM_NONE) {
                 
                 // A different slot is in use, so it must detach first.
                 if (current_use_gprs_sim_id != sim_id) {
                     // Its detach is already running, so the attach is queued behind it.
                     if (sim_gprs_state[current_use_gprs_sim_id] == GprsState.DETACHING) {
                         // A switch is ongoing; attach this sim after the detach completes
                         logd("enableDataConnectivityWithOnePsActive-C3");
                         request_use_gprs_sim_id = sim_id;
                         mExecuteAttachAfterDetach = true;
                     } else if(sim_gprs_state[current_use_gprs_sim_id] == GprsState.DETACHED){
                        // The slot in use already reads DETACHED; without a pending switch, a
                        // forced pre-attach detach is sent to it in reset mode.
                        if (mExecuteAttachAfterDetach == false) {
                             logd("enableDataConnectivityWithOnePsActive-C4");
                            // Trigger new sim id to start to attach
                            request_use_gprs_sim_id = sim_id;

                            // The proxy is refreshed after the request change; the slot in use
                            // still takes priority there.
                            updateActivePhoneProxy();                            

                            mExecuteAttachAfterDetach = true;
                            mDetachResetMode = true;
                            switch_detach_due_to_monitor_gprs_attach_timeout[current_use_gprs_sim_id] = false;                                                

                            // The opposite of the requested slot is the one detached before the
                            // attach.
                            int pre_attach_simId = (request_use_gprs_sim_id == 0)? 1 : 0;
                            // Marked DETACHING and force-marked, so the reply or the 5 s timeout
                            // resets it to DETACHED and starts the attach.
                            sim_gprs_state[pre_attach_simId] = GprsState.DETACHING;    
                            mForceDetachAgain[pre_attach_simId] = true;
                            // Sends the request to the opposite of request_use_gprs_sim_id, the
                            // slot marked DETACHING just above.
                            setPeerSimAbortAttachbyDetachOrAsGprsWhenNeededMode(request_use_gprs_sim_id, true, 0); // Enable Detach command
                            startMonitorGprsDetachTimer(pre_attach_simId, 0);
                            // The step becomes a detach; its completion moves it back to ATTACHING
                            // for the requested slot.
                            synchronized(mGprsOpStateSync){
                                logd("[C1]enableDataConnectivityWithOnePsActive:psOpState="+gprs_op_state);
                                if (gprs_op_state == GprsOpState.ATTACHING){
                                    gprs_op_state = GprsOpState.DETACHING;
                                }else{
                                    assert false;
                                }
                            }
                            
                        } else {
                             // Duplicated request: just update the requested sim
                             logd("enableDataConnectivityWithOnePsActive-C5");      
                             // A switch is already pending, so only its target slot changes.
                             request_use_gprs_sim_id = sim_id;
                        }

                     } else {
                         // New request
                         logd("enableDataConnectivityWithOnePsActive-C6");
                         // The slot in use is attached or attaching: it gets a detach with the
                         // attach queued behind it, completed by the detached intent.
                         request_use_gprs_sim_id = sim_id;                             
                        mExecuteAttachAfterDetach = true;  
                        updateActivePhoneProxy();
                        // No detach monitor is armed here, so completion relies on the modem reply
                        // and the detached intent.
                        setThisSimAbortGprsAttachByDetach(current_use_gprs_sim_id, true, 2);
                                 
                     }
                     
                 } else {
                     // Multi-duplication request                                    
                     logd("enableDataConnectivityWithOnePsActive-C7");
                     // The requested slot itself is recorded as in use while marked DETACHED; the
                     // opposite slot gets a forced pre-attach detach in reset mode before it
                     // attaches again.
                     request_use_gprs_sim_id = sim_id;
                     updateActivePhoneProxy();   
                     // Example: slot 0 requested and in use but DETACHED after a network detach;
                     // slot 1 is marked DETACHING and detached first, then slot 0 attaches.
                     int peer_simId = ((request_use_gprs_sim_id == 0)? 1 : 0);

                     mExecuteAttachAfterDetach = true;
                     mDetachResetMode = true;                     
                     switch_detach_due_to_monitor_gprs_attach_timeout[peer_simId] = false;  
                     sim_gprs_state[peer_simId] = GprsState.DETACHING;                            
                     mForceDetachAgain[peer_simId] = true;
                     // The request goes to the opposite slot, matching the DETACHING state set
                     // above.
                     setPeerSimAbortAttachbyDetachOrAsGprsWhenNeededMode(request_use_gprs_sim_id, true, 1); // Enable Detach command

                     // Arms the 5 s monitor so the attach goes ahead even without a reply.
                     startMonitorGprsDetachTimer(peer_simId, 1);
                     synchronized(mGprsOpStateSync){
                        logd("[C2]enableDataConnectivityWithOnePsActive:psOpState="+gprs_op_state);
                        if (gprs_op_state == GprsOpState.ATTACHING){
                            gprs_op_state = GprsOpState.DETACHING;
                        }else{
                            assert false;
                        }
                    }
                }
            
         } else {
             logd("enableDataConnectivityWithOnePsActive-C8");
             // No slot in use: the opposite slot gets a forced pre-attach detach in reset mode,
             // and its completion starts the attach of sim_id.
             request_use_gprs_sim_id = sim_id;             

             updateActivePhoneProxy();
             
             // Example: sim_id 1 gives 0 here, so slot 0 is detached before slot 1 attaches.
             int pre_attach_simId = (request_use_gprs_sim_id == 0)? 1 : 0;
             
             mExecuteAttachAfterDetach = true;
             mDetachResetMode = true;              
             switch_detach_due_to_monitor_gprs_attach_timeout[pre_attach_simId] = false;                            
             // Marked DETACHING so a detach intent for it matches the reset-mode case of the
             // receiver.
             sim_gprs_state[pre_attach_simId] = GprsState.DETACHING;             

             mForceDetachAgain[pre_attach_simId] = true;
             //request to apply for detach
             setPeerSimAbortAttachbyDetachOrAsGprsWhenNeededMode(request_use_gprs_sim_id, true, 2); // Enable Detach command
             // The 5 s monitor finishes the pre-attach detach even when no reply comes.
             startMonitorGprsDetachTimer(pre_attach_simId, 2);
             
             synchronized(mGprsOpStateSync){
                 logd("[C3]enableDataConnectivityWithOnePsActive:psOpState="+gprs_op_state);
                 if (gprs_op_state == GprsOpState.ATTACHING){
                       gprs_op_state = GprsOpState.DETACHING;
                 }else{
                       assert false;
                 }
             }
      }

     } else {
         logd("enableDataConnectivityWithOnePsActive-C9");
         // Reached only for FORCEDETACH, which this class never assigns.
         int_ret = 4;
     }
     // The return code is not read by executeEnableDataConnectivity's caller in the kick handler.
     return int_ret;
}

/**
 * Starts a detach on simId unless one is running; returns 6 in every path.
 */
private int executeDisableDataConnectivity(int simId){

    String[] EGTYPE_GPRS_DETACH = {"AT+CGATT=0", ""};
    logd("executeDisableDataConnectivity():for simId=" + simId);
    // A running detach is left to finish.
    if (sim_gprs_state[simId] == GprsState.DETACHING){                       
        // Detach is already ongoing
    } else if (sim_gprs_state[simId] == GprsState.DETACHED){
        // The slot already reads DETACHED, as after an attach timeout, so the detach is forced and
        // its reply or 5 s timeout resets the slot.
        switch_detach_due_to_monitor_gprs_attach_timeout[simId] = false;

        logd("Abort attach procedure by detach command then set as when needed on simId=" + simId );  
        // DETACHING plus the force marker makes processGprsDetached mark it DETACHED when the
        // detach ends.
        sim_gprs_state[simId] = GprsState.DETACHING;                 
        mForceDetachAgain[simId] = true;
        setThisSimAbortGprsAttachByDetach(simId, true, 0); // Enable Detach command                                  
        // Monitor index 3 only tags the log.
        startMonitorGprsDetachTimer(simId, 3);
    } else {
        // Attached or attaching: mark DETACHING and send the request; completion comes from the
        // reply and the detached intent.
        sim_gprs_state[simId] = GprsState.DETACHING;   
        updateActivePhoneProxy();
        // No monitor is armed on this path.
        setThisSimAbortGprsAttachByDetach(simId, true, 1); // Enable Detach command
    } 

    // Callers treat 6 like the value for a recorded disable request.
    return 6;
}

/**
 * Picks the slot for a disable: the slot in use, else a slot being attached or detached, else
 * SIM_NONE.
 */
private int disableDataConnectivityDecideSimId(){
    int simId = SIM_NONE;
    simId = current_use_gprs_sim_id;
    // With no slot in use, a pending request still gives a slot to disable.
    if (simId == SIM_NONE) {
       if (request_use_gprs_sim_id != SIM_NONE) {
           // Joining a running detach on the requested slot.
           if (sim_gprs_state[request_use_gprs_sim_id] == GprsState.DETACHING) {
               logd("DDCDS:Already detaching for simId=" + request_use_gprs_sim_id);
               simId = request_use_gprs_sim_id;
           }else if(sim_gprs_state[request_use_gprs_sim_id] == GprsState.ATTACHING || 
                    sim_gprs_state[request_use_gprs_sim_id] == GprsState.WAIT_FOR_RETRY_ATTACH) {
               logd("DDCDS:Detach the previous attaching simId=" + request_use_gprs_sim_id);
               simId = request_use_gprs_sim_id;
           } else {
               // A requested slot in any other state, such as DETACHED, gives SIM_NONE.
               logw("DDCDS:Invalid cases");
               simId = SIM_NONE;
           }
       } else{
           logw("DDCDS:No GPRS is used on any sim cards");
           simId = SIM_NONE;
       }
    } 
    return simId;
}

    public boolean disableDataConnectivity() {

    String[] EGTYPE_GPRS_DETACH = {"AT+CGATT=0", ""};
    boolean result = false;

    // SIM_NONE means neither slot is in use or pending, and false is returned without recording
    // anything.
    int simId = disableDataConnectivityDecideSimId();
    logd("DDC:Select simId=" + simId);                
    
    if (simId != SIM_NONE){
        int ret_cause = disableDataConnectivityGemini(simId);
        // 6 (recorded) and 7 (radio already off) both count as success.
        if (ret_cause == 6 || ret_cause == 7) {
            result = true;
        } else {
            result = false;
        }
    }
    return result;
}

 // Enable APN interface
 public int enableApnType(String type) {
    // 99 is returned when the data setting selects no slot, 3 when no slot can be chosen, else the
    // result of enableApnTypeGemini.
    int int_ret = 99;

    logd("enableApnType():type=" + type + ",call Gemini version");
    // Uses the same slot choice as enableDataConnectivity but does not write the data setting.
    int simId = enableDataConnectivityDecideSimId();
    logd("EAT:Select simId=" + simId);  
     
     // Example: enableDataConnectivityDecideSimId returns SIM_NONE while a disable runs, so 3 is
     // returned; it returns 99 when the setting is 0, so 99 is returned.
     if (simId == 0 ||
         simId == 1) {
         logd("Do not update the data setting");
         int_ret = enableApnTypeGemini(type, simId);
     } else if (simId != 99) {
         // SIM_NONE reaches here and gives 3.
         int_ret = 3;
     }
    
    return int_ret;
}
 
private int executeEnableDataConnectivity(int simId) {
    logd("executeEnableDataConnectivity():for simId=" + simId);
    // Called only from the kick handler, while gprs_op_state is ATTACHING.
    int ret_cause = enableDataConnectivityWithOnePsActive(simId);
    return ret_cause;
}

 // Disable APN interface
 public int disableApnType(String type) {     
    // Disables an APN type on the slot chosen like disableDataConnectivity; returns 3 when no slot
    // applies, else the code from disableApnTypeGemini.
    logd("disableApnType():type=" + type + ",call Gemini version");

    int int_ret;
    
    // Picks the slot in use or the slot being attached or detached.
    int simId = disableDataConnectivityDecideSimId();
    logd("DAT:Select simId=" + simId);       
    
    if (simId != SIM_NONE) {       
        int_ret = disableApnTypeGemini(type, simId);
    } else {
        int_ret = 3;
    }

    // When MMS ends on a slot with code 3, a sticky MMS-disconnected broadcast is sent, which this
    // class's receiver also handles to move data back to the setting slot.
    if (3 == int_ret && type.equals("mms") && simId != -1) {
        Intent intent = new Intent("android.intent.action.MMS_PDP_DISCONNECTED");
        intent.putExtra("simId", simId);
        // Sticky, as MMSC may be down
        mContext.sendStickyBroadcast(intent);
        logd("teardownGemini(): TelephonyIntents.ACTION_MMS_PDP_DISCONNECTED:"+simId);
    }

    return int_ret;

}

/**
 * Records that simId should be attached and queues a kick when no step runs; returns 1 when
 * recorded, 4 when the slot's radio is off, 0 for an invalid slot.
 */
public int enableDataConnectivityGemini(int simId) {
    int int_ret = 1;
    logd("enableDataConnectivityGemini via GPRS Attach:simId=" + simId + ",gprsState=" + sim_gprs_state[simId] + ",powerOff=" + mServicePowerOffFlag[simId]);

     // With the radio off, nothing is recorded and 4 is returned.
     if (mServicePowerOffFlag[simId] == true) {                
         logd("enableDataConnectivityGemini():radio off on simId=" + simId);
         int_ret = 4;
     } else if (simId == SIM_NONE ||
                !(simId == 0 || simId == 1)) {    
         logw("EDCG:SIM_NONE or Invalid");
         int_ret = 0;
     } else {
            // Requested states change only under this lock, so the kick handler never sees a
            // half-written pair.
            synchronized(mRequestedGprsStateSync){
                logd("enableDataConnectivityGemini:req_ps_state1=" + requested_gprs_state[0] + ",req_ps_state2=" + requested_gprs_state[1]);
                // Overwrites any earlier DETACHED request for the slot.
                requested_gprs_state[simId] = GprsState.ATTACHED;
                logd("enableDataConnectivityGemini:updated req_ps_state1=" + requested_gprs_state[0] + ",req_ps_state2=" + requested_gprs_state[1]);

                synchronized(mGprsOpStateSync){
                    // A kick is posted only when no step runs; a running step posts its own kick
                    // when it ends, and that kick reads this request.
                    if (gprs_op_state == GprsOpState.NONE){
                        logd("[C3]Kicking off an op and check states");                            
                        gprs_op_state = GprsOpState.KICKING;
                        Message kick_off_op_msg = mGeminiDataRspHander.obtainMessage(EVENT_KICK_OFF_ONE_GPRS_OP); 
                        mGeminiDataRspHander.sendMessage(kick_off_op_msg);
                    } else {
                        // The request stays recorded and is acted on by the kick that ends the
                        // current step.
                        logd("enableDataConnectivityGemin():Fail to kick,psOpState=" + gprs_op_state);
                    }
                }
            }
     }

    return int_ret;
}

/**
 * Records that the slot should be detached and queues a kick, or aborts the slot's own attach in
 * progress; returns 6 when recorded, 7 when the radio is off, 5 for an invalid slot.
 */
public int disableDataConnectivityGemini(int requested_detach_simId) {
    int int_ret;
    dumpSimsGprsState("disableDataConnectivityGemini:");
    
     // A powered-off slot has no data, so the disable reports 7, which callers count as done.
     if (mServicePowerOffFlag[requested_detach_simId] == true) {                
         logd("disableDataConnectivityGemini():radio off on simId=" + requested_detach_simId);
         int_ret = 7;
     } else if (requested_detach_simId == SIM_NONE ||
                !(requested_detach_simId == 0 || requested_detach_simId == 1)) {    
         logw("DDCG:SIM_NONE or Invalid");
         int_ret = 5;
     } else {
            synchronized(mRequestedGprsStateSync){
                logd("disableDataConnectivityGemini:req_ps_state1=" + requested_gprs_state[0] + ",req_ps_state2=" + requested_gprs_state[1]);
                // Overwrites any earlier ATTACHED request for the slot.
                requested_gprs_state[requested_detach_simId] = GprsState.DETACHED;
                logd("disableDataConnectivityGemini:updated req_ps_state1=" + requested_gprs_state[0] + ",req_ps_state2=" + requested_gprs_state[1]);

                synchronized(mGprsOpStateSync){
                    // No step running: kick so the handler detaches the slot if needed.
                    if (gprs_op_state == GprsOpState.NONE){
                        logd("[C4]Kicking off an op and check states");                            
                        gprs_op_state = GprsOpState.KICKING;
                        Message kick_off_op_msg = mGeminiDataRspHander.obtainMessage(EVENT_KICK_OFF_ONE_GPRS_OP); 
                        mGeminiDataRspHander.sendMessage(kick_off_op_msg);
                    } else if (GEMINI_ALWAYS_EXECUTE_DETACH_BEFORE_ATTACH &&
                               gprs_op_state == GprsOpState.ATTACHING &&
                               sim_gprs_state[requested_detach_simId] == GprsState.ATTACHING) {
                        // This slot is the one attaching, so its attach is cut off with a forced
                        // detach instead of waiting up to 60 s.
                        logd("disableDataConnectivityGemin():current disable sim is attaching, set when needed to abort attaching");
                        stopMonitorGprsAttachTimer(requested_detach_simId);
                        switch_detach_due_to_monitor_gprs_attach_timeout[requested_detach_simId] = false;
                        // DETACHING plus the force marker lets processGprsDetached reset the slot
                        // to DETACHED when the detach ends.
                        sim_gprs_state[requested_detach_simId] = GprsState.DETACHING;
                        mForceDetachAgain[requested_detach_simId] = true;
                        // Makes the detach completion re-check for an attach of
                        // request_use_gprs_sim_id.
                        mExecuteAttachAfterDetach = true;
                        setThisSimAbortGprsAttachByDetach(requested_detach_simId, true, 0); // Enable Detach command  
                        // The 5 s monitor ends this detach even if no reply arrives.
                        startMonitorGprsDetachTimer(requested_detach_simId, 4);
                    } else {
                        // Some other step runs; the request stays recorded for the kick that ends
                        // it.
                        logd("disableDataConnectivityGemin():Fail to kick,psOpState=" + gprs_op_state);
                    }
                }
                // 6 once the request is recorded, whether or not a kick was posted.
                int_ret = 6;
            }
     }      

    return int_ret;

}
 /**
  * Enables an APN type on simId by requesting a detach of the other slot and an attach of this
  * one, then enabling the type at once or after the attach; returns 98 when the radio is off, 3
  * when refused, else 1 or the code of enableApnAfterGprsAttached.
  */
 public synchronized int enableApnTypeGemini(String type, int simId) {
     int peerSimId = 0;
     logd("gemini enableApnTypeGemini():type=" + type + ",simId=" + simId + ",powerOff=" + mServicePowerOffFlag[simId]);
     
     // 3 is returned for every refusal below: SIM not READY, not in service, no SIM, an unlisted
     // type or a failed enable.
     int int_ret = 3;
     
     // 98 tells the caller the slot's radio is off; nothing is recorded.
     if (mServicePowerOffFlag[simId] == true) {                
         logd("enableApnTypeGemini():radio off on simId=" + simId);
         int_ret = 98;
     } else if (simId == SIM_NONE ||
                !(simId == 0 || simId == 1)) {
        logw("EATG:SIM_NONE or Invalid");        
     } else {
            // Slot 0 reads "gsm.sim.state" and slot 1 "gsm.sim.state.2".
            String sim = null;
            if (0 == simId) {
                sim = SystemProperties.get("gsm.sim.state");
            } else {
                sim = SystemProperties.get("gsm.sim.state.2");
            }
            if(!sim.equals("READY")){
                loge("The SIM state is not READY");
            } else if(mGeminiPhone.getServiceStateGemini(simId).getState() != ServiceState.STATE_IN_SERVICE &&
                !type.equals("default")){
                // Only "default" may be requested while the slot is not in service.
                loge("The service state is not in service");
            } else if (!mGeminiPhone.isSimInsert(simId)){
                logw("simId=" + simId + "is not inserted");
            } else if(isValidApnType(type)){
                // The other slot is the one detached before this one attaches.
                if (simId == 0) {
                    peerSimId = 1;
                }
                int ret_cause;

                logd("gemini Before enableApnType:It must detach for peerSimId=" + peerSimId + ",then attach for simId=" + simId);
                // The data setting slot, or -1 when the setting selects none.
                int currentDataConnectionSimId = (int)getDataConnectionFromSetting();
                logd("gemini enableApnTypeGemini():currentDataConnectionSimId is  " + currentDataConnectionSimId+" and current_use_gprs_sim_id is "+current_use_gprs_sim_id);
                // A "dm" request moves the data setting to this slot, unless the setting selects
                // no slot.
                if ("dm".equals(type) && currentDataConnectionSimId != simId && currentDataConnectionSimId >= 0) {
                    setDataConnectionToSetting(simId);
                }
                // These types need a data setting slot: with none, 3 is returned at once;
                // otherwise the setting moves to this slot.
                if ("wap".equals(type) || "net".equals(type) || "cmmail".equals(type)) {
                    if ( currentDataConnectionSimId < 0 ) {
                        return int_ret;
                    }
                    
                    if (currentDataConnectionSimId != simId ) {
                        setDataConnectionToSetting(simId);
                    }
                }

                // Both requests are recorded inside this lock, so the kick handler, which waits on
                // it, decides with both in place.
                synchronized(mDisableGprsStateSync){
                    disableDataConnectivityGemini(peerSimId);
                    ret_cause = enableDataConnectivityGemini(simId);
                }

                boolean result;
                // 1 or 2 means the attach request was recorded; radio off gives 4 and refusal.
                if (ret_cause == 1 ||
                    ret_cause == 2) {
                    result = true;
                } else {
                    result = false;
                }

                // Both keep flags are cleared before an MMS request may set one again below.
                keep_gprs_attach_mode[1] = false;
                keep_gprs_attach_mode[0] = false;

                if (result) {
                    // A different non-default type still pending on the slot is told it failed,
                    // since only one pending type per slot is kept.
                    if (mEnableApnTypeReq[simId] != null && !"NONE".equals(mEnableApnTypeReq[simId]) && !"default".equals(mEnableApnTypeReq[simId]) &&
                       !mEnableApnTypeReq[simId].equals(type)){
                       logd("enableApnTypeGemini():notify pdp fail " + mEnableApnTypeReq[simId]);
                        selectActivePhoneProxy(simId).notifyDataConnection("apnFailed", mEnableApnTypeReq[simId]);
                    }

                    // Stored so that the attach intent, or enableApnAfterGprsAttached below,
                    // enables it.
                    mEnableApnTypeReq[simId] = type;

                    // Already attached: the type is enabled now instead of after an attach.
                    if (sim_gprs_state[simId] == GprsState.ATTACHED){
                        // Enable apn now as the sim is already attached
                        logd("proxy enableApnType() is called due to already attached");                           
                        // Keep gprs attached on this sim while MMS uses it instead of the data setting sim
                        if ("mms".equals(type) && currentDataConnectionSimId != simId && (simId == 0 || simId == 1)) {
                            // MMS on a slot other than the data setting slot keeps that slot
                            // attached for MMS; the MMS-disconnected handler reads this before
                            // switching back.
                            keep_gprs_attach_mode[simId] = true;
                        }
                        // Returns the proxy's enableApnType code and clears the pending type.
                        int_ret = enableApnAfterGprsAttached(3);
                    } else {
                        logd("enable Apn Type is ongoing");     
                        // 1 tells the caller the result comes after the attach.
                        int_ret = 1;
                    }                    
                } else {                
                    // The attach request was refused, so 3 is returned.
                    logd("Can't enable:Previous Disable APN is ongoing"); 
                }
            }                  
     }      
     return int_ret;
 }

/**
 * Disables an APN type on simId according to the slot's state: through the proxy when attached,
 * directly on the slot's proxy when detached or detaching, or by cancelling a pending request
 * while attaching; returns 98, 3, 1 or the proxy's code.
 */
public synchronized int disableApnTypeGemini(String type, int simId) {
    int int_ret = 3;
     logd("disableApnTypeGemini():type=" + type + ",simId=" + simId + ",powerOff=" + mServicePowerOffFlag[simId]);

    int result = 3;
    
    // 98 tells the caller the slot's radio is off.
    if (mServicePowerOffFlag[simId] == true) { 
        logd("disableApnTypeGemini():radio off on simId=" + simId);
        int_ret = 98;
    } else if (simId == SIM_NONE ||
                !(simId == 0 || simId == 1)) {    
        logw("DATG:SIM_NONE or Invalid");
    } else {
            // No SIM or an unlisted type returns 3 without action.
            if (!mGeminiPhone.isSimInsert(simId)) {
                logw("simId=" + simId + "is not inserted");
            } else if (isValidApnType(type)) {
                // Attached: the type is disabled through the proxy chosen by
                // updateActivePhoneProxy.
                if(sim_gprs_state[simId] == GprsState.ATTACHED){
                    logd("Invoke proxy disableApnType()");                    
                    // The chosen proxy follows the slot in use or requested, which may differ from
                    // simId.
                    updateActivePhoneProxy();
                    // The proxy's code becomes this method's return value.
                    result = mActivePhoneProxy.disableApnType(type);    

                    logd("Invoke proxy disableApnType2()"+result);  
                    logd("Invoke proxy disableApnType3()"+type);  
                    
                    // Notify that the MMS pdp is disconnected
                    if((3 == result || 4 == result) && !type.equals("default") ){
                        // Codes 3 or 4 for a non-default type send the sticky MMS-disconnected
                        // broadcast, which this class's receiver uses to move data back.
                        Intent intent = new Intent("android.intent.action.MMS_PDP_DISCONNECTED");
                        intent.putExtra("simId", simId);
                        // Sticky, as MMSC may be down
                        mContext.sendStickyBroadcast(intent);
                        logd("teardownGemini(): TelephonyIntents.ACTION_MMS_PDP_DISCONNECTED:"+simId);
                    }
                    // Returned unchanged to disableApnType, which checks it for 3 again.
                    int_ret = result;
                        
                } else  if(sim_gprs_state[simId] != GprsState.ATTACHING &&
                           sim_gprs_state[simId] != GprsState.WAIT_FOR_RETRY_ATTACH) {
                    logd("Already in Detaching or Detached state");
                    logd("disableApnTypeGemini(): selectActivePhoneProxy(" + simId + ").disableApnType(" + type + ") in GprsState.DETACHING or GprsState.DETACHED");
                    
                    // Detached or detaching: the slot's own proxy disables the type and its return
                    // value is not kept.
                    selectActivePhoneProxy(simId).disableApnType(type);
                    // result still holds its initial 3 here, so the test depends on the type being
                    // "mms".
                    if( 3 == result && type.equals("mms") && simId != -1 ){
						// The broadcast is sent only when the data setting names a different slot,
						// as data must then move back.
						int actSimId = getDataConnectionFromSetting();
                        if(actSimId >= 0 && actSimId != simId){
                            Intent intent = new Intent("android.intent.action.MMS_PDP_DISCONNECTED");
                            intent.putExtra("simId", simId);
                            // Sticky, as MMSC may be down
                            mContext.sendStickyBroadcast(intent);
                            logd("disableApnTypeGemini(): TelephonyIntents.ACTION_MMS_PDP_DISCONNECTED:"+simId);
                        }
                    }
                    // 1 is returned in this case whatever the broadcast did.
                    int_ret = 1;
                    
                } else { // GprsState.ATTACHING or GprsState.WAIT_FOR_RETRY_ATTACH
                    // Attaching or waiting to retry: no connection exists yet, so only the pending
                    // request can be cancelled.
                    logd("Want to disable apn while attaching is ongoing");
                    // A pending request of the same type is cancelled; a different type is left
                    // pending and only logged.
                    if (!mEnableApnTypeReq[simId].equals("NONE")) {
                        logd("Attaching is due to enable apn type="+type);
                        // Example: MMS enabled on slot 1 while it attaches, then disabled; the
                        // pending "mms" is cleared and the MMS-disconnected broadcast sent.
                        if (mEnableApnTypeReq[simId].equals(type)) {
                            logd("Attaching is enable then disable with same apn type");
                            
                            //notify MMS close
                            if(type.equals("mms")){
                                Intent intent = new Intent("android.intent.action.MMS_PDP_DISCONNECTED");
                                intent.putExtra("simId", simId);
                                mContext.sendStickyBroadcast(intent);
                            }
                            
                            logd("disableApnTypeGemini():reset mEnableApnType as NONE for simId=" + simId ); 
                            // Cleared so the attach intent does not enable the cancelled type.
                            mEnableApnTypeReq[simId] = "NONE";
                        } else {
                            // A different pending type is kept.
                            logd("Attaching:Not allow to have already enabled apn which can be disabled!-C1");
                        }
                    } else {
                        // No pending type to cancel.
                        logd("Attaching:Not allow to have already enabled apn which can be disabled!-C2");
                    }
                }
            }                  
     }      

     // 3 for the attaching and refused cases, otherwise the value set above.
     return int_ret;
  }

 // Others
 public boolean isDataConnectivityEnabled() {
     // Returns true whatever the slot states; only the proxy choice is refreshed.
     updateActivePhoneProxy();
     return true;
 }

 /**
  * Connectivity possibility of the chosen slot.
  */
 public boolean isDataConnectivityPossible() {
     updateActivePhoneProxy();
     return mActivePhoneProxy.isDataConnectivityPossible();
 }

 /**
  * Interface name for the type on the chosen slot.
  */
 public String getInterfaceName(String apnType) {
     updateActivePhoneProxy();
     return mActivePhoneProxy.getInterfaceName(apnType);
 }

 /**
  * IP address for the type on the chosen slot.
  */
 public String getIpAddress(String apnType) {
     updateActivePhoneProxy();
     return mActivePhoneProxy.getIpAddress(apnType);
 }

 /**
  * Gateway for the type on the chosen slot.
  */
 public String getGateway(String apnType) {
     updateActivePhoneProxy();
     return mActivePhoneProxy.getGateway(apnType);
 }

 /**
  * DNS servers for the type on the chosen slot.
  */
 public String[] getDnsServers(String apnType) {
     updateActivePhoneProxy();
     return mActivePhoneProxy.getDnsServers(apnType);
 }

 /**
  * Activity notice sent through the chosen slot's proxy.
  */
 public void notifyDataActivity() {
     updateActivePhoneProxy();
     mActivePhoneProxy.notifyDataActivity();
 }

 /**
  * Arms a 60 s attach monitor for simId, replacing any queued one; index only tags the log.
  */
 public void startMonitorGprsAttachTimer(int simId, int index) {
     logd("Before starting a new one, remove old monitor grps attach event first");
     // Stopping first keeps at most one queued attach monitor.
     stopMonitorGprsAttachTimer(simId);
     enable_monitor_gprs_attach_timer[simId] = true;     
     logd("startMonitorGprsAttachTimer():simId=" + simId + ",with index=" + index);      

     // The slot goes into obj as a string; the timeout handler parses it back.
     Message msg = mGeminiDataRspHander.obtainMessage(EVENT_MONITOR_GPRS_ATTACH,Integer.toString(simId)); 
     mGeminiDataRspHander.sendMessageDelayed(msg, MONITOR_GPRS_ATTACH_TIMEOUT);                        
 }

 /**
  * Disarms the attach monitor for simId if its flag is set.
  */
 public void stopMonitorGprsAttachTimer(int simId) {
     logd("stopMonitorGprsAttachTimer():simId=" + simId);
     // removeMessages matches on the event code only, so a pending attach monitor of either slot
     // is removed; the other slot's flag stays set.
     if (enable_monitor_gprs_attach_timer[simId] == true) {
        logd("stopMonitorGprsAttachTimer():simId=" + simId + " successfully");
        enable_monitor_gprs_attach_timer[simId] = false;
        mGeminiDataRspHander.removeMessages(EVENT_MONITOR_GPRS_ATTACH);        
     }
 }

  /**
   * Arms a 5 s detach monitor for simId, replacing any queued one.
   */
  public void startMonitorGprsDetachTimer(int simId, int index) {
     // Removes any queued detach monitor first.
     stopMonitorGprsDetachTimer(simId); 
     enable_monitor_gprs_detach_timer[simId] = true;     
     logd("startMonitorGprsDetachTimer():simId=" + simId + ",with index=" + index);      

     Message msg = mGeminiDataRspHander.obtainMessage(EVENT_MONITOR_GPRS_DETACH, Integer.toString(simId)); 
     // The handler reads the slot from obj; arg1 carries the same id.
     msg.arg1 = simId;
     mGeminiDataRspHander.sendMessageDelayed(msg, MONITOR_GPRS_DETACH_TIMEOUT); 
 }

 /**
  * Disarms the detach monitor for simId if its flag is set; like the attach stop, removal matches
  * on the event code only.
  */
 public void stopMonitorGprsDetachTimer(int simId) {
     logd("stopMonitorGprsDetachTimer():simId=" + simId);
     if (enable_monitor_gprs_detach_timer[simId] == true) {         
         logd("stopMonitorGprsDetachTimer():simId=" + simId + " successfully");
         enable_monitor_gprs_detach_timer[simId] = false;
         mGeminiDataRspHander.removeMessages(EVENT_MONITOR_GPRS_DETACH);         
     }
 }

 /**
  * Sends the modem request to the slot opposite requested_detach_simId and sets that slot's
  * connection mode setting to 0; detachPeer and index only appear in the log.
  */
 public void setPeerSimAbortAttachbyDetachOrAsGprsWhenNeededMode(int requested_detach_simId, boolean detachPeer, int index){
     logd("Set peerSimId abort attach procedure or as When Needed:before attach for this actionSimId=" + requested_detach_simId + ",with detachPeer=" + detachPeer + ",index=" + index);
     
     int rsp_timeout;     
     // Example: requested_detach_simId 1 makes slot 0 the target, with reply code
     // EVENT_PHONE_1_GPRS_DETACHED.
     int peerSimId = (requested_detach_simId == 0)? 1 : 0;

     rsp_timeout = (peerSimId == 0)? EVENT_PHONE_1_GPRS_DETACHED : EVENT_PHONE_2_GPRS_DETACHED;
     String[] AT_GPRS_DETACHED_WHEN_NEED = {"AT+EGTYPE=0,1", ""};
     // The reply arrives at this class's handler under the target slot's detach code and runs the
     // shared detach processing.
     selectActivePhoneProxy(peerSimId).invokeOemRilRequestStrings(AT_GPRS_DETACHED_WHEN_NEED, mGeminiDataRspHander.obtainMessage(rsp_timeout));     
     // Keys are per slot: "gprs_connection_mode_setting_sim1" for slot 0 and "..._sim2" for slot
     // 1.
     String key = (peerSimId == 0) ? "gprs_connection_mode_setting_sim1" : "gprs_connection_mode_setting_sim2";
     Settings.System.putInt(mContext.getContentResolver(), key, 0);
 }

 /**
  * Same request and setting write as setPeerSimAbortAttachbyDetachOrAsGprsWhenNeededMode, but
  * aimed at requested_detach_simId itself; detachFlag and index only appear in the log.
  */
 public void setThisSimAbortGprsAttachByDetach(int requested_detach_simId, boolean detachFlag, int index){
     logd("Set thisSimId=" + requested_detach_simId + ":abort its attach procedure by detach command,with inx=" + index + ",detachFlag=" + detachFlag);
     int rsp_timeout;

     rsp_timeout = (requested_detach_simId == 0)? EVENT_PHONE_1_GPRS_DETACHED : EVENT_PHONE_2_GPRS_DETACHED;
     String[] AT_GPRS_DETACHED_WHEN_NEED = {"AT+EGTYPE=0,1", ""};
     // The reply is delivered under this slot's detach code.
     selectActivePhoneProxy(requested_detach_simId).invokeOemRilRequestStrings(AT_GPRS_DETACHED_WHEN_NEED, mGeminiDataRspHander.obtainMessage(rsp_timeout));
     String key = (requested_detach_simId == 0) ? "gprs_connection_mode_setting_sim1" : "gprs_connection_mode_setting_sim2";
     Settings.System.putInt(mContext.getContentResolver(), key, 0);
 }

/**
 * The per-slot methods below skip updateActivePhoneProxy and call selectActivePhoneProxy directly,
 * so sim_id must be 0 or 1 or the null proxy is dereferenced.
 */
public Phone.DataState getDataConnectionStateGemini(int sim_id) {
    return selectActivePhoneProxy(sim_id).getDataConnectionState();    
}

/**
 * Data state for one APN type on the given slot.
 */
public Phone.DataState getDataConnectionStateGemini(String apnType, int sim_id) {
    return selectActivePhoneProxy(sim_id).getDataConnectionState(apnType);    
}


/**
 * Data activity of the given slot.
 */
public Phone.DataActivityState getDataActivityStateGemini(int sim_id) {
    return selectActivePhoneProxy(sim_id).getDataActivityState(); 
}

public void disableDnsCheckGemini(boolean b, int sim_id) {
    selectActivePhoneProxy(sim_id).disableDnsCheck(b);    
}

public boolean isDnsCheckDisabledGemini(int sim_id) {
    return selectActivePhoneProxy(sim_id).isDnsCheckDisabled();    
}

public String[] getActiveApnTypesGemini(int sim_id) {
    return selectActivePhoneProxy(sim_id).getActiveApnTypes();    
}

public String getActiveApnTypeGemini(int sim_id) {
    return selectActivePhoneProxy(sim_id).getActiveApnType();    
}

/**
 * Returns an empty string for either slot.
 */
public String getActiveApnGemini(int sim_id) {
    return "";
}

public String getApnForTypeGemini(String type, int sim_id) {
    return selectActivePhoneProxy(sim_id).getApnForType(type);    
}

public void getPdpContextListGemini(Message response, int sim_id) {
    selectActivePhoneProxy(sim_id).getPdpContextList(response);
}

public void getDataCallListGemini(Message response, int sim_id) {
    selectActivePhoneProxy(sim_id).getDataCallList(response);
}

/**
 * Returns null for either slot.
 */
public List<DataConnection> getCurrentDataConnectionListGemini(int sim_id) {
    return null;
}

public boolean getDataRoamingEnabledGemini(int sim_id) {
    return selectActivePhoneProxy(sim_id).getDataRoamingEnabled();    
}

public void setDataRoamingEnabledGemini(boolean enable, int sim_id) {
    selectActivePhoneProxy(sim_id).setDataRoamingEnabled(enable);  
}

/**
 * Returns true for either slot.
 */
public boolean isDataConnectivityEnabledGemini(int sim_id) {
    return true;
}

public boolean isDataConnectivityPossibleGemini(int sim_id){
    return selectActivePhoneProxy(sim_id).isDataConnectivityPossible();
}

public boolean isDataConnectivityPossibleGemini(String type, int sim_id){
    return selectActivePhoneProxy(sim_id).isDataConnectivityPossible(type);
}

public String getInterfaceNameGemini(String apnType, int sim_id){
    return selectActivePhoneProxy(sim_id).getInterfaceName(apnType);
}

public String getIpAddressGemini(String apnType, int sim_id) {
    return selectActivePhoneProxy(sim_id).getIpAddress(apnType);
}

/**
 * Gateway for the APN type on the given slot.
 */
public String getGatewayGeminin(String apnType, int sim_id) {
    return selectActivePhoneProxy(sim_id).getGateway(apnType);
}

public String[] getDnsServersGemini(String apnType, int sim_id) {
    return selectActivePhoneProxy(sim_id).getDnsServers(apnType);
}

public void notifyDataActivityGemini(int sim_id) {
    selectActivePhoneProxy(sim_id).notifyDataActivity();
}


/**
 * Slot ids accepted here are exactly 0 and 1.
 */
private static boolean isValidSimId(int simId) {
    return simId == 0 || simId == 1;
}

/**
 * Accepts exactly 12 type names; type must not be null, since equals is called on it.
 */
private boolean isValidApnType(String type){
    if(type.equals("default") ||
       type.equals("mms")     ||
       type.equals("supl")    ||
       type.equals("dun")     ||
       type.equals("hipri")   ||
       type.equals("fota")    ||
       type.equals("ims")     ||
       type.equals("cbs")     ||
       type.equals("dm")      ||
       type.equals("wap")     ||
       type.equals("net")     ||
       type.equals("cmmail")){
        return true;
    }
    return false;
}

// Sim index selected by the data connection setting, -1 when none
private int getDataConnectionFromSetting() {
    // The setting stores slot plus 1, with 1 assumed when missing.
    int currentDataConnectionSimId = -1;
    // Example: stored 2 gives slot 1, stored 1 or a missing value gives slot 0, stored 0 gives -1.
    currentDataConnectionSimId = Settings.System.getInt(mContext.getContentResolver(), "gprs_connection_setting", 1) - 1;
    
    logd("Default Data Setting value=" + currentDataConnectionSimId);
    return currentDataConnectionSimId;
}

/**
 * Inverse of getDataConnectionFromSetting: slot 0 is stored as 1 and slot 1 as 2.
 */
private void setDataConnectionToSetting(int simId) {
    logd("Set data connection setting to simSlot:" + simId);
    Settings.System.putInt(mContext.getContentResolver(), "gprs_connection_setting", simId + 1);
}

/**
 * Logs both slots' states, the slot ids, the switch flags, pending APN types and radio flags, with
 * gprs_op_state read under its lock.
 */
private  void dumpSimsGprsState(String prefix_str){
       logd(prefix_str + "sim1_gprs_state=" + sim_gprs_state[0] + ",sim2_gprs_state=" + sim_gprs_state[1]);   
       logd(prefix_str + "current_gprs_sim_id=" + current_use_gprs_sim_id + ",req_gprs_sim_id=" + request_use_gprs_sim_id);
       logd(prefix_str + "mExecuteAttachAfterDetach=" + mExecuteAttachAfterDetach + ",mDetachResetMode=" + mDetachResetMode);
       logd(prefix_str + "mEnableApnTypeReq_1=" + mEnableApnTypeReq[0] + ",mEnableApnTypeReq_2=" + mEnableApnTypeReq[1]);
       logd(prefix_str + "mServicePowerOffFlag_1=" + mServicePowerOffFlag[0] + ",mServicePowerOffFlag_2=" + mServicePowerOffFlag[1]);

         synchronized(mGprsOpStateSync){
             logd(prefix_str + "gprs_op_state=" + gprs_op_state );                    
         }
}
/**
 * All log helpers use the "PHONE" tag with a class prefix; DBG is not checked, so debug lines are
 * always written.
 */
private static void logv(String s) {
     Log.v(LOG_TAG, "[GeminiDataSubUtil] " + s);
}

private static void logd(String s) {
  Log.d(LOG_TAG, "[GeminiDataSubUtil] " + s);
}

private static void logw(String s) {
  Log.w(LOG_TAG, "[GeminiDataSubUtil] " + s);
}

private static void loge(String s) {
  Log.e(LOG_TAG, "[GeminiDataSubUtil] " + s);
}

}
