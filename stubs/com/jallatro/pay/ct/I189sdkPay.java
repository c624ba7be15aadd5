// Stand-in for the China Telecom 189 SMS billing adapter (billing is not rebuilt here): one shared instance.
package com.jallatro.pay.ct;

import android.app.Activity;

/**
 * Later calls keep the first call's activity.
 */
public class I189sdkPay {
	private static I189sdkPay instance;
	final Activity activity;

	private I189sdkPay(Activity activity) {
		this.activity = activity;
	}

	public static synchronized I189sdkPay getInstance(Activity activity) {
		if (instance == null) {
			instance = new I189sdkPay(activity);
		}
		return instance;
	}
}
