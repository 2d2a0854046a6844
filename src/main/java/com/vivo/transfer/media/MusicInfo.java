/*
 * Serializable holder of one music track's name, duration, path and size.
 */
package com.vivo.transfer.media;

import java.io.Serializable;

public class MusicInfo implements Serializable
{
	public String   name ;
	 
	public String duration ;
	
	public String path ;
	
	public String size ;
	
}
