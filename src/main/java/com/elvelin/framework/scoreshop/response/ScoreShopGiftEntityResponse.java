/*
 * Adds to the BaseResponse envelope a Data list holding one MyGiftEntry per gift on the page.
 */
package com.elvelin.framework.scoreshop.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.scoreshop.entry.MyGiftEntry;

import java.util.List;

/**
 * 我的奖品（一页，get_prize）。
 */
public class ScoreShopGiftEntityResponse extends BaseResponse {
    public List<MyGiftEntry> Data;
}
