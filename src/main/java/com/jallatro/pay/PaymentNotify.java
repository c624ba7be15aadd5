/*
 * Pay SDK adapters call back with one PaymentNotifyCode value per result.
 */
package com.jallatro.pay;

/** 支付SDK把支付结果通知给Payment，结果码见 {@link PaymentNotifyCode} */
public interface PaymentNotify {
	void notifyPaymentResult(int resultCode);
}
