/*
 * Response whose Data is a single ShakeEntity parsed from the reply.
 */
package com.elvelin.framework.annualmeeting.Entity;

import com.elvelin.framework.http.BaseResponse;

public class ShakeResponse extends BaseResponse {
    public ShakeEntity Data;
}
