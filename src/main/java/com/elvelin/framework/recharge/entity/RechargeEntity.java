/*
 * A Serializable record of one recharge product: its id, display value, reference and selling
 * prices, and caps on deductions.
 */
package com.elvelin.framework.recharge.entity;

import java.io.Serializable;

public class RechargeEntity implements Serializable {
    public String product_Id;//商品ID
    public String text_value;//商品值
    public double total_amount;//参考价格
    public double real_amount;//实际售价
    public double max_virtual_amount;//最高虚拟币（券）抵扣
    public double max_goldstamp_amount;//最多金票抵扣
}
