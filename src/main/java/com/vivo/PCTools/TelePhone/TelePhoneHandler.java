/*
 * Dispatches PC requests for the phone module by command byte. It can answer an incoming call and
 * turn on the speaker, end a call, or import bookmarks through BookmarkProxy and reply with the
 * result. The two call commands send no reply from this handler.
 */
package com.vivo.PCTools.TelePhone;

import android.content.Context;

import com.vivo.PCTools.BookMark.BookmarkProxy;
import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.server.BaseWorker;
import com.vivo.PCTools.util.LogUtil;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlSerializer;

public class TelePhoneHandler extends BaseWorker{
	
	public TelePhoneHandler(Protocal recv, Channel channel, Context context){
		super(recv, channel, context);
	}
    private static final String TAG = "TelePhoneHandler";
    private static final byte RELY_OK = 0x00;
    
    public final static byte CMD_BACK_UP_BOOKMARKS = 0x01;
    public final static byte CMD_DELETE_ALL_BOOKMARKS = 0x02;
    public final static byte CMD_GET_ALL_BOOKMARKS = 0x03;
    /**
     * 0x12 answers the call and turns on the speaker. It is separate from TelePhony's 0x11, which
     * the phone sends to announce an incoming call.
     */
    private final static byte CMD_INCOMING_CALL_OPENSPEAK = 0x12;
    private final static byte CMD_END_CALL = 0x13;

    
    /**
     * Static flag shared across the package: OpenSpeaker sets it, CloseSpeaker clears it, and
     * TelePhony.resumeVolumeState reads it.
     */
    public static boolean IsPcTurnOn = false;
    
    private BookmarkProxy mbookproxy;
	
	@Override
	public void HandleMessage() {
		switch (recv.getCmd()) {
		case CMD_INCOMING_CALL_OPENSPEAK:
			TelePhony.AnswerRingingCall(mContext);
			break;
		case CMD_END_CALL:
			TelePhony.EndCall(mContext);
			break;
			
		case CMD_BACK_UP_BOOKMARKS:
			mbookproxy = new BookmarkProxy(mContext);
			Protocal send = mbookproxy.ParserAndInsert(recv);
			SendToPC(send);
			break;
			
		// Any other command, including the delete and get bookmark values, is ignored and gets no
		// reply.
		default:
			break;
		}
		
	}

	@Override
	public void onCreateXmlFile(XmlSerializer serializer, int xmlId) {
		
		
	}
    /**
     * 创建protocal用以回应
     */
    public Protocal MakeProtocal(Protocal receive){
    	LogUtil.logD(TAG, "PhoneIncomingCall");
    	
    	// The reply copies the request's message id and command so the PC can match it to the
    	// request; it has no append and an empty body.
    	Protocal packageToSend = new Protocal();
		packageToSend.setVersion(Protocal.PROTOCAL_VERSION);
		int msgId = receive.getMegIdInt();
		packageToSend.setMegId(msgId);
		packageToSend.setHeadLength((short) 0);
		packageToSend.setModule(Protocal.PHONE);
		packageToSend.setCmd(receive.getCmd());
		packageToSend.setRelyCode(RELY_OK);
		packageToSend.setBodyLength(0);
		return packageToSend;
    }


}
