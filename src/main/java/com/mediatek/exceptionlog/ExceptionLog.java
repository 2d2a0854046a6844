/*
 * Collects exception reports and surfaces them to the user. handle parses a raw info block for
 * process and package lines, appends a backtrace of every live thread, and passes the result to
 * the native report function. notify posts a single replaceable status-bar notification and a
 * toast for each message, but only after bootCompleted has been called. The two static flags are
 * shared by notify and bootCompleted: an external exception seen at any time, even before boot,
 * leads to the shutdown prompt once boot has completed.
 */
package com.mediatek.exceptionlog;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExceptionLog
{
    static {
        Log.w("AES", "load Exception Log jni");
        System.loadLibrary("mediatek_exceptionlog");
    }
    /**
     * Fixed notification id, so each new notification replaces the previous one rather than
     * stacking.
     */
    private final static int EXCEPTION_NOTIFICATION = 1;
    public  final static String TAG = "AES";
	
	public static final String ACTION_VIEW = "com.mediatek.exceptionlog.intent.action.VIEW";
	
	/**
	 * Counts notifications posted since process start; it rises only after boot and is shown as
	 * the notification number.
	 */
	private static int sCount = 0;
	
	//record external exception
	private static boolean sExtException = false;	

	//When Bootup phase, we can not popup anything
	private static boolean sBootCompleted = false;	
	
    public ExceptionLog() {
        
    }
    
	// Native Function
    public static native void report(String exception_type, String app_packageName, String exception_title, String exception_message, String exception_detailMessage, long pid_when_anr);
    
	//--------------------------------------------------------------------------
	//	Message
	//--------------------------------------------------------------------------
	
    public static void handle(String type, String info, String pid)
    {   	
        Log.w(TAG, "Exception Log handling...");
        String proc = "";
        String pkgs = "";
        
        String detail = "";
        long lpid = 0;
        
		// Splitting on one or more newlines drops blank lines, so "Process: app\n\nPackage:
		// p1\nPackage: p2" gives three lines.
		String[] splitInfo = info.split("\n+");
		Pattern procMatcher = Pattern.compile("^Process:\\s+(.*)");
		Pattern pkgMatcher = Pattern.compile("^Package:\\s+(.*)");
		
        // The last Process line wins, while every Package line is appended with a trailing
        // newline, giving "p1\np2\n" for the example above.
        for (String s : splitInfo)
        {
        	Matcher matcher = procMatcher.matcher(s);
        	if (matcher.matches())
            {
            	proc = matcher.group(1);
            }

        	matcher = pkgMatcher.matcher(s);
        	if (matcher.matches())
            {
        		pkgs += matcher.group(1) + "\n";
            }
        }
        
        detail = "Backtrace of all threads:\n\n" + getAllThreadStackTraces();
        
        // An empty pid becomes 0; any other value must be a decimal long or parseLong throws
        // NumberFormatException.
        if (!pid.equals("")) {
		lpid = Long.parseLong(pid);
	}

        // Arguments go in positional order: process name, package list, raw info, backtrace, type,
        // pid.
        report(proc, pkgs, info, detail, type, lpid);
    } 
	
	public static void notify(Context context, Message msg) 
	{
        Log.d(TAG, "notify()");
		
		Log.d(TAG, "sExtException = " + Boolean.toString(sExtException));
		Log.d(TAG, "sBootCompleted = " + Boolean.toString(sBootCompleted));
		
		CharSequence expClass = msg.getExceptionClass();
		String ex = expClass.toString();
		
		Log.w(TAG, "Encounter " + ex);	
		
		//remember you receive external exception
		if (ex.equals("External Exception")) {
			sExtException = true;
			Log.w(TAG, "Received External Exception");
		}
		
		Log.d(TAG, "sExtException = " + Boolean.toString(sExtException));
		Log.d(TAG, "sBootCompleted = " + Boolean.toString(sBootCompleted));		
		
		if (sBootCompleted == false) {
			Log.w(TAG, "Boot up not ready, skip this notification.");
			return ;
		}
		
		sCount++;
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		
        // framework drawable resource id
        int icon = 17302368;
        CharSequence tickerText =  "Encounter Exception";
		CharSequence contentTitle = expClass;
		
        long when = System.currentTimeMillis();
		
        Notification notification = new Notification(icon, tickerText, when);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Pattern is off/on durations in milliseconds: no delay, vibrate 100, pause 200, vibrate
        // 100.
        notification.vibrate = new long[] {0, 100, 200, 100};
        notification.number  = sCount;
		
		CharSequence contentText = "Check exception index " + Integer.toString(Integer.valueOf(msg.mSeq));
		
		Intent notificationIntent = new Intent(ACTION_VIEW);
		notificationIntent.putExtra("index", msg.mSeq);
        // Opening the notification starts the view activity with the message sequence as the
        // "index" extra.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        mNotificationManager.notify(EXCEPTION_NOTIFICATION, notification);

		//Show the toast
		toast(context, "Encounter Exception");
		
		//Detect the External Exception
		if (sExtException && sBootCompleted)
			promptToShutdown(context);		
    }
	
	public static void toast(Context context, CharSequence text)
    {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }
	
	/**
	 * Marks the system ready for popups and prompts the shutdown at once if an external exception
	 * was already recorded.
	 */
	public static void bootCompleted(Context context) 
	{
		Log.d(TAG, "sExtException = " + Boolean.toString(sExtException));
		Log.d(TAG, "sBootCompleted = " + Boolean.toString(sBootCompleted));
		Log.d(TAG, "bootCompleted()");		
		
		sBootCompleted = true;
		
		Log.d(TAG, "sExtException = " + Boolean.toString(sExtException));
		Log.d(TAG, "sBootCompleted = " + Boolean.toString(sBootCompleted));
		
		//Detect the External Exception
		if (sExtException && sBootCompleted)
			promptToShutdown(context);		
	}
	
	private static void promptToShutdown(Context context)
	{
		Log.d(TAG, "promptToShutdown()");
		
		Log.w(TAG, "Process External Exception");
		
		Intent it = new Intent();
		it.setAction("com.mediatek.exceptionlog.intent.action.EXCEPTION_SHUTDOWN");
		// Needed because the context passed in may not be an activity.
		it.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		context.startActivity(it);		
	}
    
    private static String getAllThreadStackTraces() {
        Map<Thread,StackTraceElement[]> stackTraces = Thread.getAllStackTraces();
        Writer traces = new StringWriter();
        // Stays empty unless the whole loop finishes, so a write failure or an OutOfMemoryError
        // gives an empty backtrace instead of a partial one.
        String ret = "";
        try {
            Iterator<?> iter = stackTraces.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<?,?> f = (Map.Entry<?,?>)iter.next();
                StackTraceElement[] trace = (StackTraceElement[])f.getValue();
                Thread t = (Thread)f.getKey();
                // Each thread gets a header such as "main"  prio=5 Thread id=1 RUNNABLE, then one
                // tab-indented line per frame and a blank line.
                traces.write("\"" + t.getName() + "\"" + " " + (t.isDaemon() ? "daemon" : "") 
                                + " prio=" + t.getPriority() 
                                + " Thread id=" + t.getId() + " " 
                                + t.getState() + "\n");
                for (StackTraceElement s : trace) {
                    traces.write("\t" + s + "\n");
                }
                traces.write("\n");
            }
            ret = traces.toString();
        } catch(IOException e) {
            // fall back to an empty backtrace
        } catch(OutOfMemoryError e) {
            // fall back to an empty backtrace
        }
        return ret;
    }
  
}
