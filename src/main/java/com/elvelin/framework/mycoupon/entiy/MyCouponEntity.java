package com.elvelin.framework.mycoupon.entiy;

import com.elvelin.framework.pickshopping.ui.v2.entity.CouponEntity;

/**
 * 我的优惠券中的一张：与下单用的优惠券同一数据（Id 作分页游标，promo_code 可复制）。
 */
public class MyCouponEntity extends CouponEntity {
}
