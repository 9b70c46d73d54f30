package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.service.GetUrlSerice;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.UserEntityStore;
import com.google.gson.JsonObject;
import com.u3c4u.b2bapp.standin.Store;

import org.robolectric.shadows.ShadowDialog;

/** Steps of the member-area job tests (my shop, goods, orders, profile, money): screens, rows, dialogs, backend records. */
final class MemberSteps {
	private MemberSteps() {
	}

	/**
	 * As a new user does: the app's start (guide, start screens) to the tabs, "我的" opens the sign-in screen
	 * (WXEntryActivity), the sample seller signs in there (13800000001 / 123456) and the tabs reload the member.
	 */
	static com.elvelin.framework.activity.TabActivity signedInTabs() throws Exception {
		com.elvelin.framework.activity.TabActivity tabs = StartTest.toTabs();
		tabs.mTabHost.getTabWidget().getChildAt(4).performClick();
		com.u3c4u.b2bapp.wxapi.WXEntryActivity login = open(com.u3c4u.b2bapp.wxapi.WXEntryActivity.class,
				HomeJobsTest.nextStarted(com.u3c4u.b2bapp.wxapi.WXEntryActivity.class));
		((android.widget.EditText) login.findViewById(R.id.login_phone)).setText("13800000001");
		((android.widget.EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		Activity back = open(com.elvelin.framework.activity.TabTransitionActivity.class,
				HomeJobsTest.nextStarted(com.elvelin.framework.activity.TabTransitionActivity.class));
		assertTrue(Host.runUntil(15000, back::isFinishing));
		assertTrue(Host.runUntil(10000, () -> "1".equals(tabs.getUserData().getSeller_id())));
		// the tabs reload the member: the "my" tab is built again with the member's name (a test may have renamed 王小明)
		String name = tabs.getUserData().getSeller_name();
		assertTrue(Host.runUntil(10000, () -> has(HomeJobsTest.page(tabs, com.elvelin.framework.activity.MyselfFragment.class), name)));
		return tabs;
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Host.open(cls, intent);
	}

	/** The intent a member screen gets from the Me tab / My shop: the signed-in UserEntity. */
	static Intent asMember(Class<?> cls) {
		return new Intent(Host.app(), cls).putExtra("UserEntity", UserEntityStore.loadUserEntity());
	}

	static boolean shows(Activity a, String text) {
		return Host.runUntil(10000, () -> Host.visibleTexts(a).toString().contains(text));
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static boolean has(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (has(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The row of a list that shows text, once the list shows it. */
	static View row(ListView list, String text) {
		View[] found = new View[1];
		Host.runUntil(10000, () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (has(list.getChildAt(i), text)) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		assertNotNull("a row shows " + text + " in " + Host.visibleTexts((Activity) list.getContext()), found[0]);
		return found[0];
	}

	/** Taps the positive button of the dialog the app shows last. */
	static void confirm() {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the tap on through the main looper
	}

	/** Opens what the app started last, checking its class. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Class<T> cls) throws Exception {
		Activity a = Host.openNext();
		assertEquals(cls, a == null ? null : a.getClass());
		return (T) a;
	}

	/** Hands a finished screen's result back to the screen that started it, as the system does. */
	static void returnTo(Activity caller, Activity child) {
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static Store store() {
		try {
			return Backend.start().store();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The backend's record of kind whose field has the value, or null. */
	static JsonObject record(String kind, String field, Object value) {
		for (com.google.gson.JsonElement e : store().records(kind)) {
			JsonObject r = e.getAsJsonObject();
			if (r.has(field) && r.get(field).getAsString().equals(String.valueOf(value))) {
				return r;
			}
		}
		return null;
	}

	/** Puts a record first among the backend's records of kind (the lists show it on their first page). */
	static void prepend(String kind, JsonObject rec) {
		synchronized (store()) { // the backend's threads answer under the same lock
			com.google.gson.JsonArray list = store().records(kind);
			com.google.gson.JsonArray rest = list.deepCopy();
			while (list.size() > 0) {
				list.remove(0);
			}
			list.add(rec);
			list.addAll(rest);
			store().save(kind);
		}
	}

	/** The shop links the app fetches at its start (TabActivity starts GetUrlSerice). */
	static void shopLinks() {
		Host.app().startService(new Intent(Host.app(), GetUrlSerice.class));
		assertTrue(Host.runUntil(10000, () -> PreferenceHelper.getInstance().getPreferences().getString("shopurl", null) != null));
	}
}
