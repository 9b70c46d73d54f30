/*
 * Plain mutable pair with no logic; both fields are public, unvalidated and written by whoever
 * runs the request.
 */
package com.elvelin.push.http.response.base;

/**
 * 同步请求的结果：HTTP 状态码（0 为异常）和应答正文（异常时为异常文字）。
 */
public class ResponseBody {
    public int statusCode;
    public String response;
}
