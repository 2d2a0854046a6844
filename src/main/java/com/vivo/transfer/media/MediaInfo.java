/*
 * Serializable record of one queried media file, with its name, path, size, id, time and selection
 * flag.
 */
package com.vivo.transfer.media;

import java.io.Serializable;

public class MediaInfo implements Serializable {// 存放查询出来的数据类

	public String name; // 显示的文件名
	public String path; // 文件路径
	public String size; // 文件大小
	public long id;
	public String time;

	public boolean isSelect = false; // 是否选中

}
