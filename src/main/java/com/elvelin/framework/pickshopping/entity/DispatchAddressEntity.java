/*
 * Plain data holder for one pickup point: province, city and area are each kept twice, as a code
 * and as a display name, next to a street address and two separate contact numbers. It has no
 * logic of its own.
 */
package com.elvelin.framework.pickshopping.entity;

/**
 * 自提点。
 */
public class DispatchAddressEntity {
	private String id;
	/**
	 * The province code lives in province and its readable text in provinceName. The two are set
	 * independently, so nothing here keeps them consistent. City and area follow the same pairing.
	 */
	private String province;
	private String provinceName;
	private String city;
	private String cityName;
	private String area;
	private String areaName;
	private String address;
	private String mobile;
	private String phone;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getProvince() { return province; }
	public void setProvince(String province) { this.province = province; }
	public String getProvinceName() { return provinceName; }
	public void setProvinceName(String provinceName) { this.provinceName = provinceName; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getCityName() { return cityName; }
	public void setCityName(String cityName) { this.cityName = cityName; }
	public void setArea(String area) { this.area = area; }
	public String getAreaName() { return areaName; }
	public void setAreaName(String areaName) { this.areaName = areaName; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
}
