/*
 * RecyclerView adapter that shows goods as a grid or as a list, with an optional header before the
 * items and footer after them. getItemViewType gives the header type to position 0 and the footer
 * type to the last position when those views are set, onCreateViewHolder picks the item layout
 * from isGrid, and onBindViewHolder shifts positions past the header before reading the list.
 * Tapping an item sends analytics events with its good id and opens GoodsDetailActivity with the
 * entity as the "entity" extra.
 */
package com.elvelin.framework.pickshopping.ui.v2.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.ui.v2.GoodsDetailActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.GoodsEntity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.google.gson.reflect.TypeToken;
import com.tendcloud.tenddata.TCAgent;
import com.u3c4u.b2bapp.R;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsListGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Read only when an item holder is created; grid and list items share TYPE_ITEM, so holders
	 * already made keep their old layout after a change.
	 */
	private boolean isGrid;

	private static final int TYPE_HEADER = 1;// 说明是带有Header的
	private static final int TYPE_FOOTER = 2;// 说明是带有Footer的
	private static final int TYPE_ITEM = 0; // 说明是不带有header和footer的

	private static final String ON_CLICK_KEY = "GoodsDetail-Discovery";

	private View headerView;
	private View footerView;
	private List<GoodsEntity> list;

	public List<GoodsEntity> getList() {
		return list;
	}

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Width match_parent and height wrap_content, set on the header, the footer and every item,
	 * since items inflated with a null parent lose their root layout params.
	 */
	private LinearLayout.LayoutParams params;

	public GoodsListGridAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<GoodsEntity>();
		this.params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	public boolean isGrid() {
		return isGrid;
	}

	public void setGrid(boolean isGrid) {
		this.isGrid = isGrid;
	}

	/**
	 * Keeps a single header, replacing any earlier one; nothing is notified here, so the change
	 * appears on the next refresh.
	 */
	public void addHeaderView(View headerView) {
		this.headerView = headerView;
		this.headerView.setLayoutParams(params);
	}

	public void addFooterView(View footerView) {
		this.footerView = footerView;
		this.footerView.setLayoutParams(params);
	}

	public View getHeaderView() {
		return headerView;
	}

	public View getFooterView() {
		return footerView;
	}

	@Override
	public int getItemViewType(int position) {

		// Example: header, footer and 3 items give a count of 5; position 0 is the header, 4 the
		// footer and 1 to 3 the items.
		if (headerView != null && position == 0) {
			return TYPE_HEADER;
		}
		if (footerView != null && position + 1 == getItemCount()) {
			return TYPE_FOOTER;
		}
		return TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) {
			return new HeaderViewHolder(headerView);
		} else if (viewType == TYPE_FOOTER) {
			return new FooterViewHolder(footerView);
		} else {
			View view;
			if (isGrid) {
				view = inflater.inflate(R.layout.activity_goods_grid_item, null);
			} else {
				view = inflater.inflate(R.layout.activity_goods_list_item, null);
			}
			return new ItemViewHolder(view);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ItemViewHolder) {
			// With a header, adapter position 1 maps to list index 0; the footer sits after all
			// items, so it needs no shift.
			int pos = headerView != null ? position - 1 : position;
			// A new click listener is set on every bind so it uses this entity, not one from an
			// earlier use of the holder; it logs to both analytics agents, then opens the detail
			// screen.
			final GoodsEntity entity = list.get(pos);
			((ItemViewHolder) holder).layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, ON_CLICK_KEY, String.valueOf(entity.good_id));
					Map<String, Object> pageMap = new HashMap<String, Object>();
					pageMap.put("good_id", String.valueOf(entity.good_id));
					TCAgent.onEvent(context, "GoodsDetail-Discovery", "Discovery", pageMap);
					context.startActivity(new Intent(context, GoodsDetailActivity.class).putExtra("entity", entity));
				}
			});
			((ItemViewHolder) holder).name.setText(entity.good_name);
			ImageLoaderUtil.displayRoundedImage(context, entity.img_url, ((ItemViewHolder) holder).img, R.drawable.transparent, R.drawable.transparent, R.drawable.transparent, 0);
			((ItemViewHolder) holder).sell_price.setText(ClipboardUtil.formatPrice(entity.sell_price));
			// Thumbnails reload whenever the bound item's img_str differs from the one held in the
			// tag, so a recycled holder shows the new item's thumbnails.
			if (!TextUtils.equals((String) ((ItemViewHolder) holder).imgs_layout.getTag(), entity.img_str)) {
				((ItemViewHolder) holder).imgs_layout.setTag(entity.img_str);
				List<ImgEntity> imgs = null;
				if (!TextUtils.isEmpty(entity.img_str)) {
					// A JSON array of objects with an imgurl field; an empty img_str leaves imgs
					// null, so every slot below is cleared.
					imgs = (List<ImgEntity>) JsonUtil.fromJson2(entity.img_str, new TypeToken<List<ImgEntity>>() {
					}.getType());
				}
				int size = NetworkUtil.getDensity() <= 2 ? 3 : 4;// 低密度屏幕显示3张小图，否则显示4张
				// One loop over the visible slot count both loads and clears: slot i gets image i
				// when it exists, else a transparent image. Example: density 3 with 2 images loads
				// img0 and img1 and clears img2 and img3; at density 2 or less img3 is never
				// touched.
				for (int i = 0; i < size; i++) {
					ImageView imgView = (ImageView) ((ItemViewHolder) holder).imgs_layout.findViewById(context.getResources().getIdentifier("img" + i, "id", context.getPackageName()));
					if (imgs != null && i < imgs.size()) {
						ImageLoaderUtil.displayRoundedImage(context, imgs.get(i).imgurl, imgView, R.drawable.transparent, R.drawable.transparent, R.drawable.transparent, 0);
					} else {
						imgView.setImageResource(R.drawable.transparent);
					}
				}
			}
			((ItemViewHolder) holder).market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			((ItemViewHolder) holder).market_price.setText(String.format(context.getResources().getString(R.string.goods_list_market_price), ClipboardUtil.formatPrice(entity.market_price)));
			// Zero or negative stock shows sold-out even for new items; each branch sets
			// visibility, so a reused holder keeps no stale flag.
			if (entity.store_nums <= 0) {
				// 已售完
				((ItemViewHolder) holder).flag.setVisibility(View.VISIBLE);
				((ItemViewHolder) holder).flag.setImageResource(R.drawable.pic_sold_out);
			} else {
				// 不是库存为0的时候
				if (entity.is_new == 1) {
					// 有新货
					((ItemViewHolder) holder).flag.setVisibility(View.VISIBLE);
					((ItemViewHolder) holder).flag.setImageResource(R.drawable.pic_new_arrial);
				} else {
					((ItemViewHolder) holder).flag.setVisibility(View.INVISIBLE);
				}
			}

		}

	}

	@Override
	public int getItemCount() {
		// One extra slot each for a header and a footer: 10 items give 10, 11 with one of them, 12
		// with both.
		return headerView == null && footerView == null ? list.size() : footerView == null ? list.size() + 1 : headerView == null ? list.size() + 1 : list.size() + 2;
	}

	class ItemViewHolder extends RecyclerView.ViewHolder {

		LinearLayout layout;
		ImageView img;
		ImageView flag;
		TextView name;
		TextView sell_price;
		TextView market_price;
		LinearLayout imgs_layout;

		/**
		 * Looks up the child views once, gives the item the shared full-width params and stores
		 * the holder as the view's tag.
		 */
		public ItemViewHolder(View view) {
			super(view);
			view.setLayoutParams(params);
			layout = (LinearLayout) view.findViewById(R.id.layout);
			img = (ImageView) view.findViewById(R.id.img);
			flag = (ImageView) view.findViewById(R.id.flag);
			name = (TextView) view.findViewById(R.id.name);
			sell_price = (TextView) view.findViewById(R.id.sell_price);
			market_price = (TextView) view.findViewById(R.id.market_price);
			imgs_layout = (LinearLayout) view.findViewById(R.id.imgs_layout);
			view.setTag(this);
		}

	}

	/**
	 * Header and footer holders only wrap their stored view; onBindViewHolder binds nothing for
	 * them, since it acts only on ItemViewHolder.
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

	class ImgEntity implements Serializable {

		public String imgurl;

	}

}
