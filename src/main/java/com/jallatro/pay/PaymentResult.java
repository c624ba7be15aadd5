/*
 * The game is told an outcome together with the pay type it concerns, for example 0 with "alipay".
 */
package com.jallatro.pay;

/** 游戏实现：接收支付结果，结果码见 {@link PaymentResultCode} */
public interface PaymentResult {
	void notifyResult(int resultCode, String payType, int imsi);
}
