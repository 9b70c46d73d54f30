/*
 * Login header response; Data is left untyped because callers only test it for null.
 */
package com.elvelin.framework.http.response;

import com.elvelin.framework.http.BaseResponse;

/**
 * 登录头部应答；Data 只判断是否为空。
 */
public class LoginResponse extends BaseResponse {
    public Object Data;
}
