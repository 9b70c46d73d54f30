/*
 * Response whose Data is a single RobEntity parsed from the reply.
 */
package com.elvelin.framework.annualmeeting.Entity;

import com.elvelin.framework.http.BaseResponse;

public class RobResponse extends BaseResponse {
    public RobEntity Data;
}
