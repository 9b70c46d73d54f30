/*
 * Response body whose Data field holds a single spec query result.
 */
package com.elvelin.framework.pickshopping.ui.v2.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.pickshopping.ui.v2.entity.SpecInfoEntity;

public class SpecInfoResponse extends BaseResponse {
    public SpecInfoEntity Data;
}
