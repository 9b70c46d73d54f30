/*
 * Response model that wraps the vendor description text as Data.text.
 */
package com.elvelin.framework.http.response;

import com.elvelin.framework.http.BaseResponse;

/**
 * 供应商说明应答，Data.text 存入 vendor_text。
 */
public class VendorResponse extends BaseResponse {
    public VendorText Data;

    public static class VendorText {
        public String text;
    }
}
