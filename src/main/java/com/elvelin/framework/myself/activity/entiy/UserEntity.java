/*
 * Carries the seller's profile, rank, earnings, coupon counts and wallet balances, with numeric
 * fields kept as int or double. Most getters turn these numbers into text with String.valueOf, so
 * callers get strings ready for display, while setters, where present, take the numeric type. For
 * example setSeller_id takes an int but getSeller_id returns its decimal string. Fields are
 * public, so code can also read or write them directly, and several, such as balance_amount and
 * groupId, have no accessor at all.
 */
package com.elvelin.framework.myself.activity.entiy;

import java.io.Serializable;

public class UserEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public int seller_id;           //  卖家id
	public String seller_name;      //  卖家真是姓名
	public String mobile;           //  手机号
	public String social_no;        //  保险号
	public int sign_statu;          //  签到状态
	public String sign_date;        //  签到日期
	public int sign_time;           //  签到次数
	public String logo_url;         //  logo路径
	public int experience;
	public int score;               //  积分
	public int level;               //  版本
	public int prestige;
	public int rank;                //  排名
	public double allIncome;              //  总收入
	public double allCommission;      //  总佣金
	public double usableIncome;
	public double usableCommission;
	public double last_earn;        //  上月收入
	public double last_commission;  //  上月佣金
	public String leveldis;         //  排名等级
	/**
	 * Starts at 0, so getCan_total_amount yields "0.0" until a value is assigned.
	 */
	public double can_total_amount = 0;   //可提积分
	public int old_rank;           //    昨天排名
	public String shop_name;       //    商店名称
	public String shop_logo;       //    商店logo

	public double red_amount;
	public int coupons_count;
	public int coupons_failure_count;
	public int coupons_used_count;
	public String ClientServerAccout;// 客服帐号
	
	public double no_settlement_amount;// 未结算
	public double all_virtual_amount = 0;  //所有虚拟币
	public double balance_amount; //  余额
	public double gold_amount;    //G币
	public int IsFinishNTask;  // 1 为完成新手任务，其余未完成
	public String groupId;

	public double getAll_virtual_amount() {
		return all_virtual_amount;
	}

	public void setAll_virtual_amount(double all_virtual_amount) {
		this.all_virtual_amount = all_virtual_amount;
	}

	/**
	 * Double fields are converted by String.valueOf, which keeps a decimal point: 1500 becomes
	 * "1500.0", and values of ten million or more switch to exponent form such as "1.0E7".
	 */
	public String getUsableIncome() {
		return String.valueOf(usableIncome);
	}

	public String getUsableCommission() {
		return String.valueOf(usableCommission);
	}

	public int getCoupons_failure_count() {
		return coupons_failure_count;
	}

	/**
	 * Coupon counters are plain ints stored without bounds checks; coupons_used_count has a getter
	 * but no setter, so it can only be set through the public field.
	 */
	public void setCoupons_failure_count(int coupons_failure_count) {
		this.coupons_failure_count = coupons_failure_count;
	}

	public int getCoupons_used_count() {
		return coupons_used_count;
	}

	public int getCoupons_count() {
		return coupons_count;
	}

	public void setCoupons_count(int coupons_count) {
		this.coupons_count = coupons_count;
	}

	public double getRed_amount() {
		return red_amount;
	}

	public void setRed_amount(double red_amount) {
		this.red_amount = red_amount;
	}

	public void setSeller_id(int seller_id) {
		this.seller_id = seller_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getShop_logo() {
		return shop_logo;
	}

	/**
	 * Int fields convert to plain decimal text, for example an old_rank of 12 gives "12"; an
	 * unassigned field gives "0" rather than null.
	 */
	public String getOld_rank() {
		return String.valueOf(old_rank);
	}

	public String getCan_total_amount() {
		return String.valueOf(can_total_amount);
	}

	public String getLeveldis() {
		return leveldis;
	}

	public String getAllIncome() {
		return String.valueOf(allIncome);
	}

	public String getAllCommission() {
		return String.valueOf(allCommission);
	}

	public String getLast_earn() {
		return String.valueOf(last_earn);
	}

	public String getLast_commission() {
		return String.valueOf(last_commission);
	}

	public String getLogo_url() {
		return logo_url;
	}

	public String getExperience() {
		return String.valueOf(experience);
	}

	public String getScore() {
		return String.valueOf(score);
	}

	public String getLevel() {
		return String.valueOf(level);
	}

	public String getPrestige() {
		return String.valueOf(prestige);
	}

	public String getRank() {
		return String.valueOf(rank);
	}

	public String getSign_time() {
		return String.valueOf(sign_time);
	}

	public String getSeller_id() {
		return String.valueOf(seller_id);
	}

	/**
	 * String fields pass through unchanged and are null when never assigned, unlike the converted
	 * numeric getters.
	 */
	public String getSeller_name() {
		return seller_name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSocial_no() {

		return social_no;
	}

	public String getSign_statu() {
		return String.valueOf(sign_statu);
	}

	public String getSign_date() {
		return sign_date;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Stops at coupons_failure_count; coupons_used_count, the usable amounts, balance_amount,
	 * gold_amount, no_settlement_amount, all_virtual_amount, IsFinishNTask, groupId and
	 * ClientServerAccout are not included.
	 */
	@Override
	public String toString() {
		return "UserEntity [seller_id=" + seller_id + ", seller_name="
				+ seller_name + ", mobile=" + mobile + ", social_no="
				+ social_no + ", sign_statu=" + sign_statu + ", sign_date="
				+ sign_date + ", sign_time=" + sign_time + ", logo_url="
				+ logo_url + ", experience=" + experience + ", score=" + score
				+ ", level=" + level + ", prestige=" + prestige + ", rank="
				+ rank + ", allIncome=" + allIncome + ", allCommission="
				+ allCommission + ", last_earn=" + last_earn
				+ ", last_commission=" + last_commission + ", leveldis="
				+ leveldis + ", can_total_amount=" + can_total_amount
				+ ", old_rank=" + old_rank + ", shop_name=" + shop_name
				+ ", shop_logo=" + shop_logo + ", red_amount=" + red_amount
				+ ", coupons_count=" + coupons_count
				+ ", coupons_failure_count=" + coupons_failure_count + "]";
	}
	
	
	

}
