/*
 * Handles a theme-install request that arrives on a Netty channel. It decodes a UTF-8 path from
 * the request's appended bytes and registers the channel for later outgoing messages. It then
 * launches InstallThemeActivity with the path and the request's message and channel ids, so the
 * activity can reply on that same channel.
 */
package com.vivo.PCTools.InstallTheme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.PCTools.MainActivity.InstallThemeActivity;
import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.server.BaseWorker;
import com.vivo.PCTools.server.Server;
import com.vivo.PCTools.util.LogUtil;

import java.io.UnsupportedEncodingException;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlSerializer;

public class ThemeInstallHandler extends BaseWorker {

    private final String TAG = ThemeInstallHandler.class.getName();

	public ThemeInstallHandler(Protocal recv,Channel c,Context ctx) {
		super(recv, c, ctx);
		LogUtil.logD(TAG, "new ThemeInstallHandler");
	}

	@Override
	public void HandleMessage() {
		String path;
		try {
			// Only the first getHeadLengthShort() bytes of the appended data form the path; on an
			// encoding failure the request is logged and dropped without starting the activity.
			path = new String(recv.getAppend(),0,recv.getHeadLengthShort(),"utf-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.logD(TAG, e.toString());
			return;
		}

		Server.getInstance().getAllChannels().add(channel); // 加入主动发送队列
		Intent it = new Intent(mContext, InstallThemeActivity.class);
		// NEW_TASK is required because the activity is started from a context that is not an
		// Activity.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		bundle.putBoolean("DesktopW", true);
		bundle.putBoolean("LockW", true);
		// Pass the message id and channel id of the request along to the activity.
		bundle.putInt("msgId", recv.getMegIdInt());
		bundle.putInt("channelId", channel.getId());
		it.putExtras(bundle);
		mContext.startActivity(it);
	}

	@Override
	public void onCreateXmlFile(XmlSerializer xmlSn, int fileId) {
	}

}
