/*
 * Looping image pager. It reports an effectively endless page count and maps each position onto
 * the list by remainder. Each page is a freshly inflated image whose tap goes to the home-entry
 * handler.
 */
package com.elvelin.framework.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.response.entity.MainPageEntity;
import com.elvelin.framework.listener.HomeEntryClickListener;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.u3c4u.b2bapp.R;

import java.util.List;

/**
 * 首页 / 店铺首页的无限轮播（同 AdsenseAdapter）：每页一张 MainPageEntity 图，点击交给
 * HomeEntryClickListener，所以 context 须是 SuperActivity。
 */
public class MainPagerAdapter extends PagerAdapter {

	private List<MainPageEntity> list;
	private LayoutInflater inflater;
	private Context context;

	public List<MainPageEntity> getList() {
		return list;
	}

	public MainPagerAdapter(Context context, List<MainPageEntity> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// The near-endless count lets the user keep swiping, and the page index wraps in
		// instantiateItem.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself, so the key and the view are the same
		// object.
		return arg0.equals(arg1);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With no images, no page is built and null is returned.
		if (list.size() == 0) {
			return null;
		}
		// Wraps by remainder: with 3 images, position 7 shows image 1.
		MainPageEntity entity = list.get(position % list.size());
		View v = inflater.inflate(R.layout.adsense_item, container, false);
		ImageView img = (ImageView) v.findViewById(R.id.adsense_img);
		img.setOnClickListener(new HomeEntryClickListener((SuperActivity) context, entity));
		ImageLoaderUtil.displayRoundedImage(context, entity.img_url, img, R.drawable.transparent,
				R.drawable.transparent, R.drawable.transparent, 0);
		((ViewPager) container).addView(v, 0);
		return v;
	}
}
