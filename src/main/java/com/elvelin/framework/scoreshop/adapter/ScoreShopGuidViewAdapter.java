/*
 * BaseAdapter for a grid of coupon entries, where each cell shows the entry's image, its title and
 * its point count followed by a fixed suffix. getView inflates a cell only when no recycled view
 * is offered. It caches the child lookups in a GuidViewHolder stored as the view's tag, then fills
 * the cell from the entry at the same position.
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

import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.scoreshop.entry.ScoreShopCouponEntry;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

/**
 * 积分商城Gridview适配器
 */
public class ScoreShopGuidViewAdapter extends BaseAdapter {

	/**
	 * Created empty in the constructor and exposed through getList, so filling the grid means
	 * adding to that list and notifying the adapter.
	 */
	ArrayList<ScoreShopCouponEntry> list;
	UserEntity userEntity;
	Context context;
	String filePath;
	String type;
	public boolean selectable;
	public String producturl;

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public boolean selectAll;

	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}

	public ScoreShopGuidViewAdapter(UserEntity userEntity, Context context) {

		this.userEntity = userEntity;
		this.context = context;
		list = new ArrayList<ScoreShopCouponEntry>();
	}

	public ArrayList<ScoreShopCouponEntry> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// The null check returns 0 rows if the list is ever unset.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell entries apart.
		return 0;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GuidViewHolder viewHolder = null;
		// A recycled view already carries its holder as a tag, so the findViewById lookups run
		// once per inflated cell.
		if (convertView == null) {
			viewHolder = new GuidViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_scoreshop_list_item, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.score = (TextView) convertView.findViewById(R.id.score);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GuidViewHolder) convertView.getTag();
		}
		ScoreShopCouponEntry entry = list.get(position);

		ImageLoaderUtil.displayImage(context, entry.ad_img, viewHolder.image);
		viewHolder.name.setText(entry.title);
		// point is concatenated as it is, so a value of 200 displays as 200 followed by the
		// suffix.
		viewHolder.score.setText(entry.point + "积分");
		return convertView;
	}

	public class GuidViewHolder {
		ImageView image;
		TextView name;
		TextView score;
	}
}
