/*
 * Installs a theme package from a path given in the launching intent, walking a fixed sequence of
 * stages on the main thread, and reports success or failure back over a network channel when the
 * activity is destroyed. onCreate reads the intent extras and posts the first message;
 * InstallHandler then calls advanceStep once per message. advanceStep clears the theme directory,
 * unzips the package and stops launcher processes, applies the desktop and lock wallpapers, and
 * then schedules finishInstall. Every stage works inside the static themeDir and may clear the
 * shared installOk flag, while themeUid, read from the package's theme.xml, feeds the final
 * database update. onDestroy turns installOk into the reply code sent to the requesting channel.
 */
package com.vivo.PCTools.MainActivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.PCTools.R;
import com.vivo.PCTools.Pcserver.PcServer;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.theme.ThemeDbContract;
import com.vivo.PCTools.theme.ThemeItem;
import com.vivo.PCTools.theme.ThemeListParser;
import com.vivo.PCTools.util.Config;
import com.vivo.PCTools.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jboss.netty.channel.Channel;

public class InstallThemeActivity extends Activity
{

    private static final String TAG = InstallThemeActivity.class.getSimpleName();
    
    private InstallHandler handler;
    private String themePath;
    /**
     * Message and channel ids come from the intent and are echoed in onDestroy, so the reply goes
     * back to the request that started the install.
     */
    private int messageId = 0; // 消息id
    private int channelId = 0; // channel id
    /**
     * step counts completed stages from 0; advanceStep runs stages 1 to 5, and scheduleFinalStep
     * lifts it to maxSteps, which is also the progress bar's maximum.
     */
    private int step = 0; // 安装步骤
    private int maxSteps = 6; // 最多有多少步骤
    ActivityManager activityManager = null;
    private ProgressBar mProgress;
    /**
     * Both wallpaper flags are overwritten in onCreate, and Bundle.getBoolean returns false when
     * an extra is missing, so an intent without them sets no wallpaper.
     */
    private boolean setDesktopWallpaper = true; // 设置桌面壁纸
    private boolean setLockWallpaper = true; // 设置锁屏壁纸

    private static String themeDir; // 主题目录
    private AlertDialog progressDialog;

    /**
     * installOk starts true for each run and is only ever cleared; any failing stage leaves it
     * false, and onDestroy reports it.
     */
    private boolean installOk;
    /**
     * themeUid stays null unless the package holds a theme.xml that describes exactly one theme;
     * while it is null, the second half of updateThemeDatabase is skipped.
     */
    private String themeUid; // 主题的uid

    static {
        
        // themeDir is chosen once per process; onCreate may replace it by a setting. Every later
        // path (wallpapers, zip targets, the containment check) is built by appending to it and
        // depends on its trailing slash.
        if (Config.HARDWARE.startsWith("qcom")) {
        	// On hardware whose name starts with the given prefix, two specific models use a
        	// shared directory; elsewhere the first directory is used only if it already exists.
        	if(Config.MODEL.equals("vivo V1") || Config.MODEL.equals("vivo S1"))
        		themeDir = "/data/shared/theme/";
        	else
        		themeDir = "/data/bbkcore/theme/";
		} else {
			File themes = new File("/data/bbkcore/theme");
			if (themes.exists() && themes.isDirectory()) {
				themeDir = "/data/bbkcore/theme/";
			} else {
				themeDir = "/data/core/theme/";
			}
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_assistant_main);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.sliding_menu_assistant);
        
        Button exit = (Button) findViewById(R.id.bt_operate);
        exit.setText("");
        
        ImageButton back = (ImageButton) findViewById(R.id.bt_back);
        back.setVisibility(View.GONE);
        
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // The handler runs on the main looper, so every stage can touch the progress bar and the
        // dialog directly.
        handler = new InstallHandler(this);
        
        if (progressDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = View.inflate(this,R.layout.activity_assistant_dialog, null);
			mProgress = (ProgressBar) view.findViewById(R.id.progress);
			mProgress.setMax(maxSteps);

			TextView message = (TextView) view.findViewById(R.id.message_text);
			message.setText(R.string.install);
			builder.setCancelable(false);
            builder.setView(view);
            progressDialog = builder.create();
	        // The dialog is typed as a system alert window so it stays above other windows while
	        // launchers are killed; that window type needs the system-alert-window permission.
	        progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			progressDialog.setOnDismissListener(dismissListener);
            progressDialog.show();
		}else{
			progressDialog.show();
		}
        // 安装主题的状态
        installOk = true;
        step = 0;
        // getExtras is used without a null check, so the launching intent must carry the extras.
        Bundle b = getIntent().getExtras();
        themePath = b.getString("path");
        messageId = b.getInt("msgId");
        channelId = b.getInt("channelId");
        LogUtil.logD(TAG, "path = " + themePath);
        setDesktopWallpaper = b.getBoolean("DesktopW");
        setLockWallpaper = b.getBoolean("LockW");
        // The setting "pctools.theme.dir" (ending in "/") points the theme directory elsewhere
        // where /data is not writable, as on the host.
        themeDir = System.getProperty("pctools.theme.dir", themeDir);
        
        // Calling removeMessages before sending keeps at most one pending step message; the first
        // stage runs 200 ms after creation.
        Message msg = handler.obtainMessage(0);
        handler.removeMessages(msg.what);
        handler.sendMessageDelayed(msg, 200);
    }

    /**
     * The listener drops the dialog reference only when dismissal comes before the last stage, as
     * on the missing-file path; finishInstall dismisses at step 6, where the reference is kept.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
    {

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            if (step < maxSteps)
            {
                if (progressDialog != null)
                {
                    progressDialog = null;
                }
            }
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 发送安装结果信息
        Channel channel = PcServer.getInstance().getAllChannels().find(channelId);

        if (channel != null)
        {
            Packet packet = new Packet();

            packet.setVersion((short) 0x01);
            packet.setMegId(messageId);
            packet.setModule((short) 11);
            packet.setCmd((byte) 1);
            // Reply code 0 reports success and 1 reports failure; the packet carries no body.
            packet.setRelyCode((byte) (installOk ? 0x00 : 0x01));
            packet.setHeadLength((short) 0);
            packet.setBodyLength(0);

            channel.write(packet);
            
            // The channel is removed from the server's group after its one reply is written.
            PcServer.getInstance().getAllChannels().remove(channel);
        }
    }

    /**
     * The theme file is checked again before every stage, so a package deleted mid-install aborts
     * at the next message. On that path the dialog is dismissed, installOk is cleared and the
     * activity finishes, which sends the failure reply.
     */
    final void advanceStep()
    {
        if (! fileExists(themePath))
        {
            String failureFileNotFound = this.getResources().getString(R.string.install_file_not_find);
            Toast.makeText(this, failureFileNotFound, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            installOk = false;
            finish();
        }
        else 
        {
            // Stages are chosen by the incremented step; for example, the third message handled
            // runs the desktop wallpaper stage.
            step ++;
            mProgress.setProgress(step);
            
	        if (step == 1) {
	            // 第一步是清除主题目录
	            clearThemeDir();
	            scheduleNextStep();
	        } else if (step == 2) {
	            // 第二步的任务是杀掉launcher和解压主题
	            killLauncherProcesses();
	            scheduleNextStep();
	        } else if (step == 3) {
	            // 第三步设置桌面壁纸
	            applyDesktopWallpaper();
	            scheduleNextStep();
	        } else if (step == 4) {
	            // 第四步设置锁屏壁纸
	            applyLockWallpaper();
	            scheduleNextStep();
	        } else if (step == 5) {
	            // 最后一步是更新数据库和后台关闭
	            scheduleFinalStep();
	        }
        }
    }

    /**
     * Uses what 0 as onCreate does, so the next advanceStep runs after 200 ms and leaves the main
     * thread free to redraw the progress bar.
     */
    private void scheduleNextStep() {
		Message msg = handler.obtainMessage(0);
		handler.removeMessages(msg.what);
		handler.sendMessageDelayed(msg, 200);
    }

    /**
     * Empties themeDir but keeps any subdirectory whose name contains "3party"; top-level files
     * are always deleted. If themeDir exists as a file, it is replaced by an empty directory. If
     * the directory cannot be created, the method returns before the chmod.
     */
    private void clearThemeDir() {
        File dir = new File(themeDir);

        // 检查文件或者目录是否存在，不存在创建
        if (! dir.exists()) {
            if (!dir.mkdir())
            {
                return;
            }
        } else { // 已经存在
            if (dir.isDirectory()) {
                String[] children = dir.list();
                if (children == null) {
                    return;
                }
                for (String item : children) {
                    File tempFile = new File(dir.getPath() + "/" + item);
                    if (tempFile.isFile()) {
                        tempFile.delete();
                    } else {
                    	if(!item.contains("3party")){
                    		deleteRecursive(tempFile);
                    	}
                    }
                }
            } else {
                dir.delete();
                dir.mkdir();
            }
        }

        // The chmod runs through sh -c with themeDir appended; its output and exit status are not
        // read, and an IOException is ignored.
        final String[] cmds = {"sh", "-c", ""};
        Runtime runtime = Runtime.getRuntime();

        try
        {
            cmds[2] = "chmod 777 " + themeDir;
            runtime.exec(cmds);
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Despite the name, this stage first unzips the package, so the launchers restart against the
     * new files. An exception from any kill call clears installOk but does not stop the install.
     */
    private void killLauncherProcesses() {
            // 解压主题包
            extractTheme(themePath);
            
            try
            {
                // 杀掉主程序
                activityManager.killBackgroundProcesses("com.bbk.launcher2");
                activityManager.killBackgroundProcesses("com.bbk.launcher.root");
                // 杀scene程序
                activityManager.killBackgroundProcesses("com.bbk.scene.indoor");
                activityManager.killBackgroundProcesses("com.bbk.scene.earth");
                activityManager.killBackgroundProcesses("com.scenelancher.outdoor");
                killSceneLaunchers();
            } catch (Exception ex) {
                ex.printStackTrace();
                installOk = false;
            }
    }
    
    /**
     * An IOException ends extraction at the entry that failed, leaving earlier entries on disk,
     * and is reported only through installOk.
     */
    private void extractTheme(String path) {
        try {
            unzipTheme(path);
        } catch (IOException e) {
            installOk = false;
        }
    }

    private void unzipTheme(String path) throws IOException{
        // An empty path only clears installOk; advanceStep already stops on a missing file before
        // this point is reached.
        if (TextUtils.isEmpty(path)) {
            installOk = false;
            return;
        }
        
        ZipInputStream in = new ZipInputStream(new FileInputStream(path));
        try {
        ZipEntry zipEntry;
        // 直接调用chmod而不经过shell，文件名不会被当作命令解析
        String[] cmds = {"chmod", "777", ""};
        Runtime runtime = Runtime.getRuntime();
        while ((zipEntry = in.getNextEntry()) != null) {
            String entryName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                // Directory entry names end in a slash, which is cut off; for example,
                // "wallpaper/" becomes "wallpaper".
                String dirName  = entryName.substring(0, entryName.length() - 1);
                File dir = new File(themeDir + File.separator + dirName);
                // An entry that resolves outside themeDir is skipped and installOk is cleared, but
                // the remaining entries are still extracted.
                if (!isInsideThemeDir(dir)) {
                    installOk = false;
                    continue;
                }
                if (!dir.exists()) {
                    try {
                        dir.mkdir();
                    } catch (Exception ex) {
                        installOk = false;
                    }
                }
                cmds[2] = dir.getAbsolutePath();
                runtime.exec(cmds);
            } else {
                File file = new File(themeDir + File.separator + entryName);
                if (!isInsideThemeDir(file)) {
                    installOk = false;
                    continue;
                }
                if (file.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent directories are created because an archive may list a file before its
                    // directory entry, or with no directory entry at all.
                    file.getParentFile().mkdirs();
                }

                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[1024];
                    int length;
                    // in.read returns -1 at the end of the current entry, not of the whole
                    // archive, so this loop copies exactly one entry.
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                        out.flush();
                    }
                } finally {
                    out.close();
                }

                cmds[2] = file.getAbsolutePath();
                runtime.exec(cmds);
                // 取得uid
                if(file.getAbsolutePath().endsWith("theme.xml")){
                    FileInputStream is=null;
					try {
						is = new FileInputStream(file.getAbsolutePath());
						SAXParserFactory spf = SAXParserFactory.newInstance();
						// the parser matches local names
						spf.setNamespaceAware(true);
						// 禁止加载外部实体
						try {
							spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
							spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (Exception ignored) {
							// 解析器不支持时保持默认设置
						}
						SAXParser parser = spf.newSAXParser();
						// 解析主题描述文件
						ThemeListParser handler = new ThemeListParser();
						parser.parse(is, handler);
						ArrayList<ThemeItem> list = handler.getThemeItemList();
						// The uid is taken only when exactly one item is parsed; zero or several
						// items leave themeUid unchanged.
						if (list.size() == 1) {
							ThemeItem mThemeItem = list.get(0);
							themeUid = mThemeItem.getId();
							Log.d(TAG, "get uid = " + themeUid + "frome theme.xml");
						}
					} catch (Exception e) {
						// 解析失败时不取uid
					}finally{
						if(is != null)
						    is.close();
					}
                }
            }
        }

        } finally {
            in.close();
        }
    
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. With
     * themeDir "/data/core/theme/", an entry "../x" resolves to "/data/core/x" and fails. A
     * sibling such as "/data/core/themeX" also fails, because the base is matched with a trailing
     * separator.
     */
    private static boolean isInsideThemeDir(File file) throws IOException {
        String base = new File(themeDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    private void applyDesktopWallpaper()
    {
        // 设置桌面壁纸
        if (setDesktopWallpaper) {
            // Relies on themeDir ending in a slash. A missing or unreadable image skips the
            // desktop wallpaper without clearing installOk.
            File dWall = new File(themeDir + "wallpaper/default_wallpaper.jpg");

            if (dWall.exists() && dWall.canRead()) {
                try {
                    InputStream is = new FileInputStream(dWall);
                    setWallpaper(is);
                    is.close();
                } catch (Exception ex) {
                    installOk = false;
                }
            }
        }

    }

	private void applyLockWallpaper()
    {

        // 设置锁屏壁纸
        if (setLockWallpaper) {
            // Unlike the desktop stage, a missing or undecodable lock image clears installOk.
            Bitmap bitmap = BitmapFactory.decodeFile(themeDir + "wallpaper/default_lock_wallpaper.jpg");
            if (bitmap == null) {
                installOk = false;
            } else {
                try {
                    // 部分项目上反射调用会抛出异常

                    WallpaperManager wm = (WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE);   
                    // Two setters are tried in turn through reflection. A failure of the first is
                    // ignored and a failure of the second is only logged; neither clears
                    // installOk.
                    if(wm != null){
                        try {
                            Method method = wm.getClass().getMethod("setLockScreenBitmap", Bitmap.class);
                            method.invoke(wm, bitmap);     
                        } catch (Exception ex){
                            // 不支持该方法时忽略
                        }
                    } 

          		  Class<?> VivoWallManager = Class.forName("com.vivo.common.utils.VivoWallpaperManager");   
          		  Method getInstance = VivoWallManager.getMethod("getInstance", Context.class);   
          		  Object VivoWallManagerObject = getInstance.invoke(null, this);     
          		  
          		  Class[] ptypesSetLockScreen = new Class[1]; 
          		  ptypesSetLockScreen[0] = Bitmap.class;
          		  Method setLockScreen = VivoWallManagerObject.getClass().getMethod("setLockScreen", ptypesSetLockScreen);
          		  setLockScreen.invoke(VivoWallManagerObject, bitmap);
                } catch (Exception e) {
                	LogUtil.logD(TAG, e.getMessage());
                }
                // 通知MTK项目锁屏壁纸已设置
                Intent intent = new Intent("com.mediatek.lockscreen.action.WALLPAPER_SET");
                intent.putExtra("com.mediatek.lockscreen.extra.COMPLETE", true);
                this.sendBroadcast(intent);
            }
        }
    }

    /**
     * Counts step 5 up to maxSteps and posts what 1, so the handler calls finishInstall instead of
     * advanceStep.
     */
    private void scheduleFinalStep() {
        step ++;
        mProgress.setProgress(step);
		Message msg = handler.obtainMessage(1);
		handler.removeMessages(msg.what);
		handler.sendMessageDelayed(msg, 200);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // 完成所有安装步骤的最后收尾工作：更新数据库和关闭对话框
    /////////////////////////////////////////////////////////////////////////////////////
    
    final void finishInstall()
    {
        // Dismissal happens at step 6, so dismissListener keeps progressDialog.
        progressDialog.dismiss();
        
        // 杀百度搜索栏
        activityManager.killBackgroundProcesses("com.baidu.searchbox");
        // 清除安装器的缓存
        activityManager.killBackgroundProcesses("com.android.applicationmanager");
        // 清除设置的缓存
        activityManager.killBackgroundProcesses("com.android.settings");

        // The database is updated after the extra processes are stopped and before finish, which
        // leads onDestroy to send the reply.
        updateThemeDatabase();

        step = 0;
        mProgress.setProgress(step);
        
        this.finish();

    }

    /**
     * Null or empty names count as missing, and a SecurityException from exists is logged and
     * treated as missing.
     */
    private boolean fileExists(String fileName)
    {
        if (fileName == null || "".equals(fileName))
        {
            return false;
        }

        boolean result = false;
        File file = new File(fileName);
        try
        {
            result = file.exists();
        }
        catch (SecurityException ex)
        {
        	ex.printStackTrace();
        }
        return result;
    }

    // 递归删除目录和文件
    private void deleteRecursive(File f) {
        // A path that is not a directory is left alone. Inside a directory, files are deleted,
        // subdirectories are recursed into, and the directory itself is removed last. Unlike
        // clearThemeDir, no name is spared.
        if (f.isDirectory()) {
            String[] children = f.list();
            for (String item : children) {
                File tempFile = new File(f.getPath() + "/" + item);
                if (tempFile.isFile()) {
                    tempFile.delete();
                } else {
                    deleteRecursive(tempFile);
                }
            }
            f.delete();
        }
    }
    
    // 更新数据库
    private void updateThemeDatabase() {
		// Works in two passes. First, the row currently applied (state 4) is moved back to an
		// installed state. Then the new theme's row is marked 4, or inserted if absent. For
		// example, a previous row with type 1 becomes state 3, and the row whose uid matches
		// themeUid becomes 4.
		Cursor c = null;
		// 取得应用前一个主题并反应到数据库
		try {
			c = getContentResolver().query(ThemeDbContract.CURRENT_URI, null,
					"state = 4", null, null);
			if (c != null && c.moveToFirst()) {
				// 取得当前主题的ID
				int currentIndex = c.getInt(0);
				Log.d(TAG, "last applyed theme index is: " + currentIndex);
				// 现在改为已安装状态
				String where = "_id = " + currentIndex;
				ContentValues values = new ContentValues();
				// Columns are read by position from a null projection, so they depend on the
				// provider's column order: 0 as the row id and 4 as the type. Only types 0 and 1
				// are given a new state.
				int type = c.getInt(4);
				if (type == 0) {
					values.put("state", 0);
				} else if (type == 1) {
					values.put("state", 3);
				}
				getContentResolver().update(ThemeDbContract.CURRENT_URI,
						values, where, null);
			} else {
				Log.d(TAG, "get applyed item: nothing");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}

		// 取得当前应用的主题并反应到数据库
		if (themeUid != null && !"".equals(themeUid)) {
			// The uid is bound as a selection argument rather than joined into the selection text.
			String where = "uid = ?";
			c = null;
			try {
				c = getContentResolver().query(ThemeDbContract.CURRENT_URI,
						null, where, new String[] { themeUid }, null);
				if (c != null && c.moveToFirst()) {
					// 取得当前主题的ID
					int currentIndex = c.getInt(0);
					Log.d(TAG, "current applyed theme index is: "
							+ currentIndex);
					// 现在改为已应用状态
					where = "_id = " + currentIndex;
					ContentValues values = new ContentValues();
					values.put("state", 4);
					getContentResolver().update(ThemeDbContract.CURRENT_URI,
							values, where, null);
				} else { // 如果当前应用的主题没在数据库中，则插入该数据
					// A theme missing from the table is inserted as type 0, with the package path
					// as its filename.
					ContentValues values = new ContentValues();
					values.put("uid", themeUid);
					values.put("state", 4);
					values.put("filename", themePath);
					values.put("type", 0);
					getContentResolver().insert(ThemeDbContract.CURRENT_URI,
							values);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
		}

    }
    
    /**
     * 杀死以及退到后台的scenelauncher
     */
   private void killSceneLaunchers() {
		// Every package with an activity answering the scene action has its background processes
		// killed; an empty result kills nothing.
		PackageManager pm = getPackageManager();
		Intent intent = new Intent();

		intent.setAction("com.bbk.launcher.action.SCENE");
		List<ResolveInfo> lst = pm.queryIntentActivities(intent, 0);

		if (lst == null)
		{
    		return;
    	}

    	for (ResolveInfo info : lst)
    	{
    	     if (activityManager != null) {
    	         activityManager.killBackgroundProcesses(info.activityInfo.packageName);
    	     }
    	}
    }

    /** Runs the install steps on the main thread: what 0 advances a step, what 1 finishes. */
    static class InstallHandler extends Handler {
        private final InstallThemeActivity activity;

        InstallHandler(InstallThemeActivity activity) {
            // Bound to the main looper whatever thread creates it. It holds the activity strongly,
            // so pending messages keep the activity reachable until they run.
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored.
            if (msg.what == 0) {
                activity.advanceStep();
            } else if (msg.what == 1) {
                activity.finishInstall();
            }
        }
    }
}
