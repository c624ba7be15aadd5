// Stand-in for the Alipay billing adapter (billing is not rebuilt here): it only holds what Payment hands it.
package com.jallatro.pay.alipay;

import android.app.Activity;

import com.jallatro.pay.PaymentNotify;

/**
 * Keeps both arguments and starts no payment.
 */
public class Alipay {
	final Activity activity;
	final PaymentNotify notify;

	public Alipay(Activity activity, PaymentNotify notify) {
		this.activity = activity;
		this.notify = notify;
	}
}
