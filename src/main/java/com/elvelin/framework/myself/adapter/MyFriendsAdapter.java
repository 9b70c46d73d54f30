/*
 * Binds a list of MyFriendsEntity records to rows of the friend item layout. A tag-stored holder
 * lets recycled rows skip the findViewById lookups, which run only when a row is first inflated.
 * The adapter owns an ArrayList created in the constructor; callers fill it through getList, and
 * getCount and getView read from that same list. Each getView call rewrites every bound widget: it
 * falls back to the phone number for missing names and shop names, rebuilds the level icons from
 * leveldis and labels the withdrawal state.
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
public class MyFriendsAdapter extends BaseAdapter {

	ArrayList<MyFriendsEntity> list;
	
	Context context;
	String filePath;
	
	public MyFriendsAdapter(Context context) {
		this.context = context;
		this.list = new ArrayList<MyFriendsEntity>();
	}

	/**
	 * Returns the backing list itself, not a copy, so items added here show up in the next
	 * getCount and getView calls.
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, which the lint suppression above allows, so the row
			// root's layout parameters are not resolved against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_myfriends_item, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.friendimg);
			holder.sign = (ImageView) convertView.findViewById(R.id.imagesign);
			holder.name = (TextView) convertView.findViewById(R.id.friendname);
			holder.phone = (TextView) convertView.findViewById(R.id.friendpnone);
			holder.levelContainer = (LinearLayout) convertView.findViewById(R.id.frienddengji);
			holder.rank = (TextView) convertView.findViewById(R.id.friendpm);
			holder.shop = (TextView) convertView.findViewById(R.id.friendshop);
			holder.registerTime = (TextView) convertView.findViewById(R.id.friendzc);
			holder.downNums = (TextView) convertView.findViewById(R.id.friendper);
			holder.withdrawal = (TextView) convertView.findViewById(R.id.friendtixian);
			// Storing the holder in the tag lets a recycled convertView skip the lookups in this
			// branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyFriendsEntity entity = list.get(position);

		holder.phone.setText(entity.getMobile());
		holder.rank.setText(entity.getRank());
		//下级个数
		int downNum = Integer.parseInt(entity.getDownNums());
		if(downNum != 0 ){
			holder.downNums.setText(entity.getDownNums());
			holder.sign.setVisibility(View.VISIBLE);
		}else if(downNum == 0){
			holder.sign.setVisibility(View.GONE);
			holder.downNums.setText("");
		}
		//真实姓名
		if(!TextUtils.isEmpty(entity.getSeller_name())){
			holder.name.setText(entity.getSeller_name());
		} else {
			holder.name.setText(entity.getMobile());
		}
		//店名 为null 显示 电话号码
		if(!TextUtils.isEmpty(entity.getShopName())){
			holder.shop.setText(entity.getShopName());
		} else {
			holder.shop.setText(entity.getMobile());
		}
		
		holder.registerTime.setText(entity.getReg_time()+"注册");
		String filePath = entity.getLogo_url();
		ImageLoaderUtil.displayImage(context, filePath, holder.avatar);

		// 好友版本
		holder.levelContainer.removeAllViews();
		for (int i = 0; i < entity.getLeveldis().length(); i++) {
			// Each character is read as one digit and shifted down by one. '1' to '4' give star,
			// moon, sun and crown, '0' gives a dash, and '5' to '9' add nothing. For "301" this
			// yields sun, dash, star. A non-digit character throws NumberFormatException.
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
		holder.withdrawal.setVisibility(View.VISIBLE);
		// Any value other than "0", an empty string included, is labeled as withdrawn; a null
		// is_Withdrawal throws on equals.
		if(entity.getIs_Withdrawal().equals("0")){
			holder.withdrawal.setText("待提现");
		} else {
			holder.withdrawal.setText("已提现");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView avatar; // 头像
		ImageView sign; // 玩家标示
		TextView name; // 姓名
		TextView shop; // 门店
		TextView phone; // 电话号码
		LinearLayout levelContainer; // 版本
		TextView rank; // 排名
		TextView registerTime; // 注册时间
		TextView downNums; //下级
		TextView withdrawal; // 提现
	}
}
