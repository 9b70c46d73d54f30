/*
 * Shows the goods of one order as list rows: image, name, the spec value taken from each item's
 * spec JSON, unit price, quantity, and a line total of price times quantity with a "元" suffix. The
 * list starts empty and is filled by callers through getList. Rows are recycled through a holder
 * stored as the view's tag, and on each bind the last character of the total label is recoloured.
 */
package com.elvelin.framework.myshop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.entity.GoodsEntity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.LogUtil;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderManagerDetailAdapter extends BaseAdapter {
	ArrayList<GoodsEntity> list;
	Context context;
	String filePath;

	public OrderManagerDetailAdapter(Context context) {
		this.context = context;
		list = new ArrayList<>();
	}

	/**
	 * Returns the backing list itself, so items added through it appear once the adapter is
	 * refreshed.
	 */
	public List<GoodsEntity> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsItemHolder holder;
		View row = convertView;
		if (row == null) {
			holder = new GoodsItemHolder();
			row = LayoutInflater.from(context).inflate(R.layout.order_manager_order_detail_activity_goods_information_item, null);
			
			holder.image = (ImageView) row.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_image);
			holder.name = (TextView) row.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_shopName);
			holder.price = (TextView) row.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_sellingPrice);
			holder.num = (TextView) row.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_shopNum);
			holder.totalPrice = (TextView) row.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_totalprice);
			holder.totalPriceLabel = (TextView) row.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_totalpriceTv);
			
			holder.standard = (TextView) row.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_standard);
			
			row.setTag(holder);
		} else {
			holder = (GoodsItemHolder) row.getTag();
		}
		final GoodsEntity goodsEntity = list.get(position);
		ImageLoaderUtil.displayImage(context, goodsEntity.getImgUrl(), holder.image);
		
		holder.name.setText(goodsEntity.getName());
		
		// spec_array must be a JSON object with a "value" key. If parsing fails, value stays null
		// and the spec view is set to null, which a TextView shows as empty.
		String spec_array=goodsEntity.getSpec_array();
		LogUtil.log("spec_array", spec_array);
		String  value = null;
		
		 try {
			value=new JSONObject(spec_array).getString("value");
		} catch (JSONException e) {
           e.printStackTrace();
		}
		 
		holder.standard.setText(value);//规格
		
		
		holder.price.setText(goodsEntity.getPrice());//价格
		
		holder.num.setText(goodsEntity.getGoods_nums());//数量
		
		// Price and count are parsed from strings; a null or non-numeric value throws here, and
		// nothing in getView catches it. Example: price "12.5" and count "3" give 37.5.
		double price = Double.parseDouble(goodsEntity.getPrice());
		int buyCount = Integer.parseInt(goodsEntity.getGoods_nums());
		double totalprice = price * buyCount;
		
		
		
		holder.totalPrice.setText(ClipboardUtil.formatPrice(totalprice)+"元");
		
		// The label text comes from the layout, or from this row's previous bind. The span covers
		// only its final character, so a 4-character label gets colour from index 3 to 4.
		String prictext=holder.totalPriceLabel.getText().toString();
		
		
        if(!TextUtils.isEmpty(prictext)){
        	
        	
        	 SpannableString spannableString = new SpannableString(prictext);
		        ForegroundColorSpan turquoiseH = new ForegroundColorSpan(context.getResources().getColor(R.color.order_label));
		       spannableString.setSpan(turquoiseH, prictext.length()-1, prictext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		      
		       holder.totalPriceLabel.setText(spannableString);
		}
		
		return row;
	}

	class GoodsItemHolder {
		TextView name, price, num, totalPrice, totalPriceLabel, standard;
		ImageView image;
	}
}
