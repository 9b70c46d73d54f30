/*
 * Adapter that renders the goods rows of one order. The caller fills the list that getList
 * returns. getView binds each OrdergoodsEntity to the row layout, taking the spec text from the
 * adapter's type and the refund label from the order's status. The order, type and phone number
 * are fixed at construction, and the UserEntity argument is not kept.
 */
package com.elvelin.framework.myshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.entity.OrderManagerDetailEntity;
import com.elvelin.framework.myshop.entity.OrdergoodsEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 订单列表中一张订单的商品行：图、名称、单价、数量和规格。
 * 话费订单（type 2）用充值号码代替规格；退款中的订单（status 6）显示退款标记。
 * 行点击由订单列表处理。
 */
public class OrderManagerOrderListAdapter extends BaseAdapter {
	private Context context;
	private OrderManagerDetailEntity order;
	private int type;
	private String receivetel;
	/**
	 * Starts empty and is filled only through getList.
	 */
	private ArrayList<OrdergoodsEntity> list = new ArrayList<OrdergoodsEntity>();

	public OrderManagerOrderListAdapter(Context context, UserEntity userEntity, OrderManagerDetailEntity order, int type, String receivetel) {
		this.context = context;
		this.order = order;
		this.type = type;
		this.receivetel = receivetel;
	}

	/**
	 * Returns the live list, not a copy, so items the caller adds show up once the adapter is
	 * notified.
	 */
	public ArrayList<OrdergoodsEntity> getList() {
		return list;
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
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.order_manager_order_detail_activity_item, parent, false);
			// The row layout's inner list is hidden once, when the row is first inflated, and
			// reused rows keep it hidden.
			convertView.findViewById(R.id.list).setVisibility(View.GONE);
		}
		OrdergoodsEntity entity = list.get(position);
		// The logo drawable stands in while the image loads, when it is empty and when it fails.
		ImageLoaderUtil.displayRoundedImage(context, entity.img, (ImageView) convertView.findViewById(R.id.order_manager_order_item_image),
				R.drawable.logo, R.drawable.logo, R.drawable.logo, 1);
		((TextView) convertView.findViewById(R.id.order_manager_order_item_shopName)).setText(entity.name);
		((TextView) convertView.findViewById(R.id.order_manager_order_item_sellingPrice)).setText("￥" + NetworkUtil.formatDecimal("" + entity.real_price, 2));
		((TextView) convertView.findViewById(R.id.order_manager_order_item_shopNum)).setText("X" + entity.goods_nums);
		String spec = "";
		// Type 2 shows the same receiving number on every row.
		if (type == 2) {
			spec = receivetel;
		} else {
			try {
				// A goods_array that is missing, not valid JSON or has no value key leaves the
				// spec empty.
				spec = new JSONObject(entity.goods_array).getString("value");
			} catch (Exception e) {
				// 没有规格
			}
		}
		((TextView) convertView.findViewById(R.id.order_value)).setText(spec);
		TextView refund = (TextView) convertView.findViewById(R.id.order_tuikuan);
		// Depends only on the order, so every row of one adapter shows the same label; status 6
		// shows it.
		refund.setVisibility(order.status == 6 ? View.VISIBLE : View.GONE);
		refund.setText(R.string.order_tuikuan);
		return convertView;
	}
}
