/*
 * Holds one user's profile as seven private string fields, each with a plain getter and setter and
 * no other logic. The sex value is kept as a string.
 */
package com.elvelin.framework.entry;

/**
 * 微信用户信息（sns/userinfo）。
 */
public class WeiXinUserEntity {
	private String city;
	private String headimgurl;
	private String nickname;
	private String openid;
	private String province;
	private String sex;
	private String unionid;

	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getHeadimgurl() { return headimgurl; }
	public void setHeadimgurl(String headimgurl) { this.headimgurl = headimgurl; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getOpenid() { return openid; }
	public void setOpenid(String openid) { this.openid = openid; }
	public String getProvince() { return province; }
	public void setProvince(String province) { this.province = province; }
	public String getSex() { return sex; }
	public void setSex(String sex) { this.sex = sex; }
	public String getUnionid() { return unionid; }
	public void setUnionid(String unionid) { this.unionid = unionid; }
}
