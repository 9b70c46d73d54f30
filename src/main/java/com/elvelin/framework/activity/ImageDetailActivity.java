/*
 * Full-screen pager over an image list passed in the Intent. It starts at a given index and keeps
 * a one-based counter label in step with the page.
 */
package com.elvelin.framework.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.elvelin.framework.adapter.ImageDetailAdapter;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bountytask.activity.newtask.entity.ImgEntity;
import com.u3c4u.b2bapp.R;

import java.util.List;

/**
 * 大图浏览：extra list（ImgEntity）左右翻页、可缩放，从 position 开始，底部显示“第几张/共几张”。
 */
public class ImageDetailActivity extends SuperActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail);
		final List<ImgEntity> list = (List<ImgEntity>) getIntent().getSerializableExtra("list");
		final TextView index = (TextView) findViewById(R.id.image_index);
		ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new ImageDetailAdapter(this, list));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Converts the zero-based page to one-based: page 2 of 5 shows 3/5.
				index.setText((position + 1) + "/" + list.size());
			}
		});
		int position = getIntent().getIntExtra("position", 0);
		pager.setCurrentItem(position);
		// Sets the label directly for the starting page, and only when there are images to count.
		if (list != null && !list.isEmpty()) {
			index.setText((position + 1) + "/" + list.size());
		}
	}
}
