/*
 * Response model for a seller looked up by mobile number; Data holds the seller id and nickname.
 */
package com.elvelin.framework.goldticket.activity.response;

import com.google.gson.annotations.SerializedName;

import com.elvelin.framework.http.BaseResponse;

/**
 * 按手机号查到的卖家。
 */
public class SimpleSellerResponse extends BaseResponse {
    public SellerData Data;

    public static class SellerData {
        /**
         * The id may arrive under either key, get_sellerId or seller_id.
         */
        @SerializedName(value = "get_sellerId", alternate = {"seller_id"})
        public int get_sellerId;
        public String nick_name;
    }
}
