/*
 * Shows goods rows with an image, title, price, a stock/sales/profit line, a checkbox and four
 * action buttons. A tap on a button goes through operate to an OnOperationListener with the row's
 * position. Rows come from rows(), which here returns the ArrayAdapter's own items so that drag
 * swaps reorder what is shown; subclasses override it to read getList() instead. setSortable does
 * not notify, so a mode change appears only when the views are bound again.
 */
package com.elvelin.framework.myshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺出售中的商品：图、名称、售价、库存 / 销量 / 利润，勾选框和 编辑 / 下架 / 删除 / 分享。
 * 排序模式（setSortable）下隐藏操作、显示拖动把手，行可在 DynamicListView 中拖动：
 * 拖动交换的是 getItems()（本适配器显示的行），getList() 是调用方维护的同序副本，排序结果从它提交。
 */
public class ShopManagerSellingGoodsAdapter extends ArrayAdapter<GlobalEnty> {

	/**
	 * Every callback receives the adapter position of the row whose button was tapped.
	 */
	public interface OnOperationListener {
		void edit(int position);

		void soldOut(int position);

		void delete(int position);

		void share(int position);
	}

	public boolean selectAll;
	protected Context context;
	/** 是否显示勾选框 */
	protected boolean checkable = true;
	/**
	 * When true, getView hides the checkbox and the action bar and shows the drag handle.
	 */
	private boolean sortable;
	/**
	 * This base class never reads this list: rows() returns getItems(). Only callers through
	 * getList() and subclasses that override rows() use it.
	 */
	private List<GlobalEnty> list = new ArrayList<GlobalEnty>();
	private OnOperationListener operationListener;

	public ShopManagerSellingGoodsAdapter(Context context) {
		this.context = context;
	}

	public List<GlobalEnty> getList() {
		return list;
	}

	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	public void setOperationListener(OnOperationListener operationListener) {
		this.operationListener = operationListener;
	}

	/** 显示的行。 */
	protected List<GlobalEnty> rows() {
		// getItems() is the list that the ArrayAdapter of the list-animations library reorders
		// during a drag.
		return getItems();
	}

	@Override
	public int getCount() {
		return rows().size();
	}

	@Override
	public GlobalEnty getItem(int position) {
		return rows().get(position);
	}

	/** 拖动排序要求稳定的 id：用行对象本身。 */
	@Override
	public long getItemId(int position) {
		// The identity hash follows the object, not its index, so a row keeps its id when a drag
		// moves it to another position.
		return System.identityHashCode(getItem(position));
	}

	@Override
	public boolean hasStableIds() {
		// The drag list relies on this to track a row across swaps by its id.
		return true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_manager_goods_item, parent, false);
		}
		final GlobalEnty entity = getItem(position);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.shop_goods_check);
		// The checkbox shows only when the class allows checking and sort mode is off, so both
		// search and sold-out subclasses hide it.
		check.setVisibility(checkable && !sortable ? View.VISIBLE : View.GONE);
		check.setChecked(entity.checked);
		// A new listener is set on each bind and captures this row's entity, so a recycled view
		// writes the flag to the row it now shows. isChecked() already returns the new state
		// inside onClick.
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				entity.checked = ((CheckBox) v).isChecked();
			}
		});
		ImageLoaderUtil.displayRoundedImage(context, entity.getPath(), (ImageView) convertView.findViewById(R.id.shop_goods_img),
				R.drawable.logo_gray, R.drawable.logo_gray, R.drawable.logo_gray, 0);
		((TextView) convertView.findViewById(R.id.shop_goods_name)).setText(entity.getShopTitle());
		((TextView) convertView.findViewById(R.id.shop_goods_price)).setText("￥" + entity.getSellingPrice());
		((TextView) convertView.findViewById(R.id.shop_goods_info)).setText(entity.getStore() + "  销量" + entity.getSell_person() + "  利润￥" + entity.getProfitMoney());
		convertView.findViewById(R.id.shop_goods_sort).setVisibility(sortable ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.shop_goods_operations).setVisibility(sortable ? View.GONE : View.VISIBLE);
		// One listener serves all four buttons and captures this bind's position. operate tells
		// the buttons apart by view id.
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operate(v.getId(), position);
			}
		};
		for (int id : new int[]{R.id.shop_goods_edit, R.id.shop_goods_soldout, R.id.shop_goods_delete, R.id.shop_goods_share}) {
			convertView.findViewById(id).setOnClickListener(onClick);
		}
		return convertView;
	}

	/** 行内操作按钮被点，viewId 为按钮 id。 */
	protected void operate(int viewId, int position) {
		// With no listener set, button taps do nothing.
		if (operationListener == null) {
			return;
		}
		// Any id other than edit, sold-out or delete falls to share. Only the four button ids
		// wired in getView can reach here.
		if (viewId == R.id.shop_goods_edit) operationListener.edit(position);
		else if (viewId == R.id.shop_goods_soldout) operationListener.soldOut(position);
		else if (viewId == R.id.shop_goods_delete) operationListener.delete(position);
		else operationListener.share(position);
	}
}
