/*
 * Plain holder of seven public strings, with no logic of its own.
 */
package com.elvelin.framework.pay.entity;

/**
 * 微信预支付参数，由 StringResponse.Data 解析后填入 PayReq。
 */
public class PrepayData {
	public String appid;
	public String partnerid;
	public String prepayid;
	public String noncestr;
	public String timestamp;
	public String mpackage;
	public String sign;
}
