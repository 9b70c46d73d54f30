package com.elvelin.framework.pickshopping.ui;

/**
 * 货源搜索页：与 PickshoppingSearchActivity2 是同一个页面（同样的 extra：UserEntity、producturl、
 * list、price_min、price_max、price_profit），TabActivity 与选货 Fragment 以这个名字打开它。
 */
public class PickshoppingSearchActivity extends PickshoppingSearchActivity2 {
}
