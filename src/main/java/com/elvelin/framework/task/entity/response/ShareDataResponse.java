/*
 * Response wrapper whose Data is a ShareData; it adds no other fields or behaviour to
 * BaseResponse.
 */
package com.elvelin.framework.task.entity.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.task.entity.ShareData;

public class ShareDataResponse extends BaseResponse {
    public ShareData Data;
}
