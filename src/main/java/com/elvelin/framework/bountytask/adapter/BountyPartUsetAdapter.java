/*
 * Lists the users who joined a task. Each row shows a rounded avatar from logo, the nick name, the
 * total amount, the join date, the seller id in parentheses, and a join count only for repeat
 * joins. Callers fill the list through getList, which returns the same instance the adapter reads.
 * The holder is cached in the view tag for recycled rows.
 */
package com.elvelin.framework.bountytask.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.bountytask.entity.BountyPartUserEntity;
import com.elvelin.framework.pickshopping.util.AvatarLoader;
import com.elvelin.framework.util.NetworkUtil;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

public class BountyPartUsetAdapter extends BaseAdapter {
	ArrayList<BountyPartUserEntity> list;
	Context context;
	String filePath;

	public BountyPartUsetAdapter(Context context) {
		this.context = context;
		list = new ArrayList<BountyPartUserEntity>();
	}

	public ArrayList<BountyPartUserEntity> getList() {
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
		// Every row reports id 0.
		return 0;
	}

	class BountyPartUserHolder {
		ImageView logoImage;
		TextView nameText, amountText, timeText, allBountyText, sellerIdText;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are looked up once per inflated row and then reused from the tag.
		BountyPartUserHolder viewHolder;
		if (convertView == null) {
			viewHolder = new BountyPartUserHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_bounty_partyuser_item, null);
			viewHolder.logoImage = (ImageView) convertView.findViewById(R.id.partuser_img);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.partuser_name);
			viewHolder.amountText = (TextView) convertView.findViewById(R.id.partuser_amount);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.partuser_time);
			viewHolder.allBountyText = (TextView) convertView.findViewById(R.id.partuser_allbounty);
			viewHolder.sellerIdText = (TextView) convertView.findViewById(R.id.partuser_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BountyPartUserHolder) convertView.getTag();
		}
		final BountyPartUserEntity entity = list.get(position);
		AvatarLoader.loadRoundedThumbnail(context, entity.logo, viewHolder.logoImage, 55, R.drawable.ico_my_head);
		
		viewHolder.nameText.setText(entity.nick_name);
		// total is turned into a string, run through formatDecimal with 2, then wrapped in the
		// amount label and the yuan string.
		viewHolder.amountText.setText(context.getString(R.string.bountytask_part_amount)
				+ NetworkUtil.formatDecimal(""+entity.total,2)
				+ context.getString(R.string.bountytask_part_yuan));
		viewHolder.timeText.setText(context.getString(R.string.bountytask_part_time) + entity.join_date);
		// The count shows only for a join_count of 2 or more. The GONE branch also clears it on a
		// recycled row that showed one.
		if (entity.join_count>1) {
			viewHolder.allBountyText.setVisibility(View.VISIBLE);
			viewHolder.allBountyText.setText(context.getString(R.string.bountytask_part_use) + entity.join_count);
		} else {
			viewHolder.allBountyText.setVisibility(View.GONE);
		}
		// A seller_id of 42 shows as "(42)".
		viewHolder.sellerIdText.setText("(" + entity.seller_id + ")");
		return convertView;
	}

}
