/*
 * Adapts a list of Baidu map POI results for a ListView, showing each as an icon, a name and an
 * address. The constructor creates the list empty, and callers fill it through getList() and then
 * notify the adapter. The first row is styled as the current place, with a red icon, red text and
 * a "[当前]" prefix. The address component is only stored and returned here; getView never reads it.
 */
package com.elvelin.framework.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

public class PoiAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<PoiInfo> list;
	private ReverseGeoCodeResult.AddressComponent addressDetail;
	
	public ReverseGeoCodeResult.AddressComponent getAddressDetail() {
		return addressDetail;
	}
	
	public void setAddressDetail(ReverseGeoCodeResult.AddressComponent addressDetail) {
		this.addressDetail = addressDetail;
	}
	
	public List<PoiInfo> getList() {
		return list;
	}

	public PoiAdapter(Context context){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<PoiInfo>();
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
		// A recycled row already carries its ViewHolder in its tag, so the three child lookups run
		// only when a new row is inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_baidumapgeo, null);
			holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
			holder.nameView = (TextView)convertView.findViewById(R.id.name);
			holder.addressView = (TextView)convertView.findViewById(R.id.addr);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		PoiInfo info = list.get(position);
    	// Position 0 is the only row styled as current. Icon, prefix and color are set on both
    	// branches because a recycled row keeps whatever styling its last position gave it.
    	holder.iconView.setImageResource(position == 0?R.drawable.ico_address_red_1: R.drawable.ico_address_grey_1);
    	holder.nameView.setText((position == 0?"[当前]":"") +info.name);
    	holder.nameView.setTextColor(position == 0?context.getResources().getColor(R.color.red):context.getResources().getColor(R.color.black_custom));
    	holder.addressView.setText(info.address);
		return convertView;
	}
	
	class ViewHolder{
		ImageView iconView;
		TextView nameView;
		TextView addressView;
	}

}
