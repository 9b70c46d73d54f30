package com.elvelin.framework.myshop.shopping.manage.ui;

/**
 * 单规格商品改价（在售 state "0" / 下架 state "2"），与 GoodsEdtOneActivity 相同。
 */
public class NewGoodsEdtOneActivity extends GoodsEdtOneActivity {
}
