/*
 * Lists merchant addresses with the device's current place on top. onCreate puts a placeholder
 * first row into the adapter, appends one row per shop from the list extra, then starts a
 * high-accuracy Baidu location request. onReceiveLocation stops the client and rewrites that same
 * first-row object in place, so notifying the adapter is enough to update the list. onDestroy
 * stops the client again for the case where no callback arrived.
 */
package com.elvelin.framework.map;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.core.PoiInfo;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.map.adapter.PoiAdapter;
import com.elvelin.framework.shanghurez.entry.ShopAddressEntity;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

import java.util.List;

/**
 * 商户地址：第一行是百度定位得到的当前位置，其后是 extra list（ShopAddressEntity）中的门店名称和地址。
 */
public class BaiduMapActivity extends SuperActivity implements View.OnClickListener, BDLocationListener {
	private LocationClient locationClient;
	private PoiAdapter adapter;
	/**
	 * The same object is the adapter's first row, so changing its fields changes what that row
	 * shows.
	 */
	private PoiInfo current = new PoiInfo();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidu_map);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().show();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null), lp);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText("商户地址");

		adapter = new PoiAdapter(this);
		current.name = "正在定位...";
		adapter.getList().add(current);
		// Unchecked cast of the serializable extra; if the extra is missing, only the location row
		// is listed.
		List<ShopAddressEntity> list = (List<ShopAddressEntity>) getIntent().getSerializableExtra("list");
		if (list != null) {
			for (ShopAddressEntity shop : list) {
				PoiInfo info = new PoiInfo();
				info.name = shop.shops_name;
				// The shop address arrives as JSON and is flattened into one line.
				info.address = formatAddress(shop.shops_address);
				adapter.getList().add(info);
			}
		}
		((ListView) findViewById(R.id.poi_list)).setAdapter(adapter);

		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// The option asks for bd09ll coordinates with address details, which getAddrStr and
		// getCity read later.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	/** shops_address 是地址 JSON：省市区 + 街道 + 详细地址 + 门牌号 */
	private String formatAddress(String json) {
		// Null or empty input gives an empty address without any parsing.
		if (TextUtils.isEmpty(json)) {
			return "";
		}
		try {
			JSONObject a = new JSONObject(json);
			// optString returns an empty string for missing keys, so they add nothing; with only
			// province and city present, the result is those two joined.
			return a.optString("province") + a.optString("city") + a.optString("district") + a.optString("streetName")
					+ a.optString("address") + a.optString("streetNumber");
		} catch (Exception e) {
			// Text that is not valid JSON is shown as it came.
			return json;
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// The client stops on the first callback, so only one fix is taken.
		locationClient.stop();
		// A null location is mapped to the criteria-error type, so it falls into the failure
		// branch.
		int type = location == null ? BDLocation.TypeCriteriaException : location.getLocType();
		// Only GPS, network, offline and cache fixes count as success.
		if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
				|| type == BDLocation.TypeOffLineLocation || type == BDLocation.TypeCacheLocation) {
			// The city names the row; without a city, the row uses the fixed my-location label.
			current.name = TextUtils.isEmpty(location.getCity()) ? "我的位置" : location.getCity();
			current.address = location.getAddrStr();
		} else {
			current.name = "定位失败";
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_back) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops location when the activity closes before any fix has arrived.
		locationClient.stop();
		super.onDestroy();
	}
}
