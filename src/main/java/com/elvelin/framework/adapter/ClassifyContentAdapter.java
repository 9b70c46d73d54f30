/*
 * Fills a list or grid with classified content entries, one row per entity showing its logo and
 * name. The list is the caller's own, not copied, so changes the caller makes to it appear once
 * the caller notifies the adapter.
 */
package com.elvelin.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.myshop.entity.ClassifyContentEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.u3c4u.b2bapp.R;

import java.util.List;

public class ClassifyContentAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClassifyContentEntity> mContentList;

	public ClassifyContentAdapter(List mContentList, Context mContext) {
		this.mContext = mContext;
		this.mContentList = mContentList;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the view shows no rows.
		return mContentList != null ? mContentList.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return mContentList != null ? mContentList.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			// Holder fields are looked up once per inflated row and reused whenever the row is
			// recycled.
			view = View.inflate(mContext, R.layout.classify_content_adapter, null);
			holder = new ViewHolder();
			view.setTag(holder);
			holder.iconView = (ImageView) view.findViewById(R.id.goods_icon_iv);
			holder.nameView = (TextView) view.findViewById(R.id.goods_name_tv);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ClassifyContentEntity entity = mContentList.get(position);
		// The same transparent drawable is passed for each of the three fallback images, so any
		// fallback leaves the icon blank.
		ImageLoaderUtil.displayRoundedImage(mContext, entity.getLogo(), holder.iconView, R.drawable.transparent,
				R.drawable.transparent, R.drawable.transparent, 0);
		String name = entity.getName();
		holder.nameView.setText(name);
		return view;
	}

	class ViewHolder {
		ImageView iconView;
		TextView nameView;
	}
}
