/*
 * Response wrapper whose Data holds a list of note and URL entries together with balance figures
 * as strings: usable, cumulative, frozen and used amounts.
 */
package com.elvelin.framework.privatemonery.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.privatemonery.entity.PrivateMoneryShowURLEntity;

import java.io.Serializable;
import java.util.List;

public class PrivateMoneryDetailUrlEntityResponse extends BaseResponse {

	private static final long serialVersionUID = -4453639324938776064L;

	public PrivateMoneryShowEntity Data;

	public class PrivateMoneryShowEntity implements Serializable {

		private static final long serialVersionUID = -3341933840791590439L;
		public List<PrivateMoneryShowURLEntity> urlist;
		/**
		 * Amounts arrive as text, so callers must parse them to get numbers.
		 */
		public String usableVirtual;

		/**
		 * 已积累虚拟币cumulativeVirtual，冻结虚拟币frozenVirtual，已使用虚拟币usedVirtual
		 */
		public String cumulativeVirtual;
		public String frozenVirtual;
		public String usedVirtual;
	}

}
