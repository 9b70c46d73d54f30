/*
 * Response body whose Data field is parsed as a list of filter options.
 */
package com.elvelin.framework.pickshopping.ui.v2.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.pickshopping.ui.v2.entity.FilterEntity;

import java.util.List;

public class FilterResponse extends BaseResponse {
    public List<FilterEntity> Data;
}
