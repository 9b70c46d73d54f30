/*
 * BaseAdapter for the rows of an order being submitted, where each row shows the item's image,
 * title, SKU, price and quantity. Views are inflated only when no recycled view is supplied. Child
 * lookups are cached in a SubmitOrderViewHolder kept in the view's tag, and every row is refilled
 * from the ScoreOrderItem at its position.
 */
package com.elvelin.framework.scoreshop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.scoreshop.entry.ScoreOrderItem;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

public class ScoreSubmitOrderAdapter extends BaseAdapter {
	/**
	 * Starts empty from the constructor; rows come from adding items to the list returned by
	 * getList.
	 */
	ArrayList<ScoreOrderItem> list;

	Context context;

	public ArrayList<ScoreOrderItem> getList() {
		return list;
	}

	public ScoreSubmitOrderAdapter(Context context) {
		this.context = context;
		list = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubmitOrderViewHolder viewHolder = null;
		// The lookups below run only for a freshly inflated row; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			viewHolder = new SubmitOrderViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.submit_order_activity_item,
					null);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.submit_order_activity_item_shopimage);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.submit_order_activity_item_Merchandise_Title);
			viewHolder.sku = (TextView) convertView.findViewById(R.id.submit_order_activity_item_sku);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.submit_order_activity_item_Price);
			viewHolder.num = (TextView) convertView.findViewById(R.id.submit_order_activity_item_num);
			viewHolder.specialPrice = (TextView) convertView
					.findViewById(R.id.submit_order_activity_item_special_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SubmitOrderViewHolder) convertView.getTag();
		}
		ScoreOrderItem item = list.get(position);

		ImageLoaderUtil.displayImage(context, item.getImageUrl(), viewHolder.image);
		viewHolder.title.setText(item.getTitle());
		viewHolder.sku.setText(item.getSku());
		// The price text is shown exactly as the item returns it, with no formatting here.
		viewHolder.price.setText(item.getPrice());
		// A quantity of 3 displays as "X 3".
		viewHolder.num.setText("X " + item.getNum());
		// Hidden on every bind, so a recycled row never shows a special price.
		viewHolder.specialPrice.setVisibility(View.GONE);

		return convertView;
	}

	class SubmitOrderViewHolder {
		ImageView image;
		TextView title;
		TextView sku;
		TextView price;
		TextView num;
		TextView specialPrice;
	}
}
