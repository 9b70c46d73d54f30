/*
 * Response type whose Data holds a list of AdvertEntity advert items.
 */
package com.elvelin.framework.myself.response;

import com.elvelin.framework.entry.AdvertEntity;
import com.elvelin.framework.http.BaseResponse;

import java.util.List;

/**
 * 广告列表。
 */
public class MyAdvertEntityResponse extends BaseResponse {
    public List<AdvertEntity> Data;
}
