/*
 * Returns true only when the build manufacturer equals "BBK", ignoring case.
 */
package com.vivo.PCTools.util;

import android.os.Build;

public class CheckDeivce
{


	public static boolean IsVivoDevice()
	{
		if (Build.MANUFACTURER.compareToIgnoreCase("BBK") == 0)
			return true;
		return false;
	}
}
