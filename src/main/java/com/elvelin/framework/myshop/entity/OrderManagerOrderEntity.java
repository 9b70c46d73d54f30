/*
 * Serializable record of one order for the older order list: amounts, state, buyer, address, and
 * the goods and vendor lists, with every text value kept as a String. currentState is the only
 * field with a setter, and type is a public field. Everything else can only be read through this
 * class.
 */
package com.elvelin.framework.myshop.entity;

import com.elvelin.framework.pickshopping.entity.GoodsEntity;
import com.elvelin.framework.pickshopping.entity.VendorEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 旧订单列表的一单（OrderAdapter），随广播 "entity" 传递。type 2 为充值订单。
 */
public class OrderManagerOrderEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String order_no;
	private String zpay_orderid;
	private String zusertype;
	private String currentState;
	private String order_amount;
	private String payable_freight;
	private String totalPrice;
	private String zorder_profits;
	private String buyer;
	private String province;
	private String city;
	private String area;
	private String address;
	private String consignee;
	private String consigneePhone;
	/**
	 * The getters return these lists themselves, not copies, so changes made by a caller change
	 * this record. They are null if never filled.
	 */
	private ArrayList<GoodsEntity> goodsEntities;
	private ArrayList<VendorEntity> vendorEntities;
	/**
	 * Plain public int that stays 0 unless assigned.
	 */
	public int type;

	public String getOrder_no() { return order_no; }
	public String getZpay_orderid() { return zpay_orderid; }
	public String getZusertype() { return zusertype; }
	public String getCurrentState() { return currentState; }
	/**
	 * The only settable text field, so a caller can update the shown state of this instance in
	 * place.
	 */
	public void setCurrentState(String currentState) { this.currentState = currentState; }
	public String getOrder_amount() { return order_amount; }
	public String getPayable_freight() { return payable_freight; }
	public String getTotalPrice() { return totalPrice; }
	public String getZorder_profits() { return zorder_profits; }
	public String getBuyer() { return buyer; }
	public String getProvince() { return province; }
	public String getCity() { return city; }
	public String getArea() { return area; }
	public String getAddress() { return address; }
	public String getConsignee() { return consignee; }
	public String getConsigneePhone() { return consigneePhone; }
	public ArrayList<GoodsEntity> getGoodsEntities() { return goodsEntities; }
	public ArrayList<VendorEntity> getVendorEntities() { return vendorEntities; }
}
