/*
 * Tells whether a notify code is "0" or one of "NOTIFI_1" through "NOTIFI_16", returning 1 for
 * those and 0 for anything else.
 */
package org.xy.util;

public class NotifyCodeUtil {
	public static int checkNotifyCode(String notifyCode){
		// A null code throws NullPointerException, because equals is called on it.
		if(notifyCode.equals("0")
				|| notifyCode.equals("NOTIFI_1")
				|| notifyCode.equals("NOTIFI_2")
				|| notifyCode.equals("NOTIFI_3")
				|| notifyCode.equals("NOTIFI_4")
				|| notifyCode.equals("NOTIFI_5")
				|| notifyCode.equals("NOTIFI_6")
				|| notifyCode.equals("NOTIFI_7")
				|| notifyCode.equals("NOTIFI_8")
				|| notifyCode.equals("NOTIFI_9")
				|| notifyCode.equals("NOTIFI_10")
				|| notifyCode.equals("NOTIFI_11")
				|| notifyCode.equals("NOTIFI_12")
				|| notifyCode.equals("NOTIFI_13")
				|| notifyCode.equals("NOTIFI_14")
				|| notifyCode.equals("NOTIFI_15")
				|| notifyCode.equals("NOTIFI_16")){
			return 1;
		}
		
		return 0;
	}
}
