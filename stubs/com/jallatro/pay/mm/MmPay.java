// Stand-in for the China Mobile MM billing adapter (billing is not rebuilt here): it only holds the activity.
package com.jallatro.pay.mm;

import android.app.Activity;

/**
 * Starts no payment.
 */
public class MmPay {
	final Activity activity;

	public MmPay(Activity activity) {
		this.activity = activity;
	}
}
