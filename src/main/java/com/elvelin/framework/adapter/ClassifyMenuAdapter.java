/*
 * Draws a vertical menu of classify items in which one row, the current position, is highlighted
 * with red text and a red marker line on white, and with its separator hidden. Other rows get
 * default text on light grey with the separator shown. The caller moves the highlight with
 * setCurrentPosition and must then refresh the list itself, since the setter does not redraw.
 */
package com.elvelin.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.response.ClassifyItem;
import com.u3c4u.b2bapp.R;

import java.util.List;

public class ClassifyMenuAdapter extends BaseAdapter {

	private Context mContext;
	private List<ClassifyItem> mList;

	/**
	 * Starts at 0, so the first row is highlighted until the caller picks another.
	 */
	private int mCurrentPosition = 0;

	public ClassifyMenuAdapter(List mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
	}

	public void setCurrentPosition(int position) {
		// Only stores the index; rows change on the next getView after the caller notifies the
		// adapter.
		this.mCurrentPosition = position;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return mList != null ? mList.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(mContext, R.layout.classify_menu_item, null);
			holder.menuText = (TextView) view.findViewById(R.id.tv_menu);
			holder.menuLine = (View) view.findViewById(R.id.menu_line);
			holder.spritLine = (View) view.findViewById(R.id.classify_sprit_line);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ClassifyItem classifyItem = mList.get(position);
		if (classifyItem != null) {
			holder.menuText.setText(classifyItem.getName());
		}
		// Both branches set text colour, both backgrounds and separator visibility, so a recycled
		// row never keeps the styling of the row it last showed.
		if (position == mCurrentPosition) {
			holder.menuText.setTextColor(mContext.getResources().getColor(R.color.red));
			holder.menuLine.setBackgroundColor(mContext.getResources().getColor(R.color.red));
			holder.menuText.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			holder.spritLine.setVisibility(View.GONE);
		} else {
			holder.menuText.setTextColor(mContext.getResources().getColor(R.color.text_default));
			holder.menuText.setBackgroundColor(mContext.getResources().getColor(R.color.ltgray2));
			holder.menuLine.setBackgroundColor(mContext.getResources().getColor(R.color.ltgray2));
			holder.spritLine.setVisibility(View.VISIBLE);
		}
		return view;
	}

	class ViewHolder {
		View menuLine;
		TextView menuText;
		View spritLine;
	}
}
