/*
 * Single-method contract for handing the current UserEntity to callers.
 */
package com.elvelin.framework.base;

import com.elvelin.framework.myself.activity.entiy.UserEntity;

/** 宿主页面向其 Fragment 提供当前用户。 */
public interface IUserData {
	UserEntity getUserData();
}
