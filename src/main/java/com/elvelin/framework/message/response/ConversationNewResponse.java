/*
 * Response model whose Data lists the message centre's conversation categories.
 */
package com.elvelin.framework.message.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.message.entity.ConversationNewEntity;

import java.util.List;

public class ConversationNewResponse extends BaseResponse {
    public List<ConversationNewEntity> Data;
}
