/*
 * Plain holder of five public strings, with no behaviour of its own.
 */
package com.elvelin.framework.pay.entity;

/**
 * 网银支付参数（payment_id 16/17），由 StringResponse.Data 解析。
 */
public class BankPayData {
	public String yeepayurl;
	public String yeesuccessurl;
	public String yeewebbackurl;
	public String mucfcName;
	public String mucfcUrl;
}
