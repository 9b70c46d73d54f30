/*
 * Pages through guide images given as drawable resource ids and shows a start button only on the
 * last page. Pressing it stores the "guide" preference as true, sends a report and leaves the
 * guide. The hosting context must be a SuperOldActivity, because the exit path casts it to run a
 * log upload, show a toast or finish it.
 */
package com.elvelin.framework.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvelin.framework.activity.TabTransitionActivity;
import com.elvelin.framework.base.SuperOldActivity;
import com.elvelin.framework.bounty.adapter.UploadLogInfoTask;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

public class GuideAdapter extends PagerAdapter {

	private List<Integer> list;
	private LayoutInflater inflater;
	private Context context;

	public List<Integer> getList() {
		return list;
	}

	public GuideAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		list = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0.equals(arg1);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = null;
		if (list.size() == 0) {
			return v;
		}
		v = inflater.inflate(R.layout.guide_item, container, false);
		ImageView img = (ImageView) v.findViewById(R.id.guide_img);
		ImageView img_btn = (ImageView) v.findViewById(R.id.guide_img_btn);

		img.setImageResource(list.get(position));

		// With three images only position 2 gets the button; INVISIBLE keeps its space, so earlier
		// pages lay out the same.
		img_btn.setVisibility(position + 1 == list.size() ? View.VISIBLE : View.INVISIBLE);

		img_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PreferenceHelper.getInstance().putBoolean("guide", true);
				NetworkUtil.report("10", "10000000004", "0", "8a1148a74ba479fcaca5e34f5de73d45", "10", String.valueOf(0),
						"", String.valueOf(1));
				toUser();
			}
		});

		((ViewPager) container).addView(v, 0);
		return v;
	}

	private void toUser() {

		// The cast throws ClassCastException if the adapter was built with any other kind of
		// context.
		new UploadLogInfoTask().execute(SuperOldActivity.class.cast(context).tag);
		// A missing seller type reads as "0"; only the value "2" blocks entry, leaving the user on
		// the guide with a toast.
		String type = PreferenceHelper.getInstance().getPreferences().getString("dt_seller_type", "0");
		if (type.equals("2")) {
			SuperOldActivity.class.cast(context).showToast("该角色不允许登录");
		} else {
			context.startActivity(new Intent(context, TabTransitionActivity.class));
			// Finishing the guide activity keeps it off the back stack behind the next screen.
			SuperOldActivity.class.cast(context).finish();
		}
	}
}
