/*
 * One page-visit entry, which DbManager stores and matches as a whole Gson JSON text. Renaming or
 * adding fields changes that JSON, so rows written before the change no longer match in
 * deleteLogInfos.
 */
package com.elvelin.framework.entry;

import java.io.Serializable;

/**
 * 一条页面访问日志：设备、网络、用户和页面信息。
 */
public class LogInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String seller_id;
	public String mobile_model;
	public String sreen_size;
	public String imei;
	public String apk_version;
	public String os_version;
	public String network_type;
	public String service_providers_name;
	public String location;
	public String key;
	public String value;
	public String task_type;
	public String task_id;
	public long logon_time;
	public String time_zone;
	public String up_seller_id;
	public String brand;
	public String mac_address;
	public String android_id;
	public String simSerialNumber;
	public String page;
}
