/*
 * The game sets the price in info for the pay type being bought.
 */
package com.jallatro.pay;

/** 游戏实现：填写计费点信息（价格） */
public interface PayDialogInfoPut {
	void setDialogInfo(PayDialogInfo info, String payType, int imsi);
}
