/*
 * Robolectric tests for the address book screens that check results in the backend's user_address
 * records, not only in the UI. Each test first signs in as the sample seller. Helpers open the
 * list or edit form with the extras the screens read, fill fields, and drive the region picker
 * either with its first choice or by turning its wheels. The tests add, edit and delete addresses,
 * check that the region survives a round trip, and check that invalid input never reaches the
 * backend by draining the AsyncTask queue before reading records.
 */
package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.pickshopping.ui.AddressActivity;
import com.elvelin.framework.pickshopping.ui.EdtAddAddressActivity;
import com.elvelin.framework.pickshopping.ui.EdtAddressActivity;
import com.elvelin.framework.util.UserEntityStore;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.u3c4u.b2bapp.standin.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

/** Shipping addresses: list, add (region picker, default), edit, delete, and the forms' input checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp") // a tall screen: every address row is laid out without scrolling
public class AddressJobsTest {
	/**
	 * Taken once per class and shared by all its tests, which read and change records through it
	 * directly.
	 */
	private static Store store;

	@BeforeClass
	public static void backend() throws Exception {
		store = Backend.start().store();
	}

	@Before
	public void signIn() throws Exception {
		// Runs before each test so every screen finds a signed-in user.
		Host.signInAsSeller();
	}

	/** The address list as MyselfFragment opens it (extra UserEntity), once it shows name. */
	static AddressActivity openList(String name) {
		// The wait for the given name ensures rows are loaded and laid out before callers click
		// them.
		AddressActivity a = Host.open(AddressActivity.class, new Intent(Host.app(), AddressActivity.class)
				.putExtra("UserEntity", UserEntityStore.loadUserEntity()));
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(a).contains(name)));
		return a;
	}

	/**
	 * Linear search comparing one field as a string and returning the first match or null. Numeric
	 * fields match through getAsString, but a record without the field throws.
	 */
	static JsonObject address(String field, String value) {
		for (JsonElement r : store.records("user_address")) {
			if (value.equals(r.getAsJsonObject().get(field).getAsString())) {
				return r.getAsJsonObject();
			}
		}
		return null;
	}

	static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The region picker's dialog, confirmed with its first choice (北京市 北京市 东城区). */
	static void pickRegion(Activity a) {
		// Accepts the dialog untouched, so each wheel's first entry is saved; idling lets the
		// dialog's result reach the form before the caller submits.
		a.findViewById(R.id.edt_address_activity_address_province).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addEditAndDeleteAnAddress() throws Exception {
		AddressActivity list = openList("王小明");
		list.findViewById(R.id.addressee_list_activity_button).performClick();
		// The add form is started for a result, so its result intent can later be fed back to the
		// list through receiveResult.
		Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		EdtAddAddressActivity add = Host.open(EdtAddAddressActivity.class, addIntent);
		fill(add, R.id.edt_address_activity_addressee_nameEv, "李小红");
		fill(add, R.id.edt_address_activity_addressee_phoneEv, "13900000002");
		fill(add, R.id.edt_address_activity_addressee_detailadressEv, "新路2号");
		pickRegion(add);
		((CompoundButton) add.findViewById(R.id.edt_address_activity_addressee_detailadress_MySelfSwitchButton)).setChecked(true);
		// The switch was checked just before submitting, which marks the new address as the
		// default; this is checked below as default "1".
		add.findViewById(R.id.edt_address_activity_addressee_submitBtn).performClick();
		assertTrue(Host.runUntil(10000, add::isFinishing));
		JsonObject saved = address("accept_name", "李小红");
		// 110101 is the area code the picker's first choice stores, the same code ownAddress pairs
		// with 东城区.
		assertEquals("110101", saved.get("area").getAsString());
		assertEquals("1", saved.get("default").getAsString());
		// the list hands the new address to its caller as the chosen one
		shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		// Receiving the OK result makes the list finish and return the added address as an
		// AddressEntity.
		assertTrue(list.isFinishing());
		assertEquals("李小红", ((AddressEntity) shadowOf(list).getResultIntent().getSerializableExtra("AddressEntity")).getAccept_name());

		// edit it from a new list
		AddressActivity list2 = openList("李小红");
		// The new address is expected in the last row. The tall-screen qualifier keeps every row
		// laid out as a child, so getChildAt(getCount() - 1) exists.
		ListView rows = (ListView) list2.findViewById(R.id.addressee_list_activity_listView);
		rows.getChildAt(rows.getCount() - 1).findViewById(R.id.addressee_list_activity_item_name_onseller_edit_rl).performClick();
		EdtAddressActivity edit = Host.open(EdtAddressActivity.class, shadowOf(list2).getNextStartedActivityForResult().intent);
		fill(edit, R.id.edt_address_activity_addressee_detailadressEv, "新路3号");
		edit.findViewById(R.id.edt_address_activity_addressee_submitBtn).performClick();
		assertTrue(Host.runUntil(10000, edit::isFinishing));
		assertEquals("新路3号", address("accept_name", "李小红").get("address").getAsString());

		// delete it from the list
		String id = saved.get("id").getAsString();
		rows.getChildAt(rows.getCount() - 1).findViewById(R.id.address_delete).performClick();
		assertTrue(Host.runUntil(10000, () -> !Host.visibleTexts(list2).contains("李小红")));
		assertNull(address("id", id));
	}

	/** The region picker's dialog, turned to the province, city and area at these places of its wheels, and confirmed. */
	static void pickRegion(Activity a, int... at) {
		a.findViewById(R.id.edt_address_activity_address_province).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		android.view.ViewGroup picker = (android.view.ViewGroup) dialog.findViewById(R.id.citypicker);
		// Sets the i-th wheel to at[i], in the order province, city, area. Each index is relative
		// to its wheel's current list, which the earlier wheel's change refills; for example 2, 0,
		// 1 gives 广东省, 广州市, 天河区.
		for (int i = 0; i < at.length; i++) {
			// as a turn of the wheel does: the value changes and the listener hears it
			org.robolectric.util.ReflectionHelpers.callInstanceMethod(picker.getChildAt(i), "setValueInternal",
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, at[i]),
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anAddedAddressKeepsItsRegionForTheListAndTheEditForm() throws Exception {
		// Reaches the list from the Me tab, as a user does, instead of building its extras by
		// hand.
		com.elvelin.framework.activity.TabActivity tabs = MemberSteps.signedInTabs();
		AddressActivity list = MyShopMoneyJobsTest.fromMeTab(tabs, R.id.lly_my_addr, AddressActivity.class);
		list.findViewById(R.id.addressee_list_activity_button).performClick();
		EdtAddAddressActivity add = Host.open(EdtAddAddressActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
		fill(add, R.id.edt_address_activity_addressee_nameEv, "周九");
		fill(add, R.id.edt_address_activity_addressee_phoneEv, "13900000005");
		fill(add, R.id.edt_address_activity_addressee_detailadressEv, "新路2号");
		add.findViewById(R.id.edt_address_activity_addressee_submitBtn).performClick();
		// Submitting without a region is refused with a toast, and the form stays open.
		assertTrue(Host.runUntil(10000, () -> "所在地区不能为空".equals(ShadowToast.getTextOfLatestToast())));
		pickRegion(add, 2, 0, 1); // 广东省 广州市 天河区
		add.findViewById(R.id.edt_address_activity_addressee_submitBtn).performClick();
		assertTrue(Host.runUntil(10000, add::isFinishing));
		// a new list shows the row with its region, and its edit form has it
		AddressActivity list2 = MyShopMoneyJobsTest.fromMeTab(tabs, R.id.lly_my_addr, AddressActivity.class);
		// The row joins the province, city and area names to the street, which shows the names
		// were kept and not only the codes.
		assertTrue(MemberSteps.shows(list2, "广东省广州市天河区新路2号"));
		ListView rows = (ListView) list2.findViewById(R.id.addressee_list_activity_listView);
		MemberSteps.row(rows, "周九").findViewById(R.id.addressee_list_activity_item_name_onseller_edit_rl).performClick();
		EdtAddressActivity edit = Host.open(EdtAddressActivity.class, shadowOf(list2).getNextStartedActivityForResult().intent);
		// The edit form is prefilled with the same region text.
		assertTrue(Host.visibleTexts(edit).contains("广东省广州市天河区"));
		pickRegion(edit, 1, 0, 1); // 上海市 上海市 徐汇区
		edit.findViewById(R.id.edt_address_activity_addressee_submitBtn).performClick();
		assertTrue(Host.runUntil(10000, edit::isFinishing));
		AddressActivity list3 = MyShopMoneyJobsTest.fromMeTab(tabs, R.id.lly_my_addr, AddressActivity.class);
		assertTrue(MemberSteps.shows(list3, "上海市上海市徐汇区新路2号"));
	}

	/** An address of the sample seller for the test to change, as the list passes it (with region names). */
	static AddressEntity ownAddress(String name) {
		// Adds a copy of the first address with default "0" and a new id of 100 plus the count
		// before the add, for example 103 when three records exist. The entity is built by hand
		// with the region codes and names the edit form reads. Later checks expect the stored copy
		// to keep the first record's address, 示例路1号.
		JsonObject r = store.records("user_address").get(0).getAsJsonObject().deepCopy();
		r.addProperty("id", String.valueOf(100 + store.records("user_address").size()));
		r.addProperty("accept_name", name);
		r.addProperty("default", "0");
		store.records("user_address").add(r);
		store.save("user_address");
		AddressEntity e = new AddressEntity();
		e.setId(r.get("id").getAsString());
		e.setAccept_name(name);
		e.setMobile("13800000001");
		e.setProvince("110000");
		e.setCity("110100");
		e.setArea("110101");
		e.setProvince_name("北京市");
		e.setCity_name("北京市");
		e.setArea_name("东城区");
		e.setAddress("示例路1号");
		e.setDefaultNum("0");
		return e;
	}

	/**
	 * Opens the edit form with the entity, the stored user and the Num extra set to 2.
	 */
	static EdtAddressActivity openEdit(AddressEntity e) {
		return Host.open(EdtAddressActivity.class, new Intent(Host.app(), EdtAddressActivity.class).putExtra("AddressEntity", e)
				.putExtra("UserEntity", UserEntityStore.loadUserEntity()).putExtra("Num", 2));
	}

	@Test
	public void addressFormsRefuseABadPhoneAndSymbolsInTheAddress() throws Exception {
		EdtAddAddressActivity add = Host.open(EdtAddAddressActivity.class, new Intent(Host.app(), EdtAddAddressActivity.class)
				.putExtra("UserEntity", UserEntityStore.loadUserEntity()));
		fill(add, R.id.edt_address_activity_addressee_nameEv, "赵六");
		// Five digits fail the phone format check, which is reported before the address is looked
		// at.
		fill(add, R.id.edt_address_activity_addressee_phoneEv, "12345");
		// The # makes the address invalid, but this is reported only after the phone is corrected,
		// so the checks stop at the first failure.
		fill(add, R.id.edt_address_activity_addressee_detailadressEv, "新路#2");
		pickRegion(add);
		add.findViewById(R.id.edt_address_activity_addressee_submitBtn).performClick();
		assertTrue(Host.runUntil(10000, () -> "手机号码格式不正确".equals(ShadowToast.getTextOfLatestToast())));
		fill(add, R.id.edt_address_activity_addressee_phoneEv, "13900000003");
		add.findViewById(R.id.edt_address_activity_addressee_submitBtn).performClick();
		assertTrue(Host.runUntil(10000, () -> "详细地址不能包含特殊符号".equals(ShadowToast.getTextOfLatestToast())));
		// Draining the queue first means that a save, had one been queued, would already be in the
		// Store.
		queuedTasksRan();
		assertNull(address("accept_name", "赵六"));
		// the edit form refuses the same (a new toast of the same text)
		AddressEntity own = ownAddress("钱七");
		EdtAddressActivity edit = openEdit(own);
		fill(edit, R.id.edt_address_activity_addressee_detailadressEv, "新路#3");
		// Counting toasts tells a new toast apart from the add form's identical one, which is
		// still the latest.
		int toasts = ShadowToast.shownToastCount();
		edit.findViewById(R.id.edt_address_activity_addressee_submitBtn).performClick();
		assertTrue(Host.runUntil(10000, () -> ShadowToast.shownToastCount() > toasts));
		assertEquals("详细地址不能包含特殊符号", ShadowToast.getTextOfLatestToast());
		queuedTasksRan();
		// The record keeps its original address.
		assertEquals("示例路1号", address("id", own.getId()).get("address").getAsString());
	}

	/** Waits until the app's task queue (AsyncTask.execute, where the forms save) has run what was queued before: a save would have reached the backend. */
	static void queuedTasksRan() {
		// SERIAL_EXECUTOR runs tasks one at a time in submission order, so when this marker runs,
		// every task queued before it has finished.
		AtomicBoolean ran = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> ran.set(true));
		assertTrue(Host.runUntil(10000, ran::get));
	}

	@Test
	public void deleteAnAddressOnWifi() throws Exception {
		// a phone on Wi-Fi only
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Simulates a connected, available Wi-Fi network (type TYPE_WIFI, subtype 0).
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		AddressEntity own = ownAddress("孙八");
		EdtAddressActivity edit = openEdit(own);
		// option_text is the form's delete action; success is seen as the form finishing and the
		// record being gone.
		edit.findViewById(R.id.option_text).performClick();
		assertTrue(Host.runUntil(10000, edit::isFinishing));
		assertNull(address("id", own.getId()));
	}
}
