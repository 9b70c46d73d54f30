/*
 * Generic response whose Data is a single amount held as a double.
 */
package com.elvelin.framework.http.response;

import com.elvelin.framework.http.BaseResponse;

/**
 * 通用应答：Data 为金额。
 */
public class DoubleResponse extends BaseResponse {
    public double Data;
}
