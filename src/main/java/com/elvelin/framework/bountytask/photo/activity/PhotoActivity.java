/*
 * Shows the selected photos full screen in a ViewPager, one zoomable PhotoView per page. The
 * adapter reads the shared static list PhotoSelectionState.selectedPaths directly, so the page
 * count and images follow whatever that list holds when pages are built. The page to open first
 * comes from the "ID" extra.
 */
package com.elvelin.framework.bountytask.photo.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.u3c4u.b2bapp.R;

import uk.co.senab.photoview.PhotoView;

/**
 * 已选照片大图浏览（可缩放、左右滑动），照片路径取自 PhotoSelectionState.selectedPaths。
 * extra "ID"：先显示第几张。
 */
public class PhotoActivity extends SuperActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bounty_photo);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.s3_photo_title);
        findViewById(R.id.actionbar_back).setOnClickListener(v -> finish());
        ViewPager pager = (ViewPager) findViewById(R.id.s3_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The size is read live from the shared list, not copied. Changes to the list
                // while this screen is open are reflected when the pager next asks for it.
                return PhotoSelectionState.selectedPaths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // This identity check works because instantiateItem returns the page view itself
                // as its key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(PhotoActivity.this);
                ImageLoaderUtil.displayImage(PhotoActivity.this, "file://" + PhotoSelectionState.selectedPaths.get(position), photoView);
                container.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The first page is chosen only after the adapter is set. The position defaults to 0, and
        // ViewPager clamps it to the valid range.
        pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
    }
}
