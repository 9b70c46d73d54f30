/*
 * RecyclerView adapter that shows score-shop goods between one fixed header view and one fixed
 * footer view, with the goods rows in between. Position 0 is always the header and the last
 * position is always the footer, so goods rows are offset by one into the backing list.
 * onCreateViewHolder picks a grid or a list row layout from the isGrid flag. onBindViewHolder
 * fills each goods row from its entry and attaches two click handlers. The row opens the detail
 * screen and the buy icon opens the buy screen; both pass the user, the entry and the stored
 * "produbasecturl" preference.
 */
package com.elvelin.framework.scoreshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.activity.ScoreshoppingFragment;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.scoreshop.activity.ScoreShopGoodsBuy;
import com.elvelin.framework.scoreshop.activity.ScoreShoppingPutawayDetailActivity;
import com.elvelin.framework.scoreshop.entry.ScoreShopGoodsEntry;
import com.elvelin.framework.util.PreferenceHelper;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

public class ScoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADER = 1;
	private static final int TYPE_FOOTER = 2;
	private View headerView;
	private View footerView;
	private List<ScoreShopGoodsEntry> list;
	private Context context;
	private UserEntity userEntity;

	/**
	 * Read only in onCreateViewHolder, so changing it affects only holders created afterwards;
	 * rows already built keep their layout.
	 */
	private boolean isGrid;

	public boolean isGrid() {
		return isGrid;
	}

	public void setGrid(boolean isGrid) {
		this.isGrid = isGrid;
	}

	/**
	 * Returns the backing list itself, and the list is reachable no other way, so entries are
	 * added by changing this returned list; getItemCount follows it directly.
	 */
	public List<ScoreShopGoodsEntry> getList() {
		return list;
	}

	public ScoreAdapter(Context context, UserEntity userEntity, View headerView, View footerView) {
		this.context = context;
		this.userEntity = userEntity;
		this.headerView = headerView;
		this.footerView = footerView;
		list = new ArrayList<>();
	}

	@Override
	public int getItemCount() {
		// The two extra slots are the header and the footer, so an empty list still gives 2 and
		// both are shown.
		return list.size() + 2;
	}

	@Override
	public int getItemViewType(int position) {
		// With 3 entries the count is 5: position 0 is the header, position 4 is the footer, and
		// positions 1 to 3 are goods. With an empty list, 0 is the header and 1 is the footer.
		if (position == 0) {
			return TYPE_HEADER;
		} else if (position + 1 == getItemCount()) {
			return TYPE_FOOTER;
		}
		return TYPE_ITEM;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder vhItem, final int position) {
		if (vhItem instanceof ItemViewHolder) {
			ItemViewHolder holder = (ItemViewHolder) vhItem;
			// Subtracting one skips the header, so position 1 reads list index 0; header and
			// footer holders never reach this branch.
			final ScoreShopGoodsEntry entry = list.get(position - 1);
			ImageLoaderUtil.displayImage(context, entry.img_url, holder.Titleimage);
			// The amounts arrive as strings and are truncated toward zero, so "12.9" shows as 12.
			// A non-numeric string throws NumberFormatException and a null one throws
			// NullPointerException, either of which fails the bind.
			long Zintegralmoney = (long) Double.parseDouble(entry.zintegral_money);
			long Zintegral = (long) Double.parseDouble(entry.zintegral);
			holder.scoreshop_Title.setText(entry.good_name);
			holder.scoreshop_score.setText(Zintegralmoney + "");
			// The cash part is shown as the raw zmoney_integral string, without parsing.
			holder.scoreshop_yuan.setText("积分" + "(+" + entry.zmoney_integral + "元)");
			holder.scoreshop_dui.setText(Zintegral + "积分");
			holder.scoreshop_marketPrice.setText(entry.zmoney + "元");
			holder.scoreshop_item_buy.setBackgroundResource(R.drawable.scoreshop_gou);
			// Holders are recycled, so both listeners are set again on every bind to point at the
			// current row.
			holder.parent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String producturl = PreferenceHelper.getInstance().getPreferences().getString(
							"produbasecturl", null);
					// The detail screen opens only when the stored base URL is non-empty; the buy
					// handler below does no such check and passes the stored value even when it is
					// null.
					if (TextUtils.isEmpty(producturl))
						return;
					// Reads the entry again at click time, using the position captured at bind
					// time.
					ScoreShopGoodsEntry entry = list.get(position - 1);
					Intent intent = new Intent(context, ScoreShoppingPutawayDetailActivity.class);
					intent.putExtra("UserEntity", userEntity);
					intent.putExtra("producturl", producturl);
					intent.putExtra("ScoreShopGoodsEntry", entry);
					intent.putExtra("parentid", ScoreshoppingFragment.currentId());
					context.startActivity(intent);
				}
			});

			// Unlike the row handler, this one uses the entry captured when the row was bound.
			holder.scoreshop_item_buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String producturl = PreferenceHelper.getInstance().getPreferences().getString(
							"produbasecturl", null);
					Intent intent = new Intent(context, ScoreShopGoodsBuy.class);
					intent.putExtra("UserEntity", userEntity);
					intent.putExtra("ScoreShopGoodsEntry", entry);
					intent.putExtra("producturl", producturl);
					context.startActivity(intent);
				}
			});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		View view = null;
		if (viewType == TYPE_HEADER) {
			// The header and footer are single views handed in through the constructor, and each
			// holder for that type wraps that same view; they are stretched to full width and wrap
			// their content.
			headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			holder = new HeaderViewHolder(headerView);

		} else if (viewType == TYPE_FOOTER) {
			footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			holder = new FooterViewHolder(footerView);

		} else {
			// 根据isGrid选择网格布局或列表布局
			if (isGrid) {
				// Inflating with a null root drops the layout params from the XML root, which is
				// why full-width params are set explicitly afterwards.
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.activity_scoreshopping_grid_item, null);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.activity_scoreshopping_item, null);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			holder = new ItemViewHolder(view);
		}
		return holder;
	}

	/**
	 * Looks up each child view once. Both the grid and the list layouts must contain every id used
	 * here; otherwise a field stays null and the bind fails.
	 */
	class ItemViewHolder extends RecyclerView.ViewHolder {
		ImageView Titleimage;
		TextView scoreshop_Title;
		TextView scoreshop_score;
		TextView scoreshop_yuan;
		TextView scoreshop_dui;
		TextView scoreshop_marketPrice;
		ImageView scoreshop_item_buy;
		LinearLayout parent;

		public ItemViewHolder(View itemView) {
			super(itemView);
			parent = (LinearLayout) itemView.findViewById(R.id.parent);
			Titleimage = (ImageView) itemView.findViewById(R.id.scoreshopping_item_image);
			scoreshop_item_buy = (ImageView) itemView.findViewById(R.id.scoreshop_item_buy);
			scoreshop_Title = (TextView) itemView.findViewById(R.id.scoreshop_Title);
			scoreshop_score = (TextView) itemView.findViewById(R.id.scoreshop_score);
			scoreshop_yuan = (TextView) itemView.findViewById(R.id.scoreshop_yuan);
			scoreshop_dui = (TextView) itemView.findViewById(R.id.scoreshop_dui);
			scoreshop_marketPrice = (TextView) itemView.findViewById(R.id.scoreshop_marketPrice);
			itemView.setTag(this);
		}
	}

	/**
	 * Carries no fields; onBindViewHolder binds only ItemViewHolder, so header and footer content
	 * is whatever the supplied view already holds.
	 */
	class HeaderViewHolder extends RecyclerView.ViewHolder {

		public HeaderViewHolder(View view) {
			super(view);
		}
	}

	class FooterViewHolder extends RecyclerView.ViewHolder {

		public FooterViewHolder(View view) {
			super(view);
		}
	}
}
