/*
 * Shows a looping advert carousel. The pager reports an effectively endless page count and maps
 * each page onto the advert list by remainder, so swiping wraps around. Each page is an image
 * loaded from the advert's content, and tapping it opens a screen chosen by the advert's numeric
 * type, passing along the stored user entity and advert fields. Callers fill the list through
 * getList and then notify the pager; pages built while the list was empty are null and are
 * replaced on that refresh.
 */
package com.elvelin.framework.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvelin.framework.bounty.activity.BountyFriendPlanActivity;
import com.elvelin.framework.bounty.activity.BountyNoviceTaskActivity;
import com.elvelin.framework.entry.AdvertEntity;
import com.elvelin.framework.lottery.activity.LotteryDrawActivity;
import com.elvelin.framework.myself.activity.ToMakeMoneyActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.ui.v2.GoodsDetailActivity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.shake.activity.MyShakeActivity;
import com.elvelin.framework.task.TaskActivity;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.web.WebViewActivity;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

public class AdsenseAdapter extends PagerAdapter {

	/**
	 * Filled by callers through getList; the adapter never adds or removes entries itself.
	 */
	private List<AdvertEntity> list;
	private LayoutInflater inflater;
	private Context context;

	public List<AdvertEntity> getList() {
		return list;
	}

	public AdsenseAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		list = new ArrayList<AdvertEntity>();
		this.context = context;
	}

	@Override
	public int getCount() {
		// Large enough that the user never reaches the end; the real advert count is applied by
		// the modulo in instantiateItem.
		return Integer.MAX_VALUE;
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
	public int getItemPosition(Object object) {
		// Pages built while the list was empty are null and must be rebuilt once adverts arrive.
		if (object == null) {
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = null;
		if (list.size() == 0) {
			// With no adverts there is nothing to show, so the page key is null and
			// getItemPosition later reports it as gone.
			return v;
		}
		// With 3 adverts, page 7 shows advert 1 and page 9 shows advert 0.
		final int index = position % list.size();
		v = inflater.inflate(R.layout.adsense_item, container, false);
		ImageView img = (ImageView) v.findViewById(R.id.adsense_img);
		final AdvertEntity advert = list.get(index);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Read at tap time, so the user stored at that moment is passed rather than the
				// one present when the page was built.
				UserEntity loadUserEntity = UserEntityStore.loadUserEntity();
				// Types 1 and 2 act only when their target (goods model or link) is present; types
				// 3 to 8 always start their screen, and any other type does nothing.
				switch (advert.type) {
				case 1:
					if (advert.model != null) {
						context.startActivity(new Intent(context, GoodsDetailActivity.class).putExtra("entity",
								advert.model));
					}
					break;
				case 2:
					if (!TextUtils.isEmpty(advert.link)) {
						context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", advert.link));
					}
					break;
				case 3:
					context.startActivity(new Intent(context, ToMakeMoneyActivity.class).putExtra("UserEntity",
							loadUserEntity));
					break;
				case 4:
					// Here and in the next two cases the advert's description is passed as the
					// bounty id and its name as the task name.
					context.startActivity(new Intent(context, BountyNoviceTaskActivity.class)
							.putExtra("UserEntity", loadUserEntity).putExtra("Bountyid", advert.description)
							.putExtra("Bountytask_name", advert.name));
					break;
				case 5:
					context.startActivity(new Intent(context, BountyFriendPlanActivity.class)
							.putExtra("UserEntity", loadUserEntity).putExtra("bountyid", advert.description)
							.putExtra("Bountytask_name", advert.name));
					break;
				case 6:
					context.startActivity(new Intent(context, MyShakeActivity.class)
							.putExtra("UserEntity", loadUserEntity).putExtra("bountyid", advert.description)
							.putExtra("Bountytask_name", advert.name));
					break;
				case 7:
					context.startActivity(new Intent(context, TaskActivity.class));
					break;
				case 8:
					context.startActivity(new Intent(context, LotteryDrawActivity.class).putExtra("UserEntity",
							loadUserEntity));
					break;
				default:
					break;
				}
			}
		});

		// The same transparent drawable is passed for each of the three fallback images, so any
		// fallback shows nothing.
		ImageLoaderUtil.displayRoundedImage(context, advert.content, img, R.drawable.transparent,
				R.drawable.transparent, R.drawable.transparent, 0);

		((ViewPager) container).addView(v, 0);
		// The inflated view itself is the page key that isViewFromObject compares against.
		return v;
	}

}
