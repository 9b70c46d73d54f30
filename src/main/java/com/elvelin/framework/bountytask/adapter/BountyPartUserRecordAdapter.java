/*
 * Renders a user's participation records. Each row shows the icon, title, reward, submit date, a
 * multi-task count and a status image picked from the record's state, and a tap opens a detail
 * screen picked from its type. Callers fill the list through getList, which returns the same
 * instance the adapter reads. The holder is cached in the view tag, so each bind has to reset
 * anything a previous record may have changed on a recycled row.
 */
package com.elvelin.framework.bountytask.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.bountytask.activity.BountyItemActivity;
import com.elvelin.framework.bountytask.entity.BountyPartUserRecordEntity;
import com.elvelin.framework.bountytask.launch.activity.LaunchItemActivity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

public class BountyPartUserRecordAdapter extends BaseAdapter {
	ArrayList<BountyPartUserRecordEntity> list;
	Context context;
	String filePath;
	double time;
	final Handler handler = new Handler();
	Runnable runnable;
	public BountyPartUserRecordAdapter(Context context) {
		this.context=context;
		list = new ArrayList<BountyPartUserRecordEntity>();
	}

	public ArrayList<BountyPartUserRecordEntity> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class BountyPartUserRecordHolder {
		ImageView image, flowImage,butImage;
		TextView dateText, useText, rewardText, moreText, nameText, lastDateText;
		LinearLayout butBigLayout,parentLayout;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BountyPartUserRecordHolder viewHolder;
		if (convertView == null) {
			viewHolder = new BountyPartUserRecordHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_bountytask_record, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.record_img);
			viewHolder.flowImage = (ImageView) convertView.findViewById(R.id.record_liucheng);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.record_date);
			viewHolder.useText = (TextView) convertView.findViewById(R.id.record_use);
			viewHolder.rewardText = (TextView) convertView.findViewById(R.id.record_redbak);
			viewHolder.moreText = (TextView) convertView.findViewById(R.id.record_more);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.record_name);
			viewHolder.lastDateText = (TextView) convertView.findViewById(R.id.record_lastdate);
			viewHolder.butImage = (ImageView) convertView.findViewById(R.id.record_but);
			viewHolder.butBigLayout = (LinearLayout) convertView.findViewById(R.id.record_but_big);
			viewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.bounty_record_parent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BountyPartUserRecordHolder) convertView.getTag();
		}
		final BountyPartUserRecordEntity entity = list.get(position);
		ImageLoaderUtil.displayRoundedImage(context, 
				entity.icon, viewHolder.image, 
				R.drawable.image_bountymissions_none, R.drawable.image_bountymissions_none, R.drawable.image_bountymissions_none, 0);
		viewHolder.nameText.setText(entity.title);
		
		// The reward color is reset first because state 5 below switches it, and a recycled row
		// would otherwise keep that color.
		viewHolder.rewardText.setTextColor(context.getResources().getColor(R.color.bountytask_reward_task));
		// Reward type 3 shows amount raw with no currency suffix. Other types run amount through
		// formatDecimal with 2 and append the yuan string, so an amount of 5.0 goes in as "5.0".
		if (entity.reward_type == 3) {
			viewHolder.rewardText.setText(entity.reward_name + entity.amount);
		} else {
			viewHolder.rewardText.setText(entity.reward_name + NetworkUtil.formatDecimal(""+entity.amount, 2) + context.getString(R.string.bountytask_part_yuan));
		}
		
		viewHolder.dateText.setText(NetworkUtil.formatDate(entity.submit_date));
		// A t_type of 0 hides both the count and the more text. Any other value shows the launch
		// label followed by X and join_count, so a join_count of 3 ends in "X3".
		if (entity.t_type == 0) {
			viewHolder.moreText.setVisibility(View.GONE);
			viewHolder.useText.setVisibility(View.GONE);
		} else {
			viewHolder.useText.setText(context.getString(R.string.bountytask_launch_mx_task) + "X" + entity.join_count);
			viewHolder.useText.setVisibility(View.VISIBLE);
		}

		// Enabled is restored on each bind because only state 7 disables the button.
		viewHolder.butImage.setEnabled(true);
		// States 2, 4, 5 and 7 each pick a status and a flow image; any other state sets neither.
		if (entity.state == 2) {
			viewHolder.flowImage.setImageResource(R.drawable.image_bountymissions_shz);
			viewHolder.butImage.setImageResource(R.drawable.pic_shenhezhong);
		}else if (entity.state == 4) {
			viewHolder.butImage.setImageResource(R.drawable.pic_bohui);
			viewHolder.flowImage.setImageResource(R.drawable.image_bountymissions_wtg);
		}else if (entity.state == 5) {
			viewHolder.butImage.setImageResource(R.drawable.pic_yiwancheng);
			viewHolder.flowImage.setImageResource(R.drawable.image_bountymissions_rwwc);
			
			viewHolder.rewardText.setTextColor(context.getResources().getColor(R.color.bountytask_more));
		}else if (entity.state == 7) {
			viewHolder.butImage.setImageResource(R.drawable.pic_jiesu);
			viewHolder.flowImage.setImageResource(R.drawable.image_bountymissions_rwjs);
			viewHolder.butImage.setEnabled(false);
		}
		
		// A fresh listener is set on each bind, so the click acts on this position's record and
		// not on one a recycled row last showed.
		viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 0 opens BountyItemActivity and any other type opens LaunchItemActivity;
				// both are skipped for state 7. A state-5 record passes its own id and others pass
				// t_id, so state 4 with t_id 12 sends id "12", stateType "2" and restart "4".
				if (entity.type == 0) {
					if (entity.state != 7) {
						int id = 0 ;
						if(entity.state == 5){
							id = entity.id;
						}else{
							id = entity.t_id;
						}
						context.startActivity(new Intent(context, BountyItemActivity.class).putExtra("id", id+"")
								.putExtra("stateType", "2")
								.putExtra("restart", entity.state+""));
					}
				}else {
					if (entity.state != 7) {
						int id = 0 ;
						if(entity.state == 5){
							id = entity.id;
						}else{
							id = entity.t_id;
						}
						context.startActivity(new Intent(context, LaunchItemActivity.class).putExtra("id", id+"")
								.putExtra("stateType", "2")
								.putExtra("restart", entity.state+""));
					}
				}
			}
		});
		
		return convertView;
	}

}
