/*
 * Runs on the IntentService worker thread and walks every interface and each of its addresses.
 * When there are several non-loopback IPv4 addresses, the last one found wins.
 */
package com.elvelin.framework.service;

import android.app.IntentService;
import android.content.Intent;

import com.elvelin.framework.util.PreferenceHelper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 取本机当前的 IPv4 地址（非回环），存入 "net_ip"；没有网络时存 null。
 */
public class GetNetIPService extends IntentService {

	public GetNetIPService() {
		super(GetNetIPService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String ip = null;
		try {
			// Any exception ends the scan but keeps whatever address was found before it.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						ip = address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Written even when null, so a stale address from an earlier run is overwritten.
		PreferenceHelper.getInstance().putString("net_ip", ip);
	}
}
