package com.elvelin.framework.myshop.my.setting_ui;

/**
 * 新版店铺设置（NewMyShopSetActivity）的店招设置，与 MyshopSetSignboard 相同。
 */
public class NewMyshopSetSignboard extends MyshopSetSignboard {
}
