/*
 * Runs the location client with a one-second scan span and writes each accepted fix (city,
 * coordinates, radius, direction, address) into preferences, then sends an ACTION_LOCATION
 * broadcast. onCreate registers the listener and sets the options, and onStartCommand then starts
 * locating and may set keep. With keep false, the first accepted fix ends locating and stops the
 * service. With keep true, fixes keep being stored until the service is destroyed.
 */
package com.elvelin.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elvelin.framework.util.PreferenceHelper;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 获取当前地理位置服务
 */
public class LocationService extends Service {

	private LocationClient mLocationClient;
	private LocationReceiver mLocationListener;
	/**
	 * Gates the listener, which drops any fix that arrives while this is false.
	 */
	private boolean isLocating;
	/**
	 * Persists across starts: an intent without the "keep" extra leaves the previous value, which
	 * starts as false.
	 */
	private boolean keep;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationListener = new LocationReceiver();
		mLocationClient = new LocationClient(getApplicationContext());

		mLocationClient.registerLocationListener(mLocationListener);

		// 设置定位参数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving); // 设置定位模式
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000); // 设置定位时间间隔
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("keep")) {
			keep = intent.getBooleanExtra("keep", false);
		}

		isLocating = true;
		// Each start sets isLocating again, so starting again after a one-shot fix resumes
		// locating.
		mLocationClient.start();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		isLocating = false;
		mLocationClient.stop();

		super.onDestroy();
	}

	class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (!isLocating || location == null) {
				return;
			}
			// Only GPS, network, offline and cache results count; any other type is skipped
			// without ending a one-shot run.
			if (location.getLocType() != BDLocation.TypeGpsLocation
					&& location.getLocType() != BDLocation.TypeNetWorkLocation
					&& location.getLocType() != BDLocation.TypeOffLineLocation
					&& location.getLocType() != BDLocation.TypeCacheLocation) {
				return;
			}

			// This is cleared before storing so that the stop check at the end applies to this
			// same fix.
			if (!keep) {
				isLocating = false;
			}

	

			String city = location.getCity();
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			float radius = location.getRadius();
			float direction = location.getDirection();
			String addrStr=location.getAddrStr();//获取反地理编码

			PreferenceHelper.getInstance().putString("city", city);
			PreferenceHelper.getInstance().putString("latitude",
					String.valueOf(latitude));
			PreferenceHelper.getInstance().putString("lontitude",
					String.valueOf(longitude));
			PreferenceHelper.getInstance().putFloat("radius", radius);
			PreferenceHelper.getInstance().putFloat("direction", direction);
			PreferenceHelper.getInstance().putString("addrLoaction", addrStr);
			
			sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_LOCATION"));

			if (!isLocating) {
				stopSelf();
			}

		}
	}

}
