/*
 * Feeds a ViewPager endlessly repeating image pages from a list of URLs: getCount reports
 * Integer.MAX_VALUE pages, instantiateItem folds each position into the list by modulo, inflates
 * an ImageView, loads the URL into it and adds it, and destroyItem removes that view again.
 */
package com.elvelin.framework.pickshopping.ui.v2.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.u3c4u.b2bapp.R;

import java.util.List;

public class GoodsInfoImgAdapter extends PagerAdapter {

	private List<String> list;

	public List<String> getList() {
		return list;
	}

	private Context context;
	private LayoutInflater inflater;

	public GoodsInfoImgAdapter(Context context, List<String> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// An empty list builds no page and returns null, which also keeps the modulo below from
		// dividing by zero.
		if (list.size() == 0) {
			return null;
		}
		// 循环显示图片
		final int currentPosition = position % list.size();
		ImageView view = (ImageView) inflater.inflate(R.layout.main_adsense_item, container, false);
		// Example: with 3 URLs, position 7 gives 7 % 3 = 1, so the page shows the second URL.
		final String logo = list.get(currentPosition);
		ImageLoaderUtil.displayRoundedImage(context, logo, view, R.drawable.transparent, R.drawable.transparent, R.drawable.transparent, 0);
		((ViewPager) container).addView(view, 0);
		return view;
	}

}
