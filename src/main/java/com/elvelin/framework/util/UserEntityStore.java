/*
 * Stores the current seller's UserEntity as Gson JSON under one key in the main preference file.
 * SellerUtils.saveSession writes it at login.
 */
package com.elvelin.framework.util;

import com.elvelin.framework.myself.activity.entiy.UserEntity;

/**
 * 保存当前卖家的资料（JSON 存在 PreferenceHelper 中）。
 */
public class UserEntityStore {
	private static final String KEY = "user_entity";

	/** 当前卖家资料，没有时返回空对象 */
	public static UserEntity loadUserEntity() {
		// When the key is missing, getString returns null, which Gson parses to null. Unparsable
		// JSON also yields null via JsonUtil, and both cases fall back to an empty UserEntity.
		UserEntity entity = JsonUtil.fromJson3(PreferenceHelper.getInstance().getPreferences().getString(KEY, null), UserEntity.class);
		return entity != null ? entity : new UserEntity();
	}

	public static void saveUserEntity(UserEntity entity) {
		// Overwrites the previous entry; apply makes the new value readable immediately.
		PreferenceHelper.getInstance().putString(KEY, JsonUtil.toJson(entity));
	}
}
