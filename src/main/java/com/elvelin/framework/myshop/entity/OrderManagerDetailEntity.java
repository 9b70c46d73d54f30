/*
 * Serializable data holder for one order's detail: amounts and cashback, payment, delivery and
 * state codes, buyer and seller identity, self-pickup, invoice and delivery address fields, plus
 * lists of vendors, payment lines and ordered goods. All fields are public with no accessors or
 * logic, so whatever fills them writes them directly.
 */
package com.elvelin.framework.myshop.entity;

import java.io.Serializable;
import java.util.List;

public class OrderManagerDetailEntity implements Serializable {
	public String state_desc;
	public int orderid;
	public int sellerid;
	public String order_no;
	public double payable_amount;
	public double order_amount;
	public int pay_status;
	public String zpay_orderid;
	public String create_time;
	public double cashback_amount;
	public int status;
	public String note;
	public int distribution_status;
	public int state;
	public int type;
	public String zshoplogo;
	public String sellername;
	public String is_handle;
	public int zusertype;
	public double payable_freight;
	public boolean is_stages;
	public double stages_free;
	/**
	 * Each element type in these lists must be Serializable too, or serializing the whole entity
	 * fails; the lists hold the nested VendorEntity and pay types and OrdergoodsEntity.
	 */
	public List<VendorEntity> vendor;
	public List<pay> pay;
	public List<OrdergoodsEntity> goods;
	public double zorder_profits;
	public double zgoods_cost_amount;// 进货总金额
	public int user_id;
	public String mobile;
	public String true_name;
	public boolean istakeself; // 是否上门自提(true:是/false:否)
	public int takeself; // 上门自提(0:否/1:是)
	public String takeself_phone; // 上门自提联系电话
	public String takeself_name; // 自提名字
	public String zinvoice_type; // 发票类型
	public int invoice; // 是否需要发票 (1:是/0:否)
	public String invoice_title; // 发票抬头
	public String freight_name; // 配送方式名称
	public String freight_code; // 配送方式代码
	public String delivery_code; // 物流单号
	public String accept_name; // 收货人
	public String postscript; // 配送时间描述
	public String telephone; // 固定电话
	public String province; // 省份
	public String city; // 城市
	public String receivetel; // 收货人手机号
	public String address; // 详细地址
	public String area; // 区级

	/**
	 * The nested classes here are inner, not static, so each instance keeps a reference to an
	 * enclosing OrderManagerDetailEntity, and that reference is serialized along with it.
	 */
	public class VendorEntity implements Serializable {
		public String name;
		public String logo;
	}

	public class pay implements Serializable {
		public String name;
		public double amount;
		public boolean is_show;
		public int payment_id;
	}

	public class goodsarray implements Serializable {
		public String name;
		public String value;
		public String goodsno;
	}

}
