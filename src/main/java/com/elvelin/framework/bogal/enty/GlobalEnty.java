package com.elvelin.framework.bogal.enty;

import com.elvelin.framework.entry.MerchandiseEntity;

/**
 * 货源商品行。与 MerchandiseEntity 是同一份数据（同一个 extra "MerchandiseEntity"），
 * 只多了 is_addcart。
 */
public class GlobalEnty extends MerchandiseEntity {
	private static final long serialVersionUID = 1L;
	/** 1：可加入购物车 */
	public int is_addcart;
}
