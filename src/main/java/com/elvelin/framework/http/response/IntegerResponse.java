/*
 * Generic response whose Data is an int, such as a newly created id.
 */
package com.elvelin.framework.http.response;

import com.elvelin.framework.http.BaseResponse;

/**
 * 通用应答：Data 为整数（如新地址 id）。
 */
public class IntegerResponse extends BaseResponse {
    public int Data;
}
