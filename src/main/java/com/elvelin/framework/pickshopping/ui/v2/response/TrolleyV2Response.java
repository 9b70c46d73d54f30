/*
 * Response body whose Data field is a list of per-vendor cart groups.
 */
package com.elvelin.framework.pickshopping.ui.v2.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.pickshopping.ui.v2.entity.TrolleyV2Entity;

import java.util.List;

public class TrolleyV2Response extends BaseResponse {
    public List<TrolleyV2Entity> Data;
}
