/*
 * Reads a vold mount table and returns the mount paths of the first two dev_mount lines, leaving
 * "" in any slot not filled.
 */
package com.vivo.PCTools.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ReadVoldTab {

	public static String[] readFileGetSDInfo(String fileName) {
		LogUtil.logD("Readvoldtab", "come to readFileGetSDInfo");
		File file = new File(fileName);
		BufferedReader reader = null;
		String CardPathArry[] = {"", ""};
		try {
			System.out.println("以行为单位读取文件内容，一次读一整行：");
			reader = new BufferedReader(new FileReader(file));
			String tempString = null;
			int line = 1;
			int i = 0;
			// 一次读入一行，直到读入null为文件结束
			while ((tempString = reader.readLine()) != null) {
				if (tempString.startsWith("dev_mount") == true) {
					
					// Takes the third field after splitting on a single space or tab; "dev_mount a
					// /b c" gives "/b". Two separators in a row create an empty field and shift
					// the index.
					CardPathArry[i] = tempString.split("[ \t]")[2];
					LogUtil.logD("Readvoldtab", "CardPathArry [i] = " + CardPathArry[i]);
					i++;
					if(i>=2)break;
				}
				line++;
			}
			reader.close();
			LogUtil.logD("Readvoldtab", "CardPathArry size is " + CardPathArry.length + " the card path are " + CardPathArry[0] + CardPathArry[1]);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			// Any other failure keeps the paths read so far
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return CardPathArry;
	}

}
