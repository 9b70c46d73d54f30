/*
 * Feeds a ViewPager an endless image carousel built from MainPageEntity items that callers add
 * through getList(). The adapter reports a practically unbounded page count and folds each
 * requested position back onto the list with a modulo, so paging never reaches an end. Each page
 * is an inflated ImageView that loads the item's image and opens the item through
 * HomeEntryClickListener when tapped.
 */
package com.elvelin.framework.recharge.adapter;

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

import java.util.ArrayList;
import java.util.List;

public class RechargePagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MainPageEntity> list;

    public List<MainPageEntity> getList() {
        return list;
    }

    public RechargePagerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // A huge count lets the pager keep scrolling in both directions; the real item is picked
        // in instantiateItem by position % list.size().
        return Integer.MAX_VALUE;//这是重点
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages created while list was empty hold no view, so they are rebuilt once data arrives.
        return object == null ? POSITION_NONE : super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if(list.size() == 0)
        {
            // With no data there is nothing to show, so no view is added and null stands for the
            // page until getItemPosition forces a rebuild.
            return null;
        }

        // Example: with 3 items, pager position 7 maps to 7 % 3 = 1, the second item.
        int newPosition = position % list.size();
        ImageView imageView = (ImageView) inflater
                .inflate(R.layout.main_adsense_item, container, false);

        final MainPageEntity item = list.get(newPosition);
        // The context must be a SuperActivity or this cast throws ClassCastException.
        imageView.setOnClickListener(new HomeEntryClickListener((SuperActivity) context, item));

        ImageLoaderUtil.displayRoundedImage(context, item.img_url, imageView,
                R.color.transparent, R.drawable.transparent,
                R.drawable.transparent, 0);
        ((ViewPager) container).addView(imageView, 0);
        return imageView;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
