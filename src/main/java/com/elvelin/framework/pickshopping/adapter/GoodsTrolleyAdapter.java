/*
 * Adapter for one shop's rows in the cart, built with that shop's index so each callback can tell
 * the host which shop changed. The host fills the list from getList and refreshes the adapter. The
 * quantity buttons edit the row entity in place and refresh. Delete only reports the row, and the
 * host performs the removal.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.entity.GoodsTrolleyEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

/**
 * 购物车中一个店铺的商品行：图、名称、规格、进价、数量加减和删除。
 * 数量只改本地数据（1 到库存之间），改后回调 onCountChange(shopIndex)；删除回调 delete(shopIndex, 行号)。
 */
public class GoodsTrolleyAdapter extends BaseAdapter {

	public interface onCountChangeListener {
		void onCountChange(int viewIndex);
	}

	public interface onGoodsTrolleyOperationListener {
		void delete(int viewIndex, int groupPositin);
	}

	/**
	 * The field is public, so the host may also assign it directly, with the same effect as
	 * setGoodsTrolleyOperationListener.
	 */
	public onGoodsTrolleyOperationListener onGoodsTrolleyOperationListener;
	private onCountChangeListener onCountChangeListener;
	private Context context;
	/**
	 * Passed back unchanged as the first argument of both callbacks.
	 */
	private int shopIndex;
	private ArrayList<GoodsTrolleyEntity> list = new ArrayList<GoodsTrolleyEntity>();

	public GoodsTrolleyAdapter(Context context, int shopIndex) {
		this.context = context;
		this.shopIndex = shopIndex;
	}

	public ArrayList<GoodsTrolleyEntity> getList() {
		return list;
	}

	public void setOnCountChangeListener(onCountChangeListener listener) {
		this.onCountChangeListener = listener;
	}

	public void setGoodsTrolleyOperationListener(onGoodsTrolleyOperationListener listener) {
		this.onGoodsTrolleyOperationListener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every view and listener below is rebound on each call, not only
		// when the row is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.goods_trolley_item, parent, false);
		}
		final GoodsTrolleyEntity entity = list.get(position);
		ImageLoaderUtil.displayImage(context, entity.getImgUrl(), (ImageView) convertView.findViewById(R.id.goods_trolley_img));
		((TextView) convertView.findViewById(R.id.goods_trolley_name)).setText(entity.getProducts_name());
		((TextView) convertView.findViewById(R.id.goods_trolley_spec)).setText(entity.getSpec_array());
		((TextView) convertView.findViewById(R.id.goods_trolley_price)).setText("￥" + entity.getCost_price());
		((TextView) convertView.findViewById(R.id.goods_trolley_count)).setText(entity.getNumber());
		convertView.findViewById(R.id.goods_trolley_reduce).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCount(entity, -1);
			}
		});
		convertView.findViewById(R.id.goods_trolley_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCount(entity, 1);
			}
		});
		convertView.findViewById(R.id.goods_trolley_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the row position. The adapter removes nothing itself, so the host must
				// drop the entry and refresh.
				if (onGoodsTrolleyOperationListener != null) onGoodsTrolleyOperationListener.delete(shopIndex, position);
			}
		});
		return convertView;
	}

	private void changeCount(GoodsTrolleyEntity entity, int delta) {
		// number and store_nums must be integer strings, or parsing throws.
		int number = Integer.parseInt(entity.getNumber()) + delta;
		// A change that would leave the range 1 to store_nums is ignored and fires no callback.
		// For example, with stock 5, add at 5 or reduce at 1 does nothing.
		if (number < 1 || number > Integer.parseInt(entity.getStore_nums())) {
			return;
		}
		entity.setNumber(String.valueOf(number));
		// The row is refreshed first so the new quantity shows, then this shop's index is
		// reported.
		notifyDataSetChanged();
		if (onCountChangeListener != null) onCountChangeListener.onCountChange(shopIndex);
	}
}
