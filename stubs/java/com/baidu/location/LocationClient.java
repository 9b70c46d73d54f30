// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient). There is no Baidu service here:
// start() and requestLocation() each deliver one fix on the main thread to the registered listeners, read
// from system properties location.latitude / location.longitude (network fix, radius 30 m) with
// location.city / location.address when the address is asked for; without them the fix is
// TypeCriteriaException (no position).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = readLocation();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}

	private BDLocation readLocation() {
		BDLocation location = new BDLocation();
		String lat = System.getProperty("location.latitude");
		String lng = System.getProperty("location.longitude");
		if (lat != null && lng != null) {
			location.locType = BDLocation.TypeNetWorkLocation;
			location.latitude = Double.parseDouble(lat);
			location.longitude = Double.parseDouble(lng);
			location.radius = 30f;
			if (option.needAddress) {
				location.city = System.getProperty("location.city");
				location.addrStr = System.getProperty("location.address");
			}
		}
		return location;
	}
}
