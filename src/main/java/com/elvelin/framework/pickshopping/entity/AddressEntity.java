/*
 * Serializable address record passed between screens as an extra. Province, city and area each
 * have a separate _name field, and a public checked flag sits beside the stored fields.
 */
package com.elvelin.framework.pickshopping.entity;

import java.io.Serializable;

/**
 * 收货地址（也用作积分商城礼品地址），随 extra "AddressEntity" 传递。
 */
public class AddressEntity implements Serializable {
	/**
	 * A fixed serialVersionUID, so deserialization does not depend on a class hash computed from
	 * the current fields.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String accept_name;
	private String zip;
	private String telphone;
	/**
	 * country has no matching _name field, unlike province, city and area.
	 */
	private String country;
	private String province;
	private String province_name;
	private String city;
	private String city_name;
	private String area;
	private String area_name;
	private String address;
	private String mobile;
	private String card_no;
	/**
	 * Kept as text; this class does not interpret it.
	 */
	private String defaultNum;
	private String postscript;
	/** 本地选中状态 */
	public boolean checked;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getAccept_name() { return accept_name; }
	public void setAccept_name(String accept_name) { this.accept_name = accept_name; }
	public String getZip() { return zip; }
	public void setZip(String zip) { this.zip = zip; }
	public String getTelphone() { return telphone; }
	public void setTelphone(String telphone) { this.telphone = telphone; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getProvince() { return province; }
	public void setProvince(String province) { this.province = province; }
	public String getProvince_name() { return province_name; }
	public void setProvince_name(String province_name) { this.province_name = province_name; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getCity_name() { return city_name; }
	public void setCity_name(String city_name) { this.city_name = city_name; }
	public String getArea() { return area; }
	public void setArea(String area) { this.area = area; }
	public String getArea_name() { return area_name; }
	public void setArea_name(String area_name) { this.area_name = area_name; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getCard_no() { return card_no; }
	public void setCard_no(String card_no) { this.card_no = card_no; }
	public String getDefaultNum() { return defaultNum; }
	public void setDefaultNum(String defaultNum) { this.defaultNum = defaultNum; }
	public void setPostscript(String postscript) { this.postscript = postscript; }
}
