package com.elvelin.framework.pickshopping.ui.v2.entity;

import java.io.Serializable;
import java.util.List;

public class ProductEntity implements Serializable {
    public long id; // 商品id
    /**
     * Separate from id above despite the shared comment, so read each field by its own key.
     */
    public long goods_id; // 商品id
    public String products_no; // 商品code
    public String spec_array; // 规格选择组合 {"1":"深黑色"} 目前后台只返回一种规格
    public double market_price; // 市场价
    public double sell_price; // 零售价
    public double shops_price; // 出售价 —— 当做活动价
    public double zmoney_integral; // 钱+多米的总和
    /**
     * A double here but an int in ProductCartInfoEntity; casting this value across truncates the
     * fraction, so 2.9 becomes 2.
     */
    public double zintegral; // 多米数
    public double zintegral_money; // 多米 —— 券 （有返回时，显示）
    public double gold_price; // 总代价格
    public double zmoney; // 钱
    public int is_del; // 是否删除
    public int store_nums; // 库存
    public double free_amount; // 免邮金额
    public double postage_amount; // 邮费加收金额
    public String prompt; // 提示消息
    public double weight; // 重量
    public String postage_desc; // 邮政费用
    public String sales_service; // 售后服务
    public String vendor_name; // 供应商名称
    public String vendor_logo; // 供应商logo
    /**
     * Bounds of a supply price range, kept as two plain doubles.
     */
    public double ztag_price_max; // 供货价格区间最大值
    public double ztag_price_min; // 供货价格区间最小值
    public double rate_price; // 供货回扣金额
    public double franchisee_price; // 加盟价
    public long vendor_id; // 供应商id
    public List<PromotionEntity> promotion; //推广
    public int xgnum; // 限购数量
    public double cost_price; // 进货价
    public double virtual_amount; // 虚拟保证金
}
