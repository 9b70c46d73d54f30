/*
 * Response type for the wallet summary, with the amounts grouped in Data. Every amount is a
 * String, so any arithmetic needs parsing first, and a field absent from the reply stays null.
 */
package com.elvelin.framework.myself.response;

import com.elvelin.framework.http.BaseResponse;

/**
 * 我的钱包各项金额，均为字符串。
 */
public class MyGuideEntityResponse extends BaseResponse {
    public GuideData Data;

    public static class GuideData {
        public String can_virtual_amount;   // 可用虚拟币
        public String limit_amount;         // 赠送上限
        public String giving_amount;        // 可赠送金额
        public String can_total_amount;     // 可提现合计
        public String shop_clearing_amount; // 店铺待结算
        public String frozen_amount;        // 冻结金额
        public String clearing_commission;  // 待结算佣金
        public String frozen_commission;    // 冻结佣金
        public String mention_amount;       // 总金额
        public String withdrawal_amount;    // 提现中
    }
}
