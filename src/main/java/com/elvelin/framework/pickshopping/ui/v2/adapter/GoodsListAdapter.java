/*
 * Binds GoodsEntity items to ListView rows, reusing each inflated row through a holder kept in its
 * tag. A row shows name, cover image, sell price, a struck-through market price, a sold-out or new
 * flag, and up to three or four thumbnails parsed from the JSON in img_str. The list starts empty
 * and getList exposes it, while getCount, getItem and getView read it directly.
 */
package com.elvelin.framework.pickshopping.ui.v2.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.ui.v2.entity.GoodsEntity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.google.gson.reflect.TypeToken;
import com.u3c4u.b2bapp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends BaseAdapter {

	private List<GoodsEntity> list;

	public List<GoodsEntity> getList() {
		return list;
	}

	private Context context;
	private LayoutInflater inflater;

	public GoodsListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<GoodsEntity>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsListViewHolder viewHolder = null;
		// A new row is inflated once and its child views cached in the holder; a recycled
		// convertView hands that holder back from its tag, so every field below must be reset on
		// each bind.
		if (convertView == null) {
			viewHolder = new GoodsListViewHolder();
			convertView = inflater.inflate(R.layout.activity_goods_list_item, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.flag = (ImageView) convertView.findViewById(R.id.flag);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.sellPrice = (TextView) convertView.findViewById(R.id.sell_price);
			viewHolder.marketPrice = (TextView) convertView.findViewById(R.id.market_price);
			viewHolder.imgsLayout = (LinearLayout) convertView.findViewById(R.id.imgs_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GoodsListViewHolder) convertView.getTag();
		}
		final GoodsEntity entity = list.get(position);
		viewHolder.name.setText(entity.good_name);
		ImageLoaderUtil.displayRoundedImage(context, entity.img_url, viewHolder.image, R.drawable.transparent, R.drawable.transparent, R.drawable.transparent, 0);
		viewHolder.sellPrice.setText(ClipboardUtil.formatPrice(entity.sell_price));
		// Thumbnails are reloaded whenever this layout is bound to a different img_str: the tag
		// holds the img_str last loaded, and img0 to img3 are cleared before loading.
		if (!TextUtils.equals((String) viewHolder.imgsLayout.getTag(), entity.img_str)) {
			viewHolder.imgsLayout.setTag(entity.img_str);
			for (int i = 0; i < 4; i++) {
				// Slot views are found by the names img0 to img3 at run time, so the row layout
				// must define all four ids.
				ImageView oldView = (ImageView) viewHolder.imgsLayout.findViewById(context.getResources().getIdentifier("img" + i, "id", context.getPackageName()));
				oldView.setImageResource(R.drawable.transparent);
			}
			if (!TextUtils.isEmpty(entity.img_str)) {
				// img_str is read as a JSON array of objects with an imgurl field; a null or empty
				// result leaves every slot transparent.
				List<ImgEntity> imgs = (List<ImgEntity>) JsonUtil.fromJson2(entity.img_str, new TypeToken<List<ImgEntity>>() {
				}.getType());
				if (imgs != null && imgs.size() > 0) {
					// Screens of density 2 or less show 3 thumbnails, others 4. Example: 5 images
					// at density 3 load img0 to img3 and stop at i == 4, while 2 images load only
					// img0 and img1.
					int size = NetworkUtil.getDensity() <= 2 ? 3 : 4;
					for (int i = 0; i < imgs.size(); i++) {
						if (i == size)
							break;
						ImageView imgView = (ImageView) viewHolder.imgsLayout.findViewById(context.getResources().getIdentifier("img" + i, "id", context.getPackageName()));
						ImageLoaderUtil.displayRoundedImage(context, imgs.get(i).imgurl, imgView, R.drawable.transparent, R.drawable.transparent, R.drawable.transparent, 0);
					}
				}
			}
		}
		// setFlags replaces the paint's whole flag set with strike-through, so the market price is
		// drawn crossed out.
		viewHolder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		viewHolder.marketPrice.setText(String.format(context.getResources().getString(R.string.goods_list_market_price), ClipboardUtil.formatPrice(entity.market_price)));
		// Zero or negative stock wins over is_new, so a sold-out item shows the sold-out flag even
		// when it is new; every branch sets visibility so a recycled row never keeps a stale flag.
		if (entity.store_nums <= 0) {
			// 已售完
			viewHolder.flag.setVisibility(View.VISIBLE);
			viewHolder.flag.setImageResource(R.drawable.pic_sold_out);
		} else {
			// 不是库存为0的时候
			if (entity.is_new == 1) {
				// 有新货
				viewHolder.flag.setVisibility(View.VISIBLE);
				viewHolder.flag.setImageResource(R.drawable.pic_new_arrial);
			} else {
				viewHolder.flag.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	class GoodsListViewHolder {
		ImageView image;
		ImageView flag;
		TextView name;
		TextView sellPrice;
		TextView marketPrice;
		LinearLayout imgsLayout;
	}

	/**
	 * Gson target for one img_str element; only imgurl is read.
	 */
	class ImgEntity implements Serializable {
		public String imgurl;
	}

}
