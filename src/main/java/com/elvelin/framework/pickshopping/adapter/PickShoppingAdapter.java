/*
 * Lists goods the seller can pick and lets them put one on sale from its row. The host fills
 * getList and sets producturl and the selection flags. getView binds each row through a holder
 * that subclasses may replace with createHolder, and binds the prices through bindPrice, which
 * subclasses override. The action button checks stock and the current sale state, then opens the
 * single-spec or multi-spec put-away screen with the product, the user and producturl.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.ui.NewPutawayFirstActivity;
import com.elvelin.framework.pickshopping.ui.NewPutawayMoreActivity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选货列表：商品图、名称、售价、建议价 / 利润 / 销量，右侧"上架"按钮（actionView）。
 * 多选模式（setSelectable）下每行显示勾选框。点"上架"时：无库存或已上架只提示，
 * 否则按规格数打开 NewPutawayMoreActivity（多规格）或 NewPutawayFirstActivity（单规格）。
 */
public class PickShoppingAdapter extends BaseAdapter {
	/** 商品基础地址，上架页需要；为空时不能上架 */
	public String producturl;
	/** 全选状态，新加载的行按它初始化 checked */
	public boolean selectAll;
	/**
	 * When false, the check boxes are hidden, but each entity keeps its own checked flag.
	 */
	protected boolean selectable;
	protected UserEntity userEntity;
	protected Context context;
	/**
	 * Owned by the adapter. Callers fill it through getList and then call notifyDataSetChanged.
	 */
	private List<GlobalEnty> list = new ArrayList<GlobalEnty>();

	public PickShoppingAdapter(UserEntity userEntity, Context context) {
		this.userEntity = userEntity;
		this.context = context;
	}

	public List<GlobalEnty> getList() {
		return list;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}

	public void setUserEntity(UserEntity userEntity) {
		this.userEntity = userEntity;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A holder is made once per inflated row and reused through the view tag afterwards.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pickshopping_goods_item, parent, false);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GlobalEnty entity = list.get(position);
		holder.check.setVisibility(selectable ? View.VISIBLE : View.GONE);
		// The checked state comes from the entity, not from the recycled view, so a reused row
		// never shows another item's tick.
		holder.check.setChecked(entity.checked);
		holder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the tick back to the entity so it survives scrolling and recycling.
				entity.checked = ((CheckBox) v).isChecked();
			}
		});
		ImageLoaderUtil.displayRoundedImage(context, entity.getPath(), holder.img, R.drawable.logo_gray, R.drawable.logo_gray, R.drawable.logo_gray, 0);
		holder.name.setText(entity.getShopTitle());
		bindPrice(holder, entity);
		// Only the exact string "true" counts as on sale. Anything else, including null, shows 上架.
		boolean onseller = "true".equals(entity.getOnseller());
		((TextView) holder.actionView).setText(onseller ? "已上架" : "上架");
		holder.actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				putaway(entity);
			}
		});
		return convertView;
	}

	protected ViewHolder createHolder(View view) {
		return new ViewHolder(view);
	}

	/** 价格区：售价一行，建议价、利润和销量一行。 */
	protected void bindPrice(ViewHolder holder, GlobalEnty entity) {
		holder.price.setText("￥" + entity.getSellingPrice());
		holder.info.setText("建议价￥" + entity.getMarketPrice() + "  利润￥" + entity.getProfitMoney() + "  销量" + entity.getSell_person());
	}

	private void putaway(GlobalEnty entity) {
		// Without producturl the click does nothing, not even a message.
		if (TextUtils.isEmpty(producturl)) {
			return;
		}
		// Stock text containing 无 means none left. Null stock text passes this check as in stock.
		if (entity.getStore() != null && entity.getStore().contains("无")) {
			MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，该商品没有库存，换一个试试呗").sendToTarget();
		} else if ("true".equals(entity.getOnseller())) {
			MaisidiApplication.getInstance().handler.obtainMessage(0, "该商品已上架，换一个试试呗").sendToTarget();
		} else {
			// sku_nums above 1 opens the multi-spec screen, and 1 or less opens the single-spec
			// one. A non-numeric value throws.
			Intent intent = new Intent(context, Integer.parseInt(entity.getSku_nums()) > 1 ? NewPutawayMoreActivity.class : NewPutawayFirstActivity.class);
			intent.putExtra("MerchandiseEntity", entity);
			intent.putExtra("UserEntity", userEntity);
			intent.putExtra("producturl", producturl);
			context.startActivity(intent);
		}
	}

	public static class ViewHolder {
		/** "上架"按钮，新手引导以它定位 */
		public View actionView;
		/**
		 * These fields are package-private, so subclasses in this package can fill them from
		 * bindPrice.
		 */
		CheckBox check;
		ImageView img;
		TextView name, price, info;

		public ViewHolder(View view) {
			actionView = view.findViewById(R.id.goods_item_action);
			check = (CheckBox) view.findViewById(R.id.goods_item_check);
			img = (ImageView) view.findViewById(R.id.goods_item_img);
			name = (TextView) view.findViewById(R.id.goods_item_name);
			price = (TextView) view.findViewById(R.id.goods_item_price);
			info = (TextView) view.findViewById(R.id.goods_item_info);
		}
	}
}
