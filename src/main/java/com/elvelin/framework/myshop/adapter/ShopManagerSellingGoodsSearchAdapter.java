/*
 * Reuses the selling-goods row for search results. The checkbox is turned off, and rows are read
 * from the list behind getList() rather than from the adapter's own items, so callers fill
 * getList() and then notify.
 */
package com.elvelin.framework.myshop.adapter;

import android.content.Context;

import com.elvelin.framework.bogal.enty.GlobalEnty;

import java.util.List;

/**
 * 店铺商品搜索结果：行同 ShopManagerSellingGoodsAdapter，不勾选、不排序，行直接取自 getList()。
 */
public class ShopManagerSellingGoodsSearchAdapter extends ShopManagerSellingGoodsAdapter {

	public interface OnOperationListener extends ShopManagerSellingGoodsAdapter.OnOperationListener {
	}

	public ShopManagerSellingGoodsSearchAdapter(Context context) {
		super(context);
		// This is set right after the super constructor returns, before any getView can read it.
		checkable = false;
	}

	@Override
	protected List<GlobalEnty> rows() {
		return getList();
	}
}
