/*
 * Response model for the worth-buying page: a TITLE image list plus three floors, F1 to F3, each a
 * list of typed image groups.
 */
package com.elvelin.framework.http.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.http.response.entity.MainPageEntity;
import com.elvelin.framework.http.response.entity.WorthBuyEntity;

import java.util.List;

/**
 * 值得买：标题和三个楼层。
 */
public class WorthBuyResponse extends BaseResponse {
    public List<MainPageEntity> TITLE;
    public List<WorthBuyEntity> F1;
    public List<WorthBuyEntity> F2;
    public List<WorthBuyEntity> F3;
}
