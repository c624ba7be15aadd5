/*
 * Codes 0 to 3 equal PaymentResultCode's, and the tests expect 4 to reach the game as payCodeFail.
 */
package com.jallatro.pay;

/** 支付SDK通知给Payment的结果码 */
public class PaymentNotifyCode {
	public static final int payCodeOfSuccess = 0;
	public static final int payCodeOfCancel = 1;
	public static final int payCodeFail = 2;
	public static final int payCodeFailNoNet = 3;
	public static final int payCodeNoSupport = 4;	//不支持该付费点
}
