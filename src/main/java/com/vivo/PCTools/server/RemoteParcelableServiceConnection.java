/*
 * Binds an Activity to a remote AIDL service found by the action
 * vivo.intent.action.bindRemoteService and forwards app-move and theme-install calls to it. The
 * service field is the connection state. onServiceConnected sets it asynchronously after
 * safelyConnectTheService, and onServiceDisconnected or safelyDisconnectTheService clears it. The
 * call methods make no remote call while it is null.
 */
package com.vivo.PCTools.server;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.vivo.BGPCTools.Service.ICallback;
import com.vivo.BGPCTools.Service.IRemoteVivoService;
import com.vivo.PCTools.util.LogUtil;

public class RemoteParcelableServiceConnection implements ServiceConnection {
    static final String VIVO_INTENT_ACTION_BIND_MESSAGE_SERVICE =
            "vivo.intent.action.bindRemoteService";
    private static final String AIDL_MESSAGE_SERVICE_PACKAGE = "com.remote.service";
    private static final String AIDL_MESSAGE_SERVICE_CLASS = ".RemoteDoCMDService";
    private static final String LOG_TAG = RemoteParcelableServiceConnection.class.getName();

    private IRemoteVivoService service;
    private Activity parent = null;
    public RemoteParcelableServiceConnection(Activity parent) {
        this.parent = parent;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder ibinder) {
        Log.d(LOG_TAG, "The service is now connected!");
        service = IRemoteVivoService.Stub.asInterface(ibinder);
        Log.d(LOG_TAG, "Querying the message...");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        Log.d(LOG_TAG, "The connection to the service got disconnected unexpectedly!");
        service = null;
    }

    /**
     * Binding is asynchronous: service stays null until onServiceConnected runs, so calls made
     * right after this return their not-connected results.
     */
    public void safelyConnectTheService(){
        if (service == null) {
            Intent intent = new Intent();
            intent.setAction(VIVO_INTENT_ACTION_BIND_MESSAGE_SERVICE);
            parent.bindService(intent, this, Activity.BIND_AUTO_CREATE);
            Log.d(LOG_TAG, "The Service will be connected soon (asynchronus call)!");
        }
    }

    /**
     * Clears the field itself, because unbinding does not call onServiceDisconnected.
     */
    public void safelyDisconnectTheService(){
        if (service != null) {
            this.service = null;
            parent.unbindService(this);
            Log.d(LOG_TAG, "The connection to the service was closed.!");
        }

    }    
    /**
     * Returns -2 when not connected and -1 when the remote call throws RemoteException. Otherwise
     * it returns the value MoveApp gives back.
     */
    public int CallRemouteMoveApp(String packagename,int MovePlace) {
    	int moveret=-2;
    	if (service == null) {

        }else{
        	moveret=-1;
        	try {
				   moveret=service.MoveApp(packagename, MovePlace);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        	 Log.d(LOG_TAG, "moveret = " + moveret);
        }
    	return moveret;
    }
    /**
     * There is no return value, so any outcome reaches the caller only through isf. When not
     * connected, nothing is sent.
     */
    public void CallRemoteInstallTheme(String ThemePath,ICallback isf) {
    	LogUtil.logD(LOG_TAG, "use mthod CallRemoteInstallTheme");
    	
    	 if (service != null) {
    		 try {
    			 service.installT(ThemePath, isf);
    		 } catch (RemoteException e) {
    			 e.printStackTrace();
    		 }
    	 }
    }
 }
