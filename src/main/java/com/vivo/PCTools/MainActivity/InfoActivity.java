/*
 * Shows a device summary fragment: hardware and firmware fields read from Config, DeviceInfo and
 * system services, plus SD card usage split by file category in a CategoryBar. onCreateView binds
 * the views and fills the device fields once. It then builds the category bar and its index map,
 * and calls updateUI, which shows either the storage section or a no-storage tip. A media
 * mount/unmount receiver registered on the application context re-runs updateUI on each event and
 * is unregistered in onDestroy.
 */
package com.vivo.PCTools.MainActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.PCTools.FtpRemote.Util;
import com.vivo.PCTools.PhoneInfo.CategoryBar;
import com.vivo.PCTools.R;
import com.vivo.PCTools.storage.DeviceInfo;
import com.vivo.PCTools.util.Config;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.transfer.file.explore.CategoryInfo;
import com.vivo.transfer.file.explore.FileCategoryHelper;
import com.vivo.transfer.file.explore.FileCategoryHelper.FileCategory;
import com.vivo.transfer.file.explore.StorageUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class InfoActivity extends Fragment {

	private View mRootView;
	private Activity mActivity;
	private FileCategoryHelper mFileCagetoryHelper;
	private CategoryBar mCategoryBar;
	/**
	 * Maps each category in FileCategoryHelper.sCategories to its position in that array; that
	 * position is the slot index used in the CategoryBar. Filled in setupCategoryInfo.
	 */
	private HashMap<FileCategory, Integer> categoryIndex = new HashMap<FileCategory, Integer>();
	private RelativeLayout storage_liner1;

	private TextView phone_model_value;
	public TextView phone_cpu_value;
	private TextView phone_memory_value;
	private TextView phone_screensize_value;
	private TextView vivo_version_value;
	private TextView baseBand;
	private TextView kernel_version_value;
	private TextView imei_value;
	private IntentFilter intentFilter = null;
	/**
	 * Kept in a field so onDestroy unregisters the same instance that onCreateView registered.
	 */
	MediaMountUnMountReceiver receiver = null;
	private TextView tv_nostorage_tip ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = this.getActivity();

		mRootView = inflater.inflate(R.layout.info, container, false);
		mRootView = inflater.inflate(R.layout.info, null);
		mActivity = getActivity();
		phone_model_value =(TextView)mRootView. findViewById(R.id.phone_model_value);
		phone_cpu_value =(TextView) mRootView.findViewById(R.id.phone_cpu_value);
		phone_memory_value =(TextView) mRootView.findViewById(R.id.phone_memory_value);
		phone_screensize_value =(TextView) mRootView.findViewById(R.id.phone_screensize_value);
		vivo_version_value =(TextView) mRootView.findViewById(R.id.vivo_version_value);
		baseBand =(TextView) mRootView.findViewById(R.id.vivo_baseband_value);
		kernel_version_value =(TextView) mRootView.findViewById(R.id.kernel_version_value);
		imei_value =(TextView) mRootView.findViewById(R.id.imei_value);

		storage_liner1 =(RelativeLayout)mRootView.findViewById(R.id.storage_liner1);
		tv_nostorage_tip = (TextView)mRootView.findViewById(R.id.tv_nostorage_tip);
		// Order matters: setupCategoryInfo creates mFileCagetoryHelper and fills categoryIndex,
		// and updateUI reaches both through refreshCategoryInfo.
		Setphonebaseinfo();
		setupCategoryInfo();
		updateUI();
		intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media mount broadcasts carry a file: URI as their data, so the filter must accept that
		// scheme or it would match none of them.
		intentFilter.addDataScheme("file");
		receiver = new MediaMountUnMountReceiver();
		// Registered on the application context rather than the activity, so onDestroy must
		// unregister from that same context.
		getActivity().getApplicationContext().registerReceiver(receiver,
				intentFilter);
		return mRootView;

	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		getActivity().getApplicationContext().unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void setupCategoryInfo() {
		mFileCagetoryHelper = new FileCategoryHelper(mActivity);
		mCategoryBar = (CategoryBar) mRootView.findViewById(R.id.category_bar);

		// Bar slot i gets drawable i. setCategoryBarValue addresses slots by position in
		// sCategories, so this drawable order and that array's order must agree.
		final int[] CATEGORY_RES = { R.drawable.cat_music, R.drawable.cat_video,
				R.drawable.cat_doc, R.drawable.cat_apk, R.drawable.cat_book,
				R.drawable.cat_zip, R.drawable.cat_other };

		for (int i = 0; i < CATEGORY_RES.length; i++) {
			mCategoryBar.addCategory(CATEGORY_RES[i]);
		}

		for (int i = 0; i < FileCategoryHelper.sCategories.length; i++) {
			categoryIndex.put(FileCategoryHelper.sCategories[i], i);
		}
	}
	
	private void updateUI() {
		// update the sd card storage info
		boolean sdCardExist = StorageUtils.isSDCardReady();
		if (sdCardExist) {
			refreshCategoryInfo();
			storage_liner1.setVisibility(View.VISIBLE);
			tv_nostorage_tip.setVisibility(View.GONE);
		} else {
			storage_liner1.setVisibility(View.GONE);
			tv_nostorage_tip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the bar's full value to the card total and writes the total and free labels. It then
	 * takes each category except OTHER from the helper's scan and derives OTHER as used space
	 * minus their sum. Example: total 16 GB, free 6 GB and known categories 7 GB give OTHER = 16 −
	 * 6 − 7 = 3 GB.
	 */
	public void refreshCategoryInfo() {
		Util.SDCardInfo sdCardInfo = Util.getSDCardInfo();
		if(sdCardInfo != null){
			mCategoryBar.setFullValue(sdCardInfo.total);
			setTextView(R.id.sd_total_text, getString(R.string.sd_total_space,Util.convertStorage(sdCardInfo.total)));
			setTextView(R.id.sd_free_text,getString(R.string.sd_free_space,Util.convertStorage(sdCardInfo.free)));
		}		
		// Rescans category sizes so that getCategoryInfos below returns current values.
		mFileCagetoryHelper.refreshCategoryInfo();
		long allCategorySize = 0;

		// compute other category size
		for (FileCategory fc : FileCategoryHelper.sCategories) {
			CategoryInfo categoryInfo = (CategoryInfo) mFileCagetoryHelper.getCategoryInfos()
					.get(fc);

			if (fc != FileCategory.OTHER) {
				setCategorySize(fc, categoryInfo.size);
				setCategoryBarValue(fc, categoryInfo.size);
				allCategorySize += categoryInfo.size;
			}
		}
		// OTHER needs both total and free, so it is only updated when card info was obtained;
		// otherwise its label and slot keep their previous values.
		if (sdCardInfo != null) {
			long otherSize = sdCardInfo.total - sdCardInfo.free
					- allCategorySize;
			setCategorySize(FileCategory.OTHER, otherSize);
			setCategoryBarValue(FileCategory.OTHER, otherSize);
		}

		// update the category bar
		 if (mCategoryBar.getVisibility() == View.VISIBLE) {
		 mCategoryBar.startAnimation();
		 }

	}

	/**
	 * Maps a category to its size TextView and label string. A category with no case here leaves
	 * id and sid at 0, so no text is written for it.
	 */
	private void setCategorySize(FileCategory f, long size) {
		int id = 0;
		int sid = 0;
		switch (f) {
		case MUSIC:
			id = R.id.category_music_size;
			sid = R.string.category_music;
			break;
		case VIDEO:
			id = R.id.category_vidio_size;
			sid = R.string.category_video;
			break;
		case OFFICE:
			id = R.id.category_doc_size;
			sid = R.string.category_doc;
			break;
		case ZIP:
			id = R.id.category_zip_size;
			sid = R.string.category_zip;
			break;
		case APK:
			id = R.id.category_apk_size;
			sid = R.string.category_apk;
			break;
		case OTHER:
			id = R.id.category_other_size;
			sid = R.string.category_other;
			break;
		}
		// Produces text such as "<label>:<converted size>", with the size formatted by
		// Util.convertStorage.
		if (id != 0 && sid != 0)
			setTextView(id,getString(sid)
					+ ":" + "" + Util.convertStorage(size));
	}

	/**
	 * Looks the bar up again if it has not been set yet. f must be a key of categoryIndex, because
	 * get returns null for a missing key and unboxing that to int throws NullPointerException.
	 */
	private void setCategoryBarValue(FileCategory f, long size) {
		if (mCategoryBar == null) {
			mCategoryBar = (CategoryBar)mRootView.findViewById(R.id.category_bar);
		}
		mCategoryBar.setCategoryValue(categoryIndex.get(f), size);
	}

	private void setTextView(int id, String t) {
		TextView text = (TextView) mRootView.findViewById(id);
		text.setText(t);
	}
	
	/**
	 * Collects model, baseband, kernel and firmware strings from Config, the first entry of
	 * DeviceInfo.getCpuInfo() as the CPU, total memory, the device ID and the screen size. It then
	 * writes each value to its TextView. If reading memory throws IOException, RamInfo stays null
	 * and that TextView shows empty text.
	 */
	private void Setphonebaseinfo() {
		String name = Config.MODEL;
		String baseband = Config.RADIO_VERSION;
		String kernalVersion =  Config.KERNAL_VERSION;
		String vivo   =  Config.FIRMWAREVERSION;
		String Cpuinfo = null;
		String RamInfo = null;
		
		
		DeviceInfo myPhoneInfo = new DeviceInfo();
		Cpuinfo = myPhoneInfo.getCpuInfo()[0];
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
	    String imei = tm.getDeviceId();
	    // An empty or null device ID is replaced by a fixed string so the field is never blank.
	    if(TextUtils.isEmpty(imei))
	    {
	    	imei = "1234567890";
	    }
		
		try {
			RamInfo = myPhoneInfo.getTotalMemory();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		Point size =getScreenSize(getActivity());
		// Formatted as width*height in pixels, for example 1080*1920.
		String scree_size = String.valueOf(size.x) +"*"+ String.valueOf(size.y);
		
		phone_model_value.setText(name);
		phone_cpu_value.setText(Cpuinfo);
		phone_memory_value.setText(RamInfo);
		phone_screensize_value.setText(scree_size);
		vivo_version_value.setText(vivo);
		baseBand.setText(baseband);
		kernel_version_value.setText(kernalVersion);
		imei_value.setText(imei);

	}
	
	/**
	 * Returns the display size in pixels. From SDK level 16 it uses getRealMetrics; below that it
	 * calls getRawWidth and getRawHeight by reflection. Any failure leaves the affected
	 * coordinates at 0, so callers can receive (0,0).
	 */
	public static Point getScreenSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point point = new Point();
		try {
			if (Build.VERSION.SDK_INT >= 16) {
				display.getRealMetrics(dm);
				point.x = dm.widthPixels;
				point.y = dm.heightPixels;
			} else {
				// If either method is absent, getMethod throws NoSuchMethodException, which the
				// outer catch swallows, leaving the point at (0,0).
				Method mGetRawH = Display.class
						.getMethod("getRawHeight");
				Method mGetRawW = Display.class
						.getMethod("getRawWidth");
				try {
					point.x = (Integer) mGetRawW.invoke(display);
					point.y = (Integer) mGetRawH.invoke(display);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
		}
		return point;
	}
	
	private class MediaMountUnMountReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on every mount or unmount so the storage section or the no-storage tip matches
			// the new card state; the action is then only logged.
			updateUI();
			if(intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)){
				LogUtil.logD("InfoActivity","sd卡挂载成功！");
			}else if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)){
				LogUtil.logD("InfoActivity","sd卡卸载成功！");
			}
			
		}
	}
	
}
