/*
 * Carries the price a game fills in for one pay point.
 */
package com.jallatro.pay;

/** 计费点信息 */
public class PayDialogInfo {
	public int Rmb;	//价格（元）
}
