package com.elvelin.framework.http.response;

import com.elvelin.framework.http.BaseResponse;

/**
 * 通用应答：Data 为字符串（订单号、提示文字、支付参数 JSON 等）。
 */
public class StringResponse extends BaseResponse {
    public String Data;
}
