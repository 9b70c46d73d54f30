/*
 * Pages through zoomable images, each taken from a remote URL, a local file path or a placeholder,
 * in that order of preference. Remote images load through Picasso while a progress bar shows, and
 * local files are decoded with downsampling to limit memory use. The list is the caller's own, not
 * copied.
 */
package com.elvelin.framework.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvelin.framework.bountytask.activity.newtask.entity.ImgEntity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.u3c4u.b2bapp.R;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ImageDetailAdapter extends PagerAdapter {

	private List<ImgEntity> list;
	private LayoutInflater inflater;
	private Context context;

	public List<ImgEntity> getList() {
		return list;
	}

	public ImageDetailAdapter(Context context, List<ImgEntity> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// An identity check is enough because instantiateItem returns the inflated view itself as
		// the page key.
		return arg0 == arg1;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.activity_image_detail_item, container, false);
		final PhotoView photoView = (PhotoView) view.findViewById(R.id.photo);
		final ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressbar);
		final ImgEntity it = list.get(position);
		if (!TextUtils.isEmpty(it.img_url)) {
			progressBar.setVisibility(View.VISIBLE);
			// The bar is hidden on both success and error, so a failed load never leaves it
			// spinning.
			Picasso.with(context).load(it.img_url).into(photoView, new Callback() {
				@Override
				public void onSuccess() {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onError() {
					progressBar.setVisibility(View.GONE);
				}
			});
		} else if (!TextUtils.isEmpty(it.imgPath)) {
			progressBar.setVisibility(View.GONE);
			// Local files skip the progress bar because decoding happens synchronously here,
			// before the page is returned.
			photoView.setImageBitmap(decodeFile(it.imgPath));
		} else {
			// 无图片时显示占位图
			photoView.setImageResource(R.drawable.image_bountymissions_none);
		}
		container.addView(view);
		return view;
	}

	private Bitmap decodeFile(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass only reads the dimensions into options and
		// returns no bitmap.
		BitmapFactory.decodeFile(filePath, options);
		int w = options.outWidth;
		int h = options.outHeight;
		int min = Math.min(w, h);
		// For a 3000 by 2000 image the shorter side is 2000, giving a sample size of 2 and a 1500
		// by 1000 bitmap; images whose shorter side is under 1000 are decoded at full size.
		options.inSampleSize = min >= 1000 ? min / 1000 : 1;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added.
		container.removeView((View) object);
	}
}
