/*
 * Reads the SIM through the system TelephonyManager. getIMSI maps the subscriber id's leading
 * country and network code to a carrier number, and simCardReady reports whether the SIM is in the
 * ready state.
 */
package com.jallatro.pay.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

public class PubUtils {

	/** 运营商：1 移动，2 联通，3 电信，0 无卡或其他 */
	public static int getIMSI(Activity activity) {
		String imsi = telephony(activity).getSubscriberId();
		// A null id, or one shorter than five digits such as "4600", gives 0 here before substring
		// could throw.
		if (imsi == null || imsi.length() < 5) {
			return 0;
		}
		String code = imsi.substring(0, 5);
		if (code.equals("46000") || code.equals("46002") || code.equals("46007")) {
			return 1;
		} else if (code.equals("46001") || code.equals("46006")) {
			return 2;
		} else if (code.equals("46003") || code.equals("46005") || code.equals("46011")) {
			return 3;
		}
		return 0;
	}

	/** 是否插了可用的sim卡 */
	public static boolean simCardReady(Activity activity) {
		return telephony(activity).getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	private static TelephonyManager telephony(Activity activity) {
		return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
