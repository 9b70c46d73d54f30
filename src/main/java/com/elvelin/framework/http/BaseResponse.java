/*
 * Serializable pair of public Code and Message strings for a response.
 */
package com.elvelin.framework.http;

import java.io.Serializable;

public class BaseResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    public String Code;
    public String Message;
}
