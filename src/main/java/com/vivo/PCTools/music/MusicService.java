/*
 * Turns one music-module request packet into a reply packet, choosing the work by the packet's
 * command byte. Commands 1 to 3 and 6 build XML through MusicXmlCreator. Commands 4 and 5 first
 * parse a request file through MusicXmlParser, and 7 applies a ringtone request. For requests that
 * carry a file, the packet body holds that file's path as UTF-8 text. A successful XML reply
 * carries the path of the generated file as its body.
 */
package com.vivo.PCTools.music;

import android.content.Context;

import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MusicService {
	
    private Context context;
    
    /**
     * Built once in the constructor from the same context as the parser, and shared by every
     * command this service handles.
     */
    private MusicXmlCreator creator;
    
    private MusicXmlParser parser;
    		
    public MusicService(final Context context) 
    {
    	LogUtil.logI("MusicService", "MusicService");
        this.context = context;
        this.creator = new MusicXmlCreator(this.context);
        this.parser = new MusicXmlParser(this.context);
    }

    /**
     * The packet body is the UTF-8 path of the request file the decoder wrote. The reply
     * carries the parser's code and an empty body. IOExceptions propagate; any other failure
     * yields code -1.
     */
    private Packet buildRingtoneReply(Packet packet)throws IOException {
        LogUtil.logI("MusicService", "MusicService----------------------------------------------------setRingTone---In");
        Packet reply = new Packet();
        reply.setVersion(packet.getVersionShort());
        // The reply carries no header and no body, so both lengths are set to zero; only the code
        // changes below.
        reply.setHeadLength((short) 0);
        reply.setMegId(packet.getMegIdInt());
        reply.setModule(packet.getModuleShort());
        reply.setCmd(packet.getCmd());
        reply.setRelyCode(packet.getRelyCode());
        reply.setBodyLength(0);
        // Only bodyLength bytes are copied, so any extra capacity in the packet's body array is
        // not read as part of the path.
        byte[] body = new byte[packet.getBodyLength()];
        System.arraycopy(packet.getBody(), 0, body, 0, packet.getBodyLength());
        String fileName = new String(body, 0, packet.getBodyLength(), "utf-8");
        File contactsFile = new File(fileName);
        
        DataInputStream is = new DataInputStream(new BufferedInputStream(new FileInputStream(contactsFile)));
        
        try {
            byte result=parser.parseSetRingtone(is);
            reply.setRelyCode(result);
            // The request file is deleted only after a successful parse; when parsing throws, the
            // file stays on disk.
            contactsFile.delete();
            

        }
        
        catch (IOException e) {
        	e.printStackTrace();
        	 throw e;
        }
        catch (Exception e) {
            e.printStackTrace();
            reply.setRelyCode((byte) -1);
        }

        return reply;
    }
    
    /**
     * Runs the creator or parser that matches cmd, then builds the reply from the resulting code.
     * Code 0 adds the path from fileName[0] as the body; any other code goes back with no body.
     */
    private Packet buildXmlReply(Packet packet, byte cmd) {
    	LogUtil.logI("MusicService", "MusicService----------------------------------------------------sendXml---In");
     	Packet reply = new Packet();
        reply.setVersion(packet.getVersionShort());
        reply.setMegId(packet.getMegIdInt());
        reply.setModule(packet.getModuleShort());
        reply.setCmd(packet.getCmd());
        reply.setRelyCode(packet.getRelyCode());
        // Sized from the request's body length, but filled only in cases 4 and 5, where the body
        // names the request file.
        byte[] body = new byte[packet.getBodyLength()];

        try 
        {
        	String[] fileName = new String[1];
        	// Starts at -1, so a command with no matching case returns -1 and never reads
        	// fileName[0].
        	byte result = -1;
        	switch(cmd){
        	case 1:
        		result = creator.creatAllMusicInfoXml(fileName, packet.getMegIdInt());
        		break;
        	case 2:
        		result = creator.creatMusicAppendInfoXml(fileName, packet.getMegIdInt());
        		break;
        	case 3:
        		result = creator.creatPlaylistXml(fileName, packet.getMegIdInt());
        		break;
        	case 6:
        		result = creator.creatRingtoneXml(fileName, packet.getMegIdInt());
        		
        		break;
        	case 4:
        		  System.arraycopy(packet.getBody(), 0, body, 0, packet.getBodyLength());
                  String fileName1 = new String(body, 0, packet.getBodyLength(), "utf-8");
                  File contactsFile = new File(fileName1);                
                  // Cases 4 and 5 read the request file named in the body, let the parser write
                  // the output path into fileName[0], and then delete the request file.
                  DataInputStream is = new DataInputStream(new BufferedInputStream(new FileInputStream(contactsFile)));
                  result=parser.parseProcessList(is, fileName, packet.getMegIdInt());
                  contactsFile.delete();
        		break;
        	case 5:
        		System.arraycopy(packet.getBody(), 0, body, 0, packet.getBodyLength());
                 String fileName2 = new String(body, 0, packet.getBodyLength(), "utf-8");
                 File contactsFile2 = new File(fileName2);
                 
                 DataInputStream is2 = new DataInputStream(new BufferedInputStream(new FileInputStream(contactsFile2)));
                 result=parser.parseAddOrDelMusic(is2, fileName, packet.getMegIdInt());
                 contactsFile2.delete();
        		break;
        	}
        	
    		if (result == 0) 
    		{
    			
    				// getBytes uses the default charset, so the logged length is a byte count; for
    				// example, "/a/b.xml" is 8 bytes.
    				LogUtil.logI("MusicService", " fileName = "+fileName[0]+"====file Length===" + fileName[0].getBytes().length);
    				reply.setRelyCode(result);
    				
    				// Body length and body come from the same byte conversion, so the length stays
    				// in bytes even when the path has non-ASCII characters.
    				reply.setBodyLength(fileName[0].getBytes().length);
    				reply.setBody(fileName[0].getBytes(), fileName[0].getBytes().length);

    			
    		} else {
    			reply.setRelyCode(result);
    		}
        } 
        catch (Exception e) 
        {
            // Every failure here, IOException included, becomes code -1, whereas
            // buildRingtoneReply lets IOExceptions through to its caller.
            e.printStackTrace();
               reply.setRelyCode((byte) -1);
        }
        return reply;
    }

    /**
     * Any command outside 1 to 7 gets the XML reply's -1.
     */
    public Packet musicDoProcess(Packet packet) throws IOException
    {
    	
                Packet reply = null;
                // The default branch does the same as cases 1 to 6, so only command 7 takes a
                // different path.
                switch (packet.getCmd()) {
                case 1:
                case 2:
        		case 3:
        		case 4:
        		case 5:
        		case 6:
        			reply = buildXmlReply(packet, packet.getCmd());
        			break;
        		case 7:
        			reply = buildRingtoneReply(packet);
        			break;
        		default:
        			reply = buildXmlReply(packet, packet.getCmd());
        		}          
            

        return reply;
    }

}
