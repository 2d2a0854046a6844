/*
 * Routes each decoded Packet by its module number. The matching MessageWorker subclass is built
 * with the packet, channel and context, and its HandleMessage runs at once on the calling thread.
 * Modules 5, 8 and 13 are accepted but do nothing. Unknown numbers are only logged. In both cases
 * no worker runs, so nothing replies.
 */
package com.vivo.PCTools.Pcserver;

import android.content.Context;
import android.util.Log;

import org.jboss.netty.channel.Channel;

import com.vivo.PCTools.Calendar.CalendarMessageHandler;
import com.vivo.PCTools.appmanager.AppWorkHandler;
import com.vivo.PCTools.clipboard.ClipboardSyncHandler;
import com.vivo.PCTools.filemanager.FileManagerHandler;
import com.vivo.PCTools.image.ImageHandler;
import com.vivo.PCTools.music.MusicWorkerHandler;
import com.vivo.PCTools.storage.MyPhoneHandler;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.sms.SmsMessageHandler;
import com.vivo.PCTools.handler.AuthorizeHandler;
import com.vivo.PCTools.handler.InfoHandler;
import com.vivo.PCTools.handler.RecoveryHandler;
import com.vivo.PCTools.telephony.TelephonyHandler;
import com.vivo.PCTools.theme.ThemeInstallHandler;

public class ModuleDispatcher {
	public static final String logTag = ModuleDispatcher.class.getName();

	public static void HandleMessage(Packet packet, Channel channel, Context ctx) {
		MessageWorker mWorker=null;
		// The module is read as a short, so each case label is compared as a short value.
		short module = packet.getModuleShort();
		switch(module) {
			case 1:
				mWorker = new com.vivo.PCTools.contacts.ModuleOneWorker(packet,
						channel, ctx);
				break;
			case 2:
				mWorker = new SmsMessageHandler(packet,
						channel, ctx);
				break;
			case 3:
				mWorker = new MyPhoneHandler(packet,
						channel, ctx);
				break;
			case 4:
				mWorker = new AppWorkHandler(packet, channel, ctx);
				break;
			case 5:
			case 8:
			case 13:
				break;
			case 7:
				mWorker = new MusicWorkerHandler(packet, channel, ctx);
				break;
			case 9:
				mWorker = new ImageHandler(packet, channel, ctx);
				break;
			case 10:
				mWorker = new FileManagerHandler(packet, channel, ctx);
				break;
			case 11:
				mWorker = new ThemeInstallHandler(packet, channel, ctx);
				break;
			case 12:
				mWorker = new CalendarMessageHandler(packet,channel,ctx);
				break;
			case 14:
				mWorker = new TelephonyHandler(packet,channel,ctx);
				break;
			case 15:
				mWorker = new ClipboardSyncHandler(packet,channel,ctx);
				break;
			case 16:
				mWorker = new AuthorizeHandler(packet, channel, ctx);
				break;
			case 18:	
				mWorker = new RecoveryHandler(packet,channel,ctx);
				break;
			// (short) 0xff is 255, which fits in a short, so this case matches module 255.
			case (short) 0xff:
				mWorker = new InfoHandler(packet,channel,ctx);
				break;
			default:
				new Exception("未识别的模块");
				// mWorker stays null on this path, so the check below skips handling.
				Log.e(logTag, "未识别的模块:" + module);
		}
		// Null for the ignored modules 5, 8 and 13 and for unknown ones.
		if (mWorker != null) {
			mWorker.HandleMessage();
		}
	}
}
