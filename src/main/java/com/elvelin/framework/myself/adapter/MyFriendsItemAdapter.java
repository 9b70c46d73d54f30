/*
 * Binds friend records to the same item layout as MyFriendsAdapter, with the same holder reuse,
 * name and shop fallbacks and level icons. It does not bind the marker image or the withdrawal
 * label. The count view is hidden when a row is first inflated, yet its text is still filled on
 * each bind. Because downNums is not parsed here, any string is accepted as that text.
 */
package com.elvelin.framework.myself.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.myself.activity.entiy.MyFriendsEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

/**
 * 我的好友适配器
 */
public class MyFriendsItemAdapter extends BaseAdapter {

	ArrayList<MyFriendsEntity> list;
	
	Context context;
	String filePath;
	
	public MyFriendsItemAdapter(Context context) {
		this.context = context;
		this.list = new ArrayList<MyFriendsEntity>();
	}

	/**
	 * Returns the live backing list; whatever is added through it is what getCount and getView
	 * read.
	 */
	public ArrayList<MyFriendsEntity> getList() {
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
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_myfriends_item, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.friendimg);
			holder.name = (TextView) convertView.findViewById(R.id.friendname);
			holder.phone = (TextView) convertView.findViewById(R.id.friendpnone);
			holder.levelContainer = (LinearLayout) convertView.findViewById(R.id.frienddengji);
			holder.rank = (TextView) convertView.findViewById(R.id.friendpm);
			holder.shop = (TextView) convertView.findViewById(R.id.friendshop);
			holder.registerTime = (TextView) convertView.findViewById(R.id.friendzc);
			holder.downNums = (TextView) convertView.findViewById(R.id.friendper);
			// Hidden once at inflation only, and no bind makes it visible again, so reused rows
			// keep it gone.
			holder.downNums.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyFriendsEntity entity = list.get(position);
		//店名 为null 显示 电话号码
		if(TextUtils.isEmpty(entity.getShopName())){
			holder.shop.setText(entity.getMobile());
		} else {
			holder.shop.setText(entity.getShopName());
		}
		if(TextUtils.isEmpty(entity.getSeller_name())){
			holder.name.setText(entity.getMobile());
		} else {
			holder.name.setText(entity.getSeller_name());
		}
		
		holder.phone.setText(entity.getMobile());
		holder.rank.setText(entity.getRank());
		holder.downNums.setText(entity.getDownNums());
		// String concatenation turns a null reg_time into the text "null" before the suffix.
		holder.registerTime.setText(entity.getReg_time()+"注册");
		String filePath = entity.getLogo_url();
		ImageLoaderUtil.displayImage(context, filePath, holder.avatar);

		// 好友版本
		holder.levelContainer.removeAllViews();
		for (int i = 0; i < entity.getLeveldis().length(); i++) {
			// Same digit mapping as MyFriendsAdapter: "24" shows a moon then a crown and "0" a
			// single dash; a null leveldis throws on length(), and an empty one shows no icons.
			int level = Integer.parseInt(entity.getLeveldis().substring(i, i + 1)) - 1;
			if (i != -1) {
				if (level == 0) {
					TextView level0 = new TextView(context);
					level0.setTextSize(8);
					level0.setBackgroundResource(R.drawable.user_level_star);
					holder.levelContainer.addView(level0);
				} else if (level == 1) {
					TextView level1 = new TextView(context);
					level1.setTextSize(8);
					level1.setBackgroundResource(R.drawable.user_level_moon);
					holder.levelContainer.addView(level1);
				} else if (level == 2) {
					TextView level2 = new TextView(context);
					level2.setTextSize(8);
					level2.setBackgroundResource(R.drawable.user_level_sun);
					holder.levelContainer.addView(level2);
				} else if (level == 3) {
					TextView level3 = new TextView(context);
					level3.setTextSize(8);
					level3.setBackgroundResource(R.drawable.user_level_crown);
					holder.levelContainer.addView(level3);
				} else if (level == -1) {
					TextView level_ = new TextView(context);
					level_.setTextSize(12);
					level_.setText("—");
					holder.levelContainer.addView(level_);
				}
			} else {
				TextView level_ = new TextView(context);
				level_.setTextSize(12);
				level_.setText("—");
				holder.levelContainer.addView(level_);
			}
		}
		return convertView;
	}

	/**
	 * Holds only the views this adapter binds; the marker image and withdrawal label in the shared
	 * layout keep their inflated state.
	 */
	class ViewHolder {
		ImageView avatar; // 头像
		TextView name; // 姓名
		TextView shop; // 门店
		TextView phone; // 电话号码
		LinearLayout levelContainer; // 版本
		TextView rank; // 排名
		TextView registerTime; // 注册时间
		TextView downNums; //下级
	}
}
