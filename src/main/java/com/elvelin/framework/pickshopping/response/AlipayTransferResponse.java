/*
 * Response body for an Alipay transfer request. Data carries the transfer details plus a list of
 * processing steps, each with a name and a timestamp string; every amount and time is left as
 * text.
 */
package com.elvelin.framework.pickshopping.response;

import com.elvelin.framework.http.BaseResponse;

import java.util.List;

/**
 * 支付宝转账申请结果：处理步骤 operaters 和转账信息。
 */
public class AlipayTransferResponse extends BaseResponse {
	public TransferInfo Data;

	public static class TransferInfo {
		public List<Operater> operaters;
		public String transfer_amount;
		public String goodDesc;
		public String order_time;
		public String ali_seller_email;
		public String aliTrade;
		public String apply_time;
		public String handle_hours;
	}

	public static class Operater {
		public String name;
		public String datetime;
	}
}
