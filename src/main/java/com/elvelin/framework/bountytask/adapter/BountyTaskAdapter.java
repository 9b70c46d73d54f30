/*
 * Draws the reward-task list from RewardTaskEntity items. Each row shows the title, joined and
 * remaining counts, the icon, reward text cut from reward_str, a rating from hots, a multi-task or
 * promotion tag, a status badge, and a horizontal strip of participants fed by UserAdapter.
 * Tapping the task opens a detail screen chosen by type, and tapping the participant area opens
 * BountyPartUserActivity with the task id. Callers fill the list through getList. Rows are
 * recycled through a holder kept in the view tag.
 */
package com.elvelin.framework.bountytask.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elvelin.framework.bountytask.activity.BountyItemActivity;
import com.elvelin.framework.bountytask.activity.BountyPartUserActivity;
import com.elvelin.framework.bountytask.activity.newtask.entity.RewardTaskEntity;
import com.elvelin.framework.bountytask.launch.activity.LaunchItemActivity;
import com.elvelin.framework.listener.RecyclerViewDisableOnItemTouchListener;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

public class BountyTaskAdapter extends BaseAdapter {
	ArrayList<RewardTaskEntity> list;

	private Context context;

	public BountyTaskAdapter(Context context) {
		this.context = context;
		list = new ArrayList<RewardTaskEntity>();
	}

	public ArrayList<RewardTaskEntity> getList() {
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

	class BountyTaskHolder {
		LinearLayout taskLayout, partUserLayout;
		ImageView hotImage, receiveStateImage;

		TextView titleText, surplusText, bountyText, playUserText, allTaskText, oneText, threeText, styleText;
		RecyclerView usersList;

		RatingBar ratingBar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when no recycled view is offered; otherwise the holder comes back
		// from the tag.
		BountyTaskHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			viewHolder = new BountyTaskHolder();
			convertView = mInflater.inflate(R.layout.activity_bountytask_list_item, null);

			// The participant strip is set up once, when the row is inflated; recycled rows keep
			// this setup and only get a new adapter further down.
			viewHolder.usersList = (RecyclerView) convertView.findViewById(R.id.bountytask_users);
			viewHolder.usersList.setHasFixedSize(true);
			viewHolder.usersList.setItemAnimator(new DefaultItemAnimator());
			viewHolder.usersList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
			viewHolder.usersList.addOnItemTouchListener(new RecyclerViewDisableOnItemTouchListener());

			viewHolder.taskLayout = (LinearLayout) convertView.findViewById(R.id.bountytask);
			viewHolder.hotImage = (ImageView) convertView.findViewById(R.id.hotimg);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.hottitle);
			viewHolder.surplusText = (TextView) convertView.findViewById(R.id.overplus_num);
			viewHolder.bountyText = (TextView) convertView.findViewById(R.id.hot_bountytask);
			viewHolder.playUserText = (TextView) convertView.findViewById(R.id.hot_playuser);
			viewHolder.allTaskText = (TextView) convertView.findViewById(R.id.hot_alltask);
			viewHolder.receiveStateImage = (ImageView) convertView.findViewById(R.id.hot_receivestate);
			viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.hot_rat);

			viewHolder.partUserLayout = (LinearLayout) convertView.findViewById(R.id.partuser);
			viewHolder.oneText = (TextView) convertView.findViewById(R.id.hot_one);
			viewHolder.threeText = (TextView) convertView.findViewById(R.id.hot_three);

			viewHolder.styleText = (TextView) convertView.findViewById(R.id.bountytask_style);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BountyTaskHolder) convertView.getTag();
		}
		final RewardTaskEntity entity = list.get(position);
		viewHolder.titleText.setText(entity.title);
		viewHolder.titleText.setSingleLine();

		// Prefixing "" makes setText take a CharSequence; passing the bare int would select the
		// resource-id overload.
		viewHolder.playUserText.setText(""+entity.join_count);
		viewHolder.surplusText.setText(context.getString(R.string.bountytask_item_left_times) + entity.surplus_number);
		ImageLoaderUtil.displayRoundedImage(context, entity.icon, viewHolder.hotImage, 
				R.drawable.image_bountymissions_none, R.drawable.image_bountymissions_none, R.drawable.image_bountymissions_none, 0);
		// reward_str is split on '<' and '>'; the middle part is the amount
		String[] strings = entity.reward_str.split("<|>", -1);
		// A null reward_str throws here; text without both brackets is shown whole with no amount.
		// For example, "Get <5> yuan" gives "Get ", "5" and " yuan".
		if (strings.length >= 3) {
			// Only the first three parts are used, so in "a<1>b<2>c" everything from the second
			// '<' on is dropped.
			viewHolder.oneText.setText("" + strings[0]);
			viewHolder.threeText.setText("" + strings[2]);
			
			viewHolder.bountyText.setText(NetworkUtil.formatDecimal(""+strings[1], 2));
		} else {
			viewHolder.oneText.setText("" + entity.reward_str);
			viewHolder.threeText.setText("");
			viewHolder.bountyText.setText("");
		}
		
		// hots passes through a string to become a float, so 3.5 becomes 3.5f.
		float rating = Float.valueOf("" + entity.hots);
		viewHolder.ratingBar.setRating(rating);
		// Only a t_type of "1" shows the orange multi-task tag. A p_count of 2 gives the label,
		// then "：2", then the ci and person strings around a slash. Any other value hides the tag.
		if (entity.t_type.equals("1")) {
			viewHolder.styleText.setBackgroundResource(R.drawable.bountytask_round_conner_orange);
			viewHolder.styleText.setTextColor(context.getResources().getColor(R.color.bountytask_more));
			viewHolder.styleText.setText(context.getString(R.string.bountytask_item_multi_task) + "：" + entity.p_count
					+ context.getString(R.string.ci) + "/" + context.getString(R.string.person));
			viewHolder.styleText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.styleText.setVisibility(View.GONE);
		}
		// For state 0, a join_state of 0 shows the new badge. A positive join_state shows the
		// reward badge only when receive_state is positive. Any other combination leaves the badge
		// invisible. States other than 0 and 1 set nothing here.
		if (entity.state == 0) {
			if (entity.join_state == 0) {
				viewHolder.receiveStateImage.setImageResource(R.drawable.image_bountymissions_newmissions);
				viewHolder.receiveStateImage.setVisibility(View.VISIBLE);
			}else {
				viewHolder.receiveStateImage.setVisibility(View.INVISIBLE);
			}
			if (entity.join_state > 0) {
				viewHolder.receiveStateImage.setVisibility(View.INVISIBLE);
				if (entity.receive_state > 0) {
					viewHolder.receiveStateImage.setVisibility(View.VISIBLE);
					viewHolder.receiveStateImage.setImageResource(R.drawable.image_bountymissions_reward);
				}
			}
		} else if (entity.state == 1) {
			// State 1 shows the end image.
			viewHolder.receiveStateImage.setImageResource(R.drawable.image_bountymissions_end);
			viewHolder.receiveStateImage.setVisibility(View.VISIBLE);
		}
		 UserAdapter adapter = null;
		// An empty join_detail gives UserAdapter the join_count with flag 1; otherwise it gets the
		// list size with flag 0. A new adapter is built on every bind, so the strip always matches
		// this row.
		if (entity.join_detail.size() == 0) {
			adapter = new UserAdapter(context, entity.join_count, entity.join_detail, 1);
			viewHolder.usersList.setAdapter(adapter);
		} else {
			adapter = new UserAdapter(context, entity.join_detail.size(), entity.join_detail, 0);
			viewHolder.usersList.setAdapter(adapter);
		}

		viewHolder.taskLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 0 opens BountyItemActivity, and types 1 and 2 open LaunchItemActivity. Both
				// get the id as a string, stateType "1" and restart "0". Other types do nothing.
				if (entity.type == 0) {
					context.startActivity(
							new Intent(context, BountyItemActivity.class).putExtra("id", "" + entity.id).putExtra("stateType", "1").putExtra("restart", "0"));
				}else if (entity.type == 1 || entity.type == 2) {
					context.startActivity(
							new Intent(context, LaunchItemActivity.class).putExtra("id", "" + entity.id).putExtra("stateType", "1").putExtra("restart", "0"));
				}
			}
		});
		viewHolder.partUserLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task id travels as a string under the key "HotFragmentEntity".
				context.startActivity(
						new Intent(context, BountyPartUserActivity.class).putExtra("HotFragmentEntity", "" + entity.id));
			}
		});
		
		// Type 2 restyles the tag as a promotion label but leaves its visibility as set above, so
		// the tag shows only when t_type is "1".
		if (entity.type == 2) {
			viewHolder.styleText.setBackgroundResource(R.drawable.box_conner_light_red_background);
			viewHolder.styleText.setText(context.getString(R.string.bountytask_new_cuxy));
			viewHolder.styleText.setTextColor(context.getResources().getColor(R.color.white));
			
			// Both branches set the title color, so a recycled row never keeps the previous row's
			// color.
			viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.bountytask_more));
		}else {
			viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.material_deep_orange_A700));
			
		}
		// This runs last, so a task_state of 7 or 10 replaces whichever badge the state checks
		// above picked.
		if (entity.task_state == 7) {
			viewHolder.receiveStateImage.setVisibility(View.VISIBLE);
			viewHolder.receiveStateImage.setImageResource(R.drawable.pic_shixiao);
		}else if (entity.task_state == 10) {
			viewHolder.receiveStateImage.setVisibility(View.VISIBLE);
			viewHolder.receiveStateImage.setImageResource(R.drawable.pic_end);
		}
		return convertView;
	}

}
