/*
 * Shows off-shelf goods with the selling-goods row, relabels the sold-out button to put goods back
 * on sale, and hides share. Taps go to a separate three-method listener because operate is
 * overridden. Rows are read from getList().
 */
package com.elvelin.framework.myshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.u3c4u.b2bapp.R;

import java.util.List;

/**
 * 已下架商品：行同 ShopManagerSellingGoodsAdapter，操作为 编辑 / 上架 / 删除，行直接取自 getList()。
 */
public class SoldoutGoodsAdapter extends ShopManagerSellingGoodsAdapter {

	public interface OnOperationListener {
		void edit(int position);

		void addgoods(int position);

		void delete(int position);
	}

	private OnOperationListener soldoutListener;

	public SoldoutGoodsAdapter(Context context) {
		super(context);
		checkable = false;
	}

	/**
	 * This overloads the inherited setter rather than overriding it, because the parameter type
	 * differs. A listener set through the parent setter is never called, since operate here reads
	 * only soldoutListener.
	 */
	public void setOperationListener(OnOperationListener operationListener) {
		this.soldoutListener = operationListener;
	}

	@Override
	protected List<GlobalEnty> rows() {
		return getList();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.shop_goods_soldout)).setText("上架");
		// Share stays hidden, and a share id matches no branch in operate, so it would be ignored
		// anyway.
		view.findViewById(R.id.shop_goods_share).setVisibility(View.GONE);
		return view;
	}

	@Override
	protected void operate(int viewId, int position) {
		if (soldoutListener == null) {
			return;
		}
		if (viewId == R.id.shop_goods_edit) soldoutListener.edit(position);
		else if (viewId == R.id.shop_goods_soldout) soldoutListener.addgoods(position);
		else if (viewId == R.id.shop_goods_delete) soldoutListener.delete(position);
	}
}
