/*
 * Response type whose Data holds one page of the seller's MyCouponEntity coupons.
 */
package com.elvelin.framework.myself.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.mycoupon.entiy.MyCouponEntity;

import java.util.List;

/**
 * 我的优惠券（一页）。
 */
public class MyCouponEntityResponse extends BaseResponse {
    public List<MyCouponEntity> Data;
}
