/*
 * Backs a list of CartProductEntity rows on the order confirmation screen. The list starts empty
 * and is filled by callers through getList. getView reuses recycled rows through an ItemHolder
 * kept in the view's tag. It shows the image, title, sku, formatted price and quantity, plus an
 * optional label chosen by the entity's special type.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.entity.CartProductEntity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

/** 选购-确认订单-商品列表视图适配器 */
public class SubmitOrderAdapter extends BaseAdapter {

	Context context;
	ArrayList<CartProductEntity> list;

	public SubmitOrderAdapter(Context context) {
		this.context = context;
		list = new ArrayList<>();
	}

	/**
	 * Returns the live list, not a copy; rows added to it appear only after the caller calls
	 * notifyDataSetChanged.
	 */
	public ArrayList<CartProductEntity> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return null != list ? list.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ItemHolder holder;
		// A fresh row inflates the layout and caches its views in an ItemHolder; a recycled row
		// reads the cached holder back from its tag.
		if (null == convertView) {
			holder = new ItemHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.submit_order_activity_item, null);
			holder.shopImage = (ImageView) convertView.findViewById(R.id.submit_order_activity_item_shopimage);
			holder.title = (TextView) convertView.findViewById(R.id.submit_order_activity_item_Merchandise_Title);
			holder.sku = (TextView) convertView.findViewById(R.id.submit_order_activity_item_sku);
			holder.price = (TextView) convertView.findViewById(R.id.submit_order_activity_item_Price);
			holder.num = (TextView) convertView.findViewById(R.id.submit_order_activity_item_num);
			holder.specialPrice = (TextView) convertView.findViewById(R.id.submit_order_activity_item_special_price);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder)convertView.getTag();
		}

		// Every field is set again on each bind, because a recycled row still shows the previous
		// item's values.
		CartProductEntity entity = list.get(position);
		// 加载进货图片
		ImageLoaderUtil.displayImage(context, entity.getImg(), holder.shopImage);

		holder.title.setText(entity.getTitle());
		holder.sku.setText(entity.getSku());
		// getPrice is stored as text and must hold a decimal number: a non-numeric string makes
		// parseDouble throw, and a null makes it throw as well.
		holder.price.setText("￥" + ClipboardUtil.formatPrice(Double.parseDouble(entity.getPrice())));
		// For example, a quantity of 3 is shown as "X 3".
		holder.num.setText("X " + entity.getNum());
		//0,1,2
		String specialType = entity.getSpecialType();
		// specialType must not be null. "1" and "2" each show their own label. Any other value
		// hides the label, which clears a label left visible on a recycled row.
		if (specialType.equals("1")){
			holder.specialPrice.setVisibility(View.VISIBLE);
			holder.specialPrice.setText("特价");
		}else if (specialType.equals("2")){
			holder.specialPrice.setVisibility(View.VISIBLE);
			holder.specialPrice.setText("促销");
		}else {
			holder.specialPrice.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ItemHolder {
		ImageView shopImage; // 进货图片
		TextView title; // 商品名
		TextView sku; // 商品简特征
		TextView price; // 商品单价
		TextView num; // 数量
		TextView specialPrice; //特价或促销
	}
}
