/*
 * Holds one friend record with every value, counts, ranks and amounts included, kept as a String,
 * so readers such as the friend list adapters parse numbers themselves where they need them.
 * Fields are public and are also reachable through matching getters and setters. Those accessors
 * only read and write the same field, with no checks or conversion. Implementing Serializable lets
 * a record be serialized as a whole.
 */
package com.elvelin.framework.myself.activity.entiy;

import java.io.Serializable;

public class MyFriendsEntity implements Serializable {

	/**
	 * Fixed serialization version: a stream written with a different value is rejected when it is
	 * read back into this class.
	 */
	private static final long serialVersionUID = 1L;
	
	public String seller_name;
	public String mobile;
	public String level;//版本
	public String rank;//排名
	public String shopName;//门店
	public String reg_time;//注册时间
	public String seller_id;//ID
	public String logo_url;//logo
	public String down1_Integral;
	public String down2_Integral;
	public String down1_Commis;
	public String down2_Commis;
	/**
	 * The adapters read this one character at a time and parse each character as a digit that
	 * picks a level icon, so it must contain only digits; for example "12" shows a star and then a
	 * moon.
	 */
	public String leveldis;
	/**
	 * The adapter treats exactly "0" as not yet withdrawn and any other non-null value as
	 * withdrawn; a null value makes its equals call throw.
	 */
	public String is_Withdrawal;//是否提现
	public String state;
	public String isPass;
	public String score;
	public String prestige;
	/**
	 * MyFriendsAdapter parses this with Integer.parseInt, so it must hold a decimal integer; zero
	 * hides the row's marker and clears the count text.
	 */
	public String downNums;
	public String online_offline;
	
	/**
	 * The three remarks fields are carried along but are not read by either adapter in this
	 * document.
	 */
	public String remarks_note;
	public String remarks_name;
	public String remarks_phone;
	
	public String getIs_Withdrawal() {
		return is_Withdrawal;
	}
	public void setIs_Withdrawal(String is_Withdrawal) {
		this.is_Withdrawal = is_Withdrawal;
	}
	
	public String getRemarks_note() {
		return remarks_note;
	}
	public void setRemarks_note(String remarks_note) {
		this.remarks_note = remarks_note;
	}
	public String getRemarks_name() {
		return remarks_name;
	}
	public void setRemarks_name(String remarks_name) {
		this.remarks_name = remarks_name;
	}
	public String getRemarks_phone() {
		return remarks_phone;
	}
	public void setRemarks_phone(String remarks_phone) {
		this.remarks_phone = remarks_phone;
	}
	
	public String getOnline_offline() {
		return online_offline;
	}
	public void setOnline_offline(String online_offline) {
		this.online_offline = online_offline;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getIsPass() {
		return isPass;
	}
	public void setIsPass(String isPass) {
		this.isPass = isPass;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getPrestige() {
		return prestige;
	}
	public void setPrestige(String prestige) {
		this.prestige = prestige;
	}
	public String getLeveldis() {
		return leveldis;
	}
	public void setLeveldis(String leveldis) {
		this.leveldis = leveldis;
	}
	public String getDown1_Integral() {
		return down1_Integral;
	}
	public void setDown1_Integral(String down1_Integral) {
		this.down1_Integral = down1_Integral;
	}
	public String getDown2_Integral() {
		return down2_Integral;
	}
	public void setDown2_Integral(String down2_Integral) {
		this.down2_Integral = down2_Integral;
	}
	public String getDown1_Commis() {
		return down1_Commis;
	}
	public void setDown1_Commis(String down1_Commis) {
		this.down1_Commis = down1_Commis;
	}
	public String getDown2_Commis() {
		return down2_Commis;
	}
	public void setDown2_Commis(String down2_Commis) {
		this.down2_Commis = down2_Commis;
	}
	public String getDownNums() {
		return downNums;
	}
	public void setDownNums(String downNums) {
		this.downNums = downNums;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	
	public String getRank() {
		return rank;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getReg_time() {
		return reg_time;
	}
	public void setReg_time(String reg_time) {
		this.reg_time = reg_time;
	}
	public String getSeller_id() {
		return seller_id;
	}
	public void setSeller_id(String seller_id) {
		this.seller_id = seller_id;
	}
	
	public String getSeller_name() {
		return seller_name;
	}
	public void setSeller_name(String seller_name) {
		this.seller_name = seller_name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getLogo_url() {
		return logo_url;
	}
	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	@Override
	public String toString() {
		// Covers identity, ranking, reward and withdrawal fields; state, isPass, score, prestige,
		// online_offline and the three remarks fields are not part of the string.
		return "MyFriendsEntity [downNums=" + downNums + ", seller_name="
				+ seller_name + ", mobile=" + mobile + ", level=" + level
				+ ", rank=" + rank + ", shopName=" + shopName + ""
				+ ",reg_time=" + reg_time + ",seller_id=" + seller_id
				+ ",logo_url=" + logo_url + ", down1_Integral=" + down1_Integral
				+ ",down2_Integral=" + down2_Integral + ",down1_Commis="
				+ down1_Commis + ",down2_Commis=" + down2_Commis + ",leveldis=" + leveldis
				+ ",is_Withdrawal=" + is_Withdrawal+"]";
	}
	
	
	
}
