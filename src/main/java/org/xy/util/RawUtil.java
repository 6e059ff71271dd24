/*
 * Maps a raw resource name to an id, and every name gives R.raw.piantou.
 */
package org.xy.util;

import com.dm.cyzz.pushdh.R;

public class RawUtil {
	public static int getRawId(String rawName){
		if("PIAN_TOU".equals(rawName))
			return R.raw.piantou;
		
		return R.raw.piantou;
	}
}
