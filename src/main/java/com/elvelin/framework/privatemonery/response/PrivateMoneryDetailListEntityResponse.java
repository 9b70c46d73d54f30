/*
 * Response wrapper extending BaseResponse whose Data field holds an inner object, and that
 * object's virtualList carries the detail entries.
 */
package com.elvelin.framework.privatemonery.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.privatemonery.entity.PrivateMoneryDetailEntity;

import java.io.Serializable;
import java.util.List;

public class PrivateMoneryDetailListEntityResponse extends BaseResponse {

	private static final long serialVersionUID = -4453639324938776064L;

	public PrivateMonerysDetailEntity Data;
	
	/**
	 * Inner non-static class, so each instance is tied to an enclosing response object.
	 */
	public class PrivateMonerysDetailEntity implements Serializable{
	
	private static final long serialVersionUID = -3341933840791590439L;
	public List<PrivateMoneryDetailEntity> virtualList;

	}

}
