/*
 * These use the same numbers as PaymentNotifyCode 0 to 3, with no code for an unsupported pay
 * point.
 */
package com.jallatro.pay;

/** Payment通知给游戏的结果码 */
public class PaymentResultCode {
	public static final int paySuccess = 0;
	public static final int payCodeOfCancel = 1;
	public static final int payCodeFail = 2;
	public static final int payCodeFailNoNet = 3;
}
