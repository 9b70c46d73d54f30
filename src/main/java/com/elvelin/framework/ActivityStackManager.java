/*
 * Keeps one process-wide list of live activities in opening order, newest last. Callers can read
 * the top one, finish them all, or finish everything above a given class, while activities add and
 * remove themselves over their lifecycle.
 */
package com.elvelin.framework;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录已创建的页面（SuperOldActivity 在 onCreate/onDestroy 中登记），用于整体退出或回退到某页。
 */
public class ActivityStackManager {
	private static final ActivityStackManager instance = new ActivityStackManager();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityStackManager getInstance() {
		return instance;
	}

	public void add(Activity activity) {
		activities.add(activity);
	}

	public void remove(Activity activity) {
		activities.remove(activity);
	}

	/** 最后打开且未销毁的页面 */
	public Activity getTopActivity() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/** 关闭所有页面 */
	public void finishAll() {
		// Iterates over a copy, so the loop is not disturbed if the list changes while activities
		// finish.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	/** 退出应用 */
	public void exit() {
		finishAll();
	}

	public void clearActivities(Context context) {
		finishAll();
	}

	/** 关闭 cls 之上的所有页面 */
	public void popTo(Class<?> cls) {
		// Walks down from the top, removing and finishing each activity until one is an instance
		// of cls. With [A, B, C] and A's class, C and then B go; if none matches, all go.
		for (int i = activities.size() - 1; i >= 0 && !cls.isInstance(activities.get(i)); i--) {
			activities.remove(i).finish();
		}
	}
}
