/*
 * Handles the PC's authorization message. When the request's sub-code decodes to 1, it stores
 * hasAuthorize = true in the "setting" preferences and dismisses the application's alert dialog.
 * It then replies. InfoHandler reads the same flag when answering the PC's info message.
 */
package com.vivo.PCTools.handler;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.Pcserver.MessageWorker;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.ByteUtils;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlSerializer;

public class AuthorizeHandler extends MessageWorker {
	public AuthorizeHandler(Packet p, Channel c, Context context) {
        super(p, c, context);
        prefs = this.getmContext().getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        message = p;
    }
	
	 Packet message;
	 private SharedPreferences prefs;
	 private final byte handleType = 1;
	 public void HandleMessage() {		 
		    byte sub2=packet.getRelyCode();
	        // The reply code is put in the second byte of a two-byte array, with the first left
	        // zero, and ByteUtils.byteToShort turns it into the value switched on below.
	        byte src_subtype[]=new byte[2];
	        src_subtype[1]=sub2;
	        short result=ByteUtils.byteToShort(src_subtype, 0);
	        Packet megres = new Packet();
	        megres.setVersion(packet.getVersionShort());
	        megres.setMegId(packet.getMegIdInt());
	        megres.setModule(packet.getModuleShort());
	        megres.setCmd(packet.getCmd());
	        short hdrlen = 0;
	        megres.setHeadLength(hdrlen);
        	megres.setRelyCode(packet.getRelyCode());
            megres.setBodyLength(0);
		switch(result){
			case 1:
				SetAuthor();
				// Authorization replies with code 1; any other sub-code echoes the request's code
				// back. A reply is sent in every case.
				megres.setRelyCode((byte) 0x01);				
				break;
			default:
				break;
			}
		SendMsg2PC(megres);
		}
	
	 
	 public void SendMsg2PC(Packet megres){		 
         SendToPC(megres);
     }

	public void SetAuthor() {

		// The flag is written only when not already set, so repeated authorizations skip the
		// commit.
		if (!prefs.getBoolean("hasAuthorize", false)) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putBoolean("hasAuthorize", true);
			prefsEditor.commit();
		}
		if (BaseApplication.alertDialog != null && BaseApplication.alertDialog.isShowing()) {
			BaseApplication.alertDialog.dismiss();
		}

	}

	@Override
	public void onCreateXmlFile(XmlSerializer serialize, int type) {
		
	}

}
