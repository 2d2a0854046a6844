/*
 * Reads the Linux /proc files to report total memory and the CPU description as display strings.
 * getTotalMemory reads only the first line of /proc/meminfo and, when it is the MemTotal entry,
 * passes its kilobyte count to formatSize, which divides by 1024 into MB, GB or TB and rounds to a
 * whole number. getCpuInfo joins the words of the first /proc/cpuinfo line, from the third onward,
 * into a one-element array. Neither method keeps state between calls.
 */
package com.vivo.PCTools.myphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

public class PhoneInfo {
	
	private String TAG = "PhoneInfo";
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
           intent.getIntExtra("level", 0);
        }
     };

    /**
     * Returns null when the first line is absent, doesn't start with MemTotal, or anything is
     * thrown while reading, because the catch takes every Throwable; only the close in finally can
     * throw IOException.
     */
    public String getTotalMemory() throws IOException {
        String filePath      = "/proc/meminfo";         // 系统内存信息文件
        String lineString    = "";                      // 一行
        String[] strs        = null;                    // 一个包含一行中所有参数的数组
        String totalMemValue = null;                    // 得到了总内存值
        FileReader fileReader     = null;
        BufferedReader bufferedReader = null;
        
        try {
            // 只读形式打开文件，创建FileReader对象
            fileReader = new FileReader( filePath );
            
            // 这里创建BufferedReader对象类，主要是使用其读取一行的方法readLine()
            // 构造方法中的8192即字符缓存的大小，这里可以自定义
            bufferedReader = new BufferedReader( fileReader, 8192);
            
            // 读取一行，赋给lineString
            lineString = bufferedReader.readLine();
            
            if ( lineString != null ) {
	            Log.i( TAG, "---" + lineString );
	            
	            if ( lineString.startsWith( "MemTotal" ) ) {
	                // For example "MemTotal:  3887012 kB" splits into "MemTotal:", "3887012" and
	                // "kB", so index 1 holds the kilobyte count.
	                strs          = lineString.split("\\s+");
	                totalMemValue = strs[1];
	                int MemTotalSize = Integer.valueOf( totalMemValue ); // MemTotal的值，单位为KB
	                totalMemValue  = this.formatSize( MemTotalSize );    // 计算好了，可以直接使用
	            }
            }
        }
        catch (Throwable ex) {
        	
        }
        finally {
            if ( bufferedReader != null ) {
            	bufferedReader.close();
            }
        }
        
        return totalMemValue;
    }
    
    // CPU的信息
    public String[] getCpuInfo() {
        String filePath        = "/proc/cpuinfo";        // 系统CPU信息文件
        String lineString      = "";                     // 一行
        String[] strs          = null;                   // 一个包含一行中所有参数的数组
        // A one-element array lets the loop append to cpuInfo[0]; it stays "" if the file cannot
        // be opened.
        String[] cpuInfo       = { "" };                 // 第一行从第三个参数起拼接的结果
        FileReader fileReader       = null;
        BufferedReader bufferedReader   = null;
        
        try {
            // 只读形式打开文件，创建FileReader对象
            fileReader    = new FileReader( filePath );
            
            // 这里创建BufferedReader对象类，主要是使用其读取一行的方法readLine()
            // 构造方法中的8192即字符缓存的大小，这里可以自定义
            bufferedReader = new BufferedReader( fileReader, 8192);
            
            // 读取第一行，分割放入数组中
            lineString = bufferedReader.readLine();
            strs       = lineString.split("\\s+");
            // Index 0 is the field name and index 1 the colon, so "Processor : ARMv7 rev 1" gives
            // "ARMv7 rev 1 " with a trailing space.
            for ( int i = 2; i < strs.length; i++ ) {
                cpuInfo[0] += strs[i] + " ";            
            }
            bufferedReader.close();
        }
        catch (IOException ex) {
        	  
        }
        
        return cpuInfo;
    }
    
    /**
     * Values below 1024 get no unit suffix; for example 3887012 becomes 3795.9 after one division,
     * which is still at least 1024, so a second division gives 3.7, printed as "4GB".
     */
    public String formatSize( int size ) {
        float fsize = size;
        float tmp;
        String unit = null;
        
        if ( size >= 1024 ) {
            unit = "MB";
            tmp  = size / 1024.0f;
            
            if ( tmp >= 1024 ) {
            	unit = "GB";
            	tmp  = (float)( tmp / 1024.0 );
            }
            
            if ( tmp >= 1024 ) {
            	unit = "TB";
            	tmp  = (float)( tmp / 1024.0 );
            }
            
            fsize = tmp;
        }
        
        // The "#0" pattern keeps no fraction digits and rounds half-even, so 2.5 prints as "2".
        DecimalFormat df = new DecimalFormat( "#0" );
        StringBuilder resultBuffer = new StringBuilder( df.format( fsize ) );
        
        if ( unit != null ) {
            resultBuffer.append( unit );
        }
        
        return resultBuffer.toString();
    }
}
