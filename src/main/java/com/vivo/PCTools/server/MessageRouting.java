/*
 * Routes each incoming Protocal to a handler chosen by its module number. It builds that handler
 * with the same request, channel and Context and runs its HandleMessage on the calling thread. The
 * handler does its own replying, and nothing is returned to the caller.
 */
package com.vivo.PCTools.server;

import android.content.Context;

import com.vivo.PCTools.Calendar.CalendarWorkerHandler;
import com.vivo.PCTools.FileManager.FileManagerHandler;
import com.vivo.PCTools.InstallTheme.ThemeInstallHandler;
import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.SimMode.ResponseSimHandler;
import com.vivo.PCTools.TelePhone.TelePhoneHandler;
import com.vivo.PCTools.TestConnect.DeamonConnectTest;
import com.vivo.PCTools.appmanager.AppWorkHandler;
import com.vivo.PCTools.contacts.ContactsWorkerHandler;
import com.vivo.PCTools.image.ImageWorkerHandler;
import com.vivo.PCTools.music.MusicWorkerHandler;
import com.vivo.PCTools.myphone.MyPhoneHandler;
import com.vivo.PCTools.sms.SmsOperatorHandler;

import org.jboss.netty.channel.Channel;

/**
 * 按模块号把消息分派给对应的处理类
 * @see com.vivo.PCTools.Protocal.Protocal
 */
public class MessageRouting {
    public static final String TAG= MessageRouting.class.getName();

    /**
     * Module numbers map to handlers, e.g. 1 creates a ContactsWorkerHandler and 255 a
     * DeamonConnectTest. Values 5, 8 and 13 are listed but have no handler. Like any unlisted
     * number, they leave worker null, and the message is dropped without a reply.
     */
    public static void HandleMessage(Protocal recv, Channel mchannle, Context mContext) {
        BaseWorker worker = null;
        // A new worker is created for every message, so no per-instance state carries over between
        // requests.
        switch (recv.getModuleShort()) {
            case 1:
                worker = new ContactsWorkerHandler(recv, mchannle, mContext);
                break;
            case 2:
                worker = new SmsOperatorHandler(recv, mchannle, mContext);
                break;
            case 3:
                worker = new MyPhoneHandler(recv, mchannle, mContext);
                break;
            case 4:
                worker = new AppWorkHandler(recv, mchannle, mContext);
                break;
            case 5:
            case 8:
            case 13:
                break;
            case 6:
                worker = new ResponseSimHandler(recv, mchannle, mContext);
                break;
            case 7:
                worker = new MusicWorkerHandler(recv, mchannle, mContext);
                break;
            case 9:
                worker = new ImageWorkerHandler(recv, mchannle, mContext);
                break;
            case 10:
                worker = new FileManagerHandler(recv, mchannle, mContext);
                break;
            case 11:
                worker = new ThemeInstallHandler(recv, mchannle, mContext);
                break;
            case 12:
                worker = new CalendarWorkerHandler(recv, mchannle, mContext);
                break;
            case 14:
                worker = new TelePhoneHandler(recv, mchannle, mContext);
                break;
            case 255:
                worker = new DeamonConnectTest(recv, mchannle, mContext);
                break;
            default:
                new Exception("未识别的模块");
        }
        // Runs only when a case matched a handler.
        if (worker != null) {
            worker.HandleMessage();
        }
    }
}
