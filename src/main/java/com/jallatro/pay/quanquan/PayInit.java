/*
 * Implementers get the raw initialisation code that a pay SDK reports.
 */
package com.jallatro.pay.quanquan;

/** 接收支付SDK的初始化结果 */
public interface PayInit {
	void receiveInitCode(int code);
}
