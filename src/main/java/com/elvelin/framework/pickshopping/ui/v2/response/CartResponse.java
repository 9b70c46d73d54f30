package com.elvelin.framework.pickshopping.ui.v2.response;

/**
 * 加入购物车后的购物车商品，与 CartInfoResponse 相同。
 */
public class CartResponse extends CartInfoResponse {
}
