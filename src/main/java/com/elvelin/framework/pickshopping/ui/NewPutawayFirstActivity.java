package com.elvelin.framework.pickshopping.ui;

/**
 * 单规格商品上架到我的店铺：与 PutawayFirstActivity 是同一个页面（extra：MerchandiseEntity、
 * UserEntity、producturl），选货 Fragment 在 sku_nums 为 1 时以这个名字打开它。
 */
public class NewPutawayFirstActivity extends PutawayFirstActivity {
}
