/*
 * Turns a list of red-packet entities into rows of the expired-packet layout. Each row shows the
 * id, type, name, an amount formatted to two decimals and the begin-to-end claim window. Callers
 * add entities to the list from getList and then notify the adapter. getView reuses recycled rows
 * through the holder stored in the view tag.
 */
package com.elvelin.framework.myred.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.myred.entiy.MyRedEntity;
import com.elvelin.framework.util.NetworkUtil;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

public class MyRedExpiredAdapter extends BaseAdapter {

	ArrayList<MyRedEntity> list;
	Context context;
	String filePath;
	
	public MyRedExpiredAdapter(Context context){
		this.context = context;
		list = new ArrayList<MyRedEntity>();
	}

	public ArrayList<MyRedEntity> getList() {
		return list;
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
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ExpiredViewHolder h;
		if (convertView == null) {
			h = new ExpiredViewHolder();
			// Inflated with no parent, so the layout parameters on the item layout's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_myredexpired_item, null);
			h.friendImage = (ImageView) convertView.findViewById(R.id.friendimg);
			h.idText = (TextView) convertView.findViewById(R.id.red_id);
			h.fromText = (TextView) convertView.findViewById(R.id.redfrom);
			h.statusText = (TextView) convertView.findViewById(R.id.red_static);
			h.amountText = (TextView) convertView.findViewById(R.id.redamount);
			h.dateText = (TextView) convertView.findViewById(R.id.reddate);
			convertView.setTag(h);
		} else {
			h = (ExpiredViewHolder) convertView.getTag();
		}
		// Holder fields are looked up once at inflation. Every text field is overwritten here so a
		// recycled row shows no stale text, while friendImage is left untouched.
		MyRedEntity m = list.get(position);
		h.idText.setText(m.Id);
		h.fromText.setText(m.type);
		h.statusText.setText(m.name);
		h.amountText.setText("￥" + NetworkUtil.formatAmount(m.amount, 2));
		h.dateText.setText("限定领取时间：" + NetworkUtil.formatDate(m.begin_date) + "至"+NetworkUtil.formatDate(m.end_date));
		return convertView;
	}

	class ExpiredViewHolder {
		TextView idText, fromText, statusText, dateText;
		ImageView friendImage;
		TextView amountText;
	}

}
