package com.vivo.transfer.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.vivo.transfer.BaseApplication;
import com.vivo.transfer.util.DeviceUtil;

/**
 * Saves the profile: the avatar file and "share_app_tag" in the background, then makes it this
 * phone's profile and tells the screens ("com.vivo.transfer.updateinfo").
 */
public class SaveProfileTask extends AsyncTask<Void, Void, Void> {
    private final ProfileInitActivity activity;

    public SaveProfileTask(ProfileInitActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            activity.mIMEI = activity.mTelephonyManager.getDeviceId();
        } catch (SecurityException e) {
            activity.mIMEI = null;
        }
        // Apps may not read the IMEI on current Android: the app's own id stands for it.
        if (TextUtils.isEmpty(activity.mIMEI)) {
            activity.mIMEI = BaseApplication.getInstance().getAppId();
        }
        activity.SetDeafultInfo();
        activity.saveAvatar();
        activity.SaveSeesion();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        DeviceUtil.setIMEI(activity.mIMEI);
        DeviceUtil.setNickname(activity.mNickname);
        DeviceUtil.setAge(activity.mAge);
        DeviceUtil.setBirthday(activity.birthday);
        DeviceUtil.setGender(activity.mGender);
        DeviceUtil.setAvatar(activity.mAvatar);
        DeviceUtil.setExternAvatar(activity.externAvatar);
        DeviceUtil.setOnlineStateInt(activity.onlineStateInt);
        DeviceUtil.setConstellation(activity.mConstellation);
        activity.sendBroadcast(new Intent("com.vivo.transfer.updateinfo"));
    }
}
