package com.elvelin.framework.scoreshop.activity;

import com.elvelin.framework.pickshopping.ui.EdtAddAddressActivity;

/**
 * 领奖时新增收货地址：与 EdtAddAddressActivity 相同（extra "UserEntity"，另带 "MyGiftEntry"），
 * 保存后返回 MyGiftAddressActivity，由它重新拉取地址列表。
 */
public class MyGiftEdtAddAddressActivity extends EdtAddAddressActivity {
}
