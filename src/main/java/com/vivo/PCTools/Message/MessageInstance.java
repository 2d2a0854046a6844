/*
 * Serializable record of one message template: id, category, text and use count.
 */
package com.vivo.PCTools.Message;

import java.io.Serializable;

public class MessageInstance implements Serializable{
	public int id;
	public int category;
	public String content;
	public int count;
	
	@Override
	public String toString(){
		return  id + ":" + category + ":" +count + ":"+ content;
	}
}
