/*
 * Backs a sticky-header list of red-packet detail records grouped by month. Callers fill the list
 * from getList and then call notifyDataSetChanged, which rebuilds the section start positions and
 * labels before the list redraws. The SectionIndexer and header methods all read those arrays
 * together with the list. Entries must be grouped by month, because a month that reappears after
 * another month starts a new section.
 */
package com.elvelin.framework.myred.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elvelin.framework.myred.entiy.MyRedDetailEntity;
import com.elvelin.framework.util.NetworkUtil;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MyRedDetailAdapter extends BaseAdapter implements SectionIndexer,
		StickyListHeadersAdapter {

	private LayoutInflater mInflater;
	private List<MyRedDetailEntity> olocations;
	private int[] mSectionIndices;
	private String[] mSectionLetters;

	public MyRedDetailAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		olocations = new ArrayList<MyRedDetailEntity>();
	}

	public List<MyRedDetailEntity> getList() {
		return olocations;
	}

	@Override
	public void notifyDataSetChanged() {
		// Sections are rebuilt before super notifies observers, so the redraw that the
		// notification triggers already sees boundaries that match the new data.
		init();
		super.notifyDataSetChanged();
	}

	private void init() {
		// Indices must be computed first, because getSectionLetters reads mSectionIndices to pick
		// each section's month.
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
	}

	/**
	 * Records the position where each run of equal months starts; for months 3,3,2,2,1 the result
	 * is {0,2,4}. An empty list gives null.
	 */
	private int[] getSectionIndices() {
		int[] sectionIndices = null;
		if (olocations == null || olocations.size() == 0)
			return sectionIndices;
		List<Integer> mSectionIndicesList = new ArrayList<Integer>();
		String lastFirstName = olocations.get(0).month;
		mSectionIndicesList.add(0);
		for (int i = 1; i < olocations.size(); i++) {
			if (!olocations.get(i).month.equals(lastFirstName)) {
				lastFirstName = olocations.get(i).month;
				mSectionIndicesList.add(i);
			}
		}
		sectionIndices = new int[mSectionIndicesList.size()];
		for (int i = 0; i < mSectionIndicesList.size(); i++) {
			sectionIndices[i] = mSectionIndicesList.get(i);
		}
		return sectionIndices;
	}

	/**
	 * Takes the month at each section start, so {0,2,4} over months 3,3,2,2,1 yields 3,2,1.
	 */
	private String[] getSectionLetters() {
		if (olocations == null || olocations.size() == 0)
			return null;
		String[] letters = new String[mSectionIndices.length];
		for (int i = 0; i < mSectionIndices.length; i++) {
			letters[i] = olocations.get(mSectionIndices[i]).month;
		}
		return letters;
	}

	@Override
	public int getCount() {
		return olocations.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the month string, not the entity.
		return olocations.get(position).month;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DetailViewHolder holder;
		if (convertView == null) {
			holder = new DetailViewHolder();
			convertView = mInflater.inflate(
					R.layout.activity_cashrecord_item, parent, false);
			holder.accountText = (TextView) convertView.findViewById(R.id.cashreord_account);
			holder.amountText = (TextView) convertView.findViewById(R.id.cashreord_amount);
			holder.timeText = (TextView) convertView.findViewById(R.id.cashreord_time);
			holder.stateText = (TextView) convertView.findViewById(R.id.cashreord_state);
			holder.signImage = (ImageView) convertView.findViewById(R.id.detailsign);
			convertView.setTag(holder);
		} else {
			holder = (DetailViewHolder) convertView.getTag();
		}

		MyRedDetailEntity list = olocations.get(position);
		// An order number of "0" is shown with the opened-packet label; any other value is shown
		// as the order number that used the packet.
		if(list.orderno.equals("0")){
			holder.accountText.setText("已拆红包");
		}else{
			holder.accountText.setText("已使用红包，订单号：" + list.orderno);
		}
		
		// The amount is appended as stored, without the two-decimal formatting the other adapters
		// apply.
		holder.amountText.setText("￥" + list.amount);
		holder.timeText.setText(NetworkUtil.formatTime(list.create_date));
		holder.stateText.setText(list.txt);
		return convertView;
	}

	class DetailViewHolder {
		public TextView stateText;
		public TextView timeText;
		public TextView amountText;
		public TextView accountText;
		private ImageView signImage;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from zero, hence the +1. In March this gives 3, which matches only
		// a month string stored as "3", not "03".
		int month = calendar.get(Calendar.MONTH) + 1;
		if (String.valueOf(month).equals(olocations.get(position).month)) {
			holder.text.setText("本月");
		}else{
			holder.text.setText(olocations.get(position).month+"月");
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// one header per month, so the whole month string identifies it
		return olocations.get(position).month.hashCode();
	}

	class HeaderViewHolder {
		TextView text;
	}

	@Override
	public int getPositionForSection(int section) {
		if (mSectionIndices.length == 0) {
			return 0;
		}

		// Out-of-range sections are clamped: with indices {0,2,4}, section 5 maps to position 4
		// and section -1 maps to position 0.
		if (section >= mSectionIndices.length) {
			section = mSectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return mSectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Finds the first section that starts after the position and returns the one before it.
		// With {0,2,4}, position 3 stops at index 2 and returns 1, and position 6 falls through to
		// the last section, 2.
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	/**
	 * Empties the shared list in place and refreshes, which also recomputes the section arrays
	 * through init.
	 */
	public void clear() {
		if (olocations != null) {
			olocations.clear();
		}
		mSectionIndices = new int[0];
		mSectionLetters = new String[0];
		notifyDataSetChanged();
	}

}
