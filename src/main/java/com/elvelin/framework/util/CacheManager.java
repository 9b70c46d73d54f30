/*
 * Eagerly created singleton that empties the application's cache directory through commons-io.
 */
package com.elvelin.framework.util;

import com.u3c4u.b2bapp.MaisidiApplication;

import org.apache.commons.io.FileUtils;

/**
 * 应用缓存目录（图片缓存等）。
 */
public class CacheManager {
	private static final CacheManager instance = new CacheManager();

	public static CacheManager getInstance() {
		return instance;
	}

	/** 清空缓存目录，成功返回 true */
	public boolean clearCache() {
		try {
			// cleanDirectory deletes everything inside the directory but keeps the directory
			// itself; any failure is logged and reported as false.
			FileUtils.cleanDirectory(MaisidiApplication.getInstance().getCacheDir());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
