/*
 * Binds coupon entries to list rows, caching each row's text views in a holder kept in its tag.
 * Each row shows the amount, the content, the promo code inserted into a string resource, and
 * begin and end dates that arrive as strings holding epoch milliseconds in parentheses and are
 * shown as yyyy.MM.dd.
 */
package com.elvelin.framework.pickshopping.ui.v2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.ui.v2.entity.CouponEntity;
import com.elvelin.framework.util.TimeUtil;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

public class SelectCouponAdapter extends BaseAdapter {

	private List<CouponEntity> list;

	public List<CouponEntity> getList() {
		return list;
	}

	private Context context;
	private LayoutInflater inflater;

	public SelectCouponAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<CouponEntity>();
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
		SelectCouponViewHolder viewHolder = null;
		// Rows are inflated once; a recycled convertView brings back its holder, so every field is
		// rewritten on each bind.
		if (convertView == null) {
			viewHolder = new SelectCouponViewHolder();
			convertView = inflater.inflate(R.layout.popup_select_coupon_item, null);
			viewHolder.amount = (TextView) convertView.findViewById(R.id.amount);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.promoCode = (TextView) convertView.findViewById(R.id.promo_code);
			viewHolder.beginDate = (TextView) convertView.findViewById(R.id.begin_date);
			viewHolder.endDate = (TextView) convertView.findViewById(R.id.end_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SelectCouponViewHolder) convertView.getTag();
		}
		CouponEntity entity = list.get(position);
		// The amount is shown as its plain string value, with no price formatting.
		viewHolder.amount.setText(String.valueOf(entity.amount));
		viewHolder.content.setText(entity.content);
		viewHolder.promoCode.setText(String.format(context.getResources().getString(R.string.goods_detail_coupon_item_promo_code), entity.promo_code));
		// 日期取括号内的毫秒数
		if (!TextUtils.isEmpty(entity.begin_date)) {
			// Takes the text between the first "(" and the last ")", e.g. "X(123)Y" gives "123".
			// Without ")" substring throws, and non-numeric text inside makes Long.valueOf throw
			// NumberFormatException.
			String beginDate = entity.begin_date.substring(entity.begin_date.indexOf("(") + 1, entity.begin_date.lastIndexOf(")"));
			beginDate = TimeUtil.formatTime("yyyy.MM.dd", Long.valueOf(beginDate));
			viewHolder.beginDate.setText(beginDate);
		} else {
			// A missing date clears the text so a recycled row does not show the previous coupon's
			// date.
			viewHolder.beginDate.setText("");
		}
		if (!TextUtils.isEmpty(entity.end_date)) {
			String endDate = entity.end_date.substring(entity.end_date.indexOf("(") + 1, entity.end_date.lastIndexOf(")"));
			endDate = TimeUtil.formatTime("yyyy.MM.dd", Long.valueOf(endDate));
			viewHolder.endDate.setText(endDate);
		} else {
			viewHolder.endDate.setText("");
		}
		return convertView;
	}

	class SelectCouponViewHolder {
		TextView amount;
		TextView content;
		TextView promoCode;
		TextView beginDate;
		TextView endDate;
	}

}
