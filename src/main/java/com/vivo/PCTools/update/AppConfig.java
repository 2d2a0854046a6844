/*
 * Stores string key-value settings in a properties file named config inside the app's private
 * config directory. The first getAppConfig call creates one shared instance, and that instance
 * keeps the context from that first call. Every write method reads the whole file through get(),
 * changes that in-memory copy and rewrites the whole file through setProps, so each change is a
 * read-modify-write of all keys.
 */
package com.vivo.PCTools.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

@SuppressLint("NewApi")
public class AppConfig 
{
    @SuppressLint("NewApi")
	public final static String DEFAULT_SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory() + File.separator + "OSChina"+File.separator;
	
	private Context mContext;
	private static AppConfig appConfig;
	
	/**
	 * Later calls return the same instance and ignore their context argument.
	 */
	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
			appConfig.mContext = context;
		}
		return appConfig;
	}
	
	public String get(String key){
		Properties props = get();
		return (props!=null) ? props.getProperty(key) : null;
	}
	
	/**
	 * Read failures, including a missing file, are swallowed, so callers get an empty Properties
	 * rather than null.
	 */
	public Properties get(){
		FileInputStream fis = null;
		Properties props = new Properties();
		try{
			//读取app_config目录下的config 
			File dirConf = mContext.getDir("config", Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator + "config");
			props.load(fis);
		}catch(Exception e){
		}finally{
			try{
				fis.close();
			}catch(Exception e){}
		}
		return props;
	}
	
	/**
	 * The file is truncated and rewritten with exactly p. Write errors are printed, not thrown.
	 */
	private void setProps(Properties p) {
		FileOutputStream fos = null;
		try {
			// 把config建在(自定义)app_config的目录下
			File dirConf = mContext.getDir("config", Context.MODE_PRIVATE);
			File conf = new File(dirConf, "config");
			fos = new FileOutputStream(conf);

			p.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}
	
	public void set(String key, String value) {
        Properties props = get();
        props.setProperty(key, value);
        setProps(props);
    }

	/**
	 * Adds or replaces the given keys; keys not in ps are kept.
	 */
	public void set(Properties ps) {
		Properties props = get();
		props.putAll(ps);
		setProps(props);
	}

	/**
	 * Absent keys are skipped, and the file is rewritten even when nothing was removed.
	 */
	public void remove(String... key) {
		Properties props = get();
		for (String k : key)
			props.remove(k);
		setProps(props);
	}
	
}
