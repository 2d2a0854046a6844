/*
 * Handles one calendar request from the PC connection. The command code of the received packet
 * selects an operation on a CalendarEventManager built in the constructor. The reply packet that
 * operation returns is sent back over the channel.
 */
package com.vivo.PCTools.Calendar;

import android.content.Context;

import com.vivo.PCTools.Pcserver.MessageWorker;
import com.vivo.PCTools.protocol.message.Packet;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlSerializer;

public class CalendarMessageHandler extends MessageWorker {
	private CalendarEventManager eventManager = null;
	
	public CalendarMessageHandler(Packet data, Channel ch, Context p_context) {
		super(data, ch, p_context);
		eventManager = new CalendarEventManager(context);
	}

	@Override
	public void HandleMessage() {
		Packet packet = null;
		// this.packet is the inherited request packet, while the local variable of the same name
		// holds the reply built from it.
		switch (this.packet.getCmd()) {
			case 1: // get all events
				packet = eventManager.GetAllEvents(this.packet);
				break;
			
		    case 2: // save events
			    packet = eventManager.SaveEvents(this.packet);
				break;
				
		    case 3: // delete events
				packet = eventManager.DelEvents(this.packet);
				break;
				
		    case 4: // delete all events
				packet = eventManager.DelAllEvents(this.packet);
				break;
				
	    	case 5: // import events
				packet = eventManager.ImportEvents(this.packet);
				break;
				
		    default:
		    	break;
		}
		// An unrecognized command code gets no reply, as in the other modules.
		if (packet != null) {
			SendToPC(packet);
		}
	}	
	
	@Override
	public void onCreateXmlFile(XmlSerializer serializer, int length) {
	
	}

}
