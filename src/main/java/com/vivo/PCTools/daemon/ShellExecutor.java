/*
 * Runs shell commands through a system binder service that is looked up by name via reflection on
 * the hidden ServiceManager class, and offers helpers that capture a command's output.
 * execShellForString redirects stdout and stderr into a file under the app cache path, makes that
 * file world-readable with a second command, then reads it back; execShellForInt trims and parses
 * that text. Failures are logged and turned into sentinel values instead of being thrown: -1 from
 * execShell, -999 from execShellForInt and an empty string from execShellForString.
 */
package com.vivo.PCTools.daemon;

import android.os.IBinder;
import android.util.Log;

import com.vivo.PCTools.BaseApplication;

import java.io.FileInputStream;
import java.lang.reflect.Method;

public class ShellExecutor {
	
	/** 
	* @Title: execShell 
	* @Description: 执行Shell命令
	* @param command
	* @return int    返回值 
	*/
	public static int execShell(String command) {
		Log.i("ShellCommand", "execShell:"+command);
		DaemonServiceStub daemonService = null;
		// Stays -1 if the service lookup fails or runShell throws.
		int result = -1;
		
		try {
			// ServiceManager is not public SDK API, so getService is reached by reflection; for a
			// static method the receiver passed to invoke is ignored.
			Class<?> c = Class.forName("android.os.ServiceManager");
			Method m = c.getMethod("getService", new Class[] {String.class});
			IBinder iBinder = (IBinder) m.invoke(c, "vivo_daemon.service");
		
			daemonService = DaemonServiceStub.asInterface(iBinder);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("ShellCommand", "Cannot connect to the vivo_daemon.service", e);
			return result;
		}
		
		if (daemonService != null) {
			try {
				result = daemonService.runShell(command);
				Log.i("ShellCommand","run shell sync cmd sucess, result "+result);
			} catch (Exception e) {
				Log.e("ShellCommand","run shell cmd failed!"+e);
			}
		} else {
			Log.e("ShellCommand", "Cannot connect to the vivo_daemon.service");
		}
		
		return result;
	}
	
	/** 
	* @Title: execShellForInt 
	* @Description: 执行Shell命令返回结果为Integer类型
	* @param command
	* @param filename
	* @return int    返回值 
	*/
	public static int execShellForInt(String command,String filename) {
		int numCode = -999;
		String strCode = execShellForString(command,filename).trim();
		//在此处解析结果
		if(strCode!=null && strCode!="") {

				try {   
					numCode = Integer.parseInt(strCode);
				} catch (java.lang.NumberFormatException e) {
					e.printStackTrace();
					Log.e("ShellCommand", "Parse Error!The result is not a Integer!");
				}
		
		}
		return numCode;
	}
	
	/** 
	* @Title: execShellForString 
	* @Description: 执行Shell命令返回结果为字符串类型
	* @param cmd
	* @param filename
	* @return String    返回值 
	*/
	public static String execShellForString(String cmd,String filename) {
		String pResult = "";
		if(cmd==null || cmd.equals(""))
			return pResult;
		else {
			String path = BaseApplication.cachePath+filename;
			
			// Both output streams go to the file, so error text ends up in the returned string as
			// well.
			execShell(cmd+" > "+path+" 2>&1");
			String chmod_cmd = "chmod 666 "+path;
			execShell(chmod_cmd);
			
            String result = "";  
            
            try {
			    FileInputStream fin = new FileInputStream(path);  
	            
	            int length = fin.available();  
	  
	            byte[] buffer = new byte[length];  
	            fin.read(buffer);  
	            result = new String(buffer);  
	  
	            fin.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

          pResult = result;
		}
		
		return pResult;
	}

}
