/*
 * Serializable holder of public string fields for an Alipay payment request: order number, subject
 * and body, amount, partner and seller ids, notify URL, and the signature with its type.
 */
package com.elvelin.framework.pay.entity;

import java.io.Serializable;

public class AlipayPayData implements Serializable{
	private static final long serialVersionUID = 1L;
	public String _input_charset;
	public String body;
	public String notify_url;
	public String out_trade_no;
	public String partner;
	public String payment_type;
	public String seller_id;
	public String service;
	public String sign;
	public String sign_type;
	public String subject;
	public String total_fee;
}
