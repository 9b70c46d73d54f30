/*
 * One error-log row. LogDbHelper.queryLogs fills these fields from table columns of the same
 * names, so renaming a field here means changing that mapping too.
 */
package com.elvelin.framework.entry;

import java.io.Serializable;

/**
 * 一条应用错误日志，对应表 log 的列，随 UploadRequest 整体上传。
 */
public class LogEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String user_id;
	public String name;
	public String code;
	public String manufacturer;
	public String brand;
	public String model;
	public String createdate;
	public String isdebug;
	public String system_version;
	public String apptype;
	public String text;
	public String cpu;
}
