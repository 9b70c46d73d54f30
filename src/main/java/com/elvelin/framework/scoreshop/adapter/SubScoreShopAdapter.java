/*
 * BaseAdapter that lists score-shop goods in the same row layout that ScoreAdapter uses in list
 * mode, but with no header or footer, so positions map straight to list indices. Each row shows
 * the image, name, points and cash amounts, and the market price. The buy icon starts
 * ScoreShopGoodsBuy with the user, the entry at the row's position and the stored "produbasecturl"
 * preference. Views are recycled through a SubScoreViewHolder kept in the view's tag.
 */
package com.elvelin.framework.scoreshop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.scoreshop.activity.ScoreShopGoodsBuy;
import com.elvelin.framework.scoreshop.entry.ScoreShopGoodsEntry;
import com.elvelin.framework.util.PreferenceHelper;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

public class SubScoreShopAdapter extends BaseAdapter {
	/**
	 * Created empty in the constructor; rows appear once entries are added through getList and the
	 * adapter is notified.
	 */
	ArrayList<ScoreShopGoodsEntry> list;
	UserEntity userEntity;
	Context context;
	String filePath;
	public boolean selectable;
	public String producturl;

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public boolean selectAll;

	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}

	public SubScoreShopAdapter(UserEntity userEntity, Context context) {
		this.userEntity = userEntity;
		this.context = context;
		list = new ArrayList<ScoreShopGoodsEntry>();
	}

	public ArrayList<ScoreShopGoodsEntry> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// The null check yields 0 rows if the list is ever unset.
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

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SubScoreViewHolder viewHolder = null;
		// Only a fresh row is inflated and has its children looked up; the layout must contain
		// every id used here.
		if (convertView == null) {
			viewHolder = new SubScoreViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_scoreshopping_item,
					null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.scoreshopping_item_image);
			viewHolder.buyButton = (ImageView) convertView.findViewById(R.id.scoreshop_item_buy);
			viewHolder.title = (TextView) convertView.findViewById(R.id.scoreshop_Title);
			viewHolder.score = (TextView) convertView.findViewById(R.id.scoreshop_score);
			viewHolder.yuan = (TextView) convertView.findViewById(R.id.scoreshop_yuan);
			viewHolder.dui = (TextView) convertView.findViewById(R.id.scoreshop_dui);
			viewHolder.marketPrice = (TextView) convertView.findViewById(R.id.scoreshop_marketPrice);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SubScoreViewHolder) convertView.getTag();
		}
		// No header offset here: position 0 is list index 0.
		ScoreShopGoodsEntry entry = list.get(position);

		ImageLoaderUtil.displayImage(context, entry.img_url, viewHolder.image);
		// The string amounts are parsed and truncated toward zero, so "35.7" shows as 35.
		// Unparseable or null strings throw and fail getView.
		long Zintegralmoney=(long)Double.parseDouble(entry.zintegral_money);
		long Zintegral=(long)Double.parseDouble(entry.zintegral);
		viewHolder.title.setText(entry.good_name);
		viewHolder.score.setText(Zintegralmoney+"");
		// The cash part is the raw zmoney_integral string.
		viewHolder.yuan.setText("积分"+"(+"+entry.zmoney_integral+"元)");
		viewHolder.dui.setText(Zintegral+"积分");
		viewHolder.marketPrice.setText(entry.zmoney+"元");
		// Applied on every call, so recycled rows always show the same icon.
		viewHolder.buyButton.setBackgroundResource(R.drawable.scoreshop_gou);
		final String zintegral = entry.good_store;
		// A new listener is attached each time, so a recycled row's button follows the position it
		// now shows.
		viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String producturl = PreferenceHelper.getInstance().getPreferences()
						.getString("produbasecturl", null);
				Intent intent = new Intent(context, ScoreShopGoodsBuy.class);
				intent.putExtra("UserEntity", userEntity);
				// The entry is read at click time using the position captured when the row was
				// last bound.
				intent.putExtra("ScoreShopGoodsEntry", list.get(position));
				intent.putExtra("producturl", producturl);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public class SubScoreViewHolder {
		ImageView image;
		ImageView buyButton;
		TextView title;
		TextView score;
		TextView yuan;
		TextView dui;
		TextView marketPrice;
	}
}
