/*
 * Shows each ImgEntity in the adapter's list as one image cell loaded from its img_url. Callers
 * fill or change the list through getList, which hands back the same instance the adapter reads,
 * so changes appear once the view redraws.
 */
package com.elvelin.framework.bountytask.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvelin.framework.bountytask.activity.newtask.entity.ImgEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

public class BountyGuidViewAdapter extends BaseAdapter {
	ArrayList<ImgEntity> list;
	Context context;
	String filePath,type;
	public String producturl;
	public boolean selectable,selectAll;
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}

	public BountyGuidViewAdapter(Context context) {
		this.context=context;
		list = new ArrayList<ImgEntity>();
	}

	public ArrayList<ImgEntity> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public class BountyGuidViewHolder {
		ImageView imageView;
	}

	@SuppressLint({ "InflateParams", "NewApi" }) 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		BountyGuidViewHolder viewHolder = null;
		// A row is inflated only when no recycled view is offered; its holder rides in the view
		// tag, so reuse skips findViewById.
		if (convertView == null) {
			viewHolder = new BountyGuidViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_published_grida, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BountyGuidViewHolder) convertView.getTag();
		}
		
		ImgEntity imgentity = list.get(position);
		// The image is requested on every call, recycled view or not, because the cell may now
		// stand for another position.
		ImageLoaderUtil.displayImage(context,imgentity.img_url, viewHolder.imageView);
		return convertView;
	}

}
