/*
 * Checks the work the app does behind its screens, under Robolectric against the backend. Each
 * test reaches a state through the start helpers of other test classes, then polls the backend's
 * records, the app's preferences or its local databases with Host.runUntil. The store field holds
 * the backend's records for the whole class. count and sellerAdVisits tally rows before and after
 * an action, so rows left by earlier tests in the same JVM do not affect the result. The
 * upload-race test swaps Robolectric's AsyncTask executor for a paused one, so it can write a log
 * between the service's read and its delete.
 */
package com.u3c4u.b2bapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elvelin.framework.activity.GuideActivity;
import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.db.DbHelper;
import com.elvelin.framework.db.DbManager;
import com.elvelin.framework.db.LogDbHelper;
import com.elvelin.framework.service.CheckConnectivityService;
import com.elvelin.framework.service.UploadLogService;
import com.elvelin.framework.util.PreferenceHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.u3c4u.b2bapp.standin.Store;

import cn.jpush.android.api.JPushInterface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;

/** The work the app does behind the screens: push, connectivity, location, logs, config, IM, referrer, pings, cache. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	private static Store store;

	@BeforeClass
	public static void backend() throws Exception {
		// Keeps the record store of the server that is started once per JVM.
		store = Backend.start().store();
	}

	private static SharedPreferences prefs() {
		return PreferenceHelper.getInstance().getPreferences();
	}

	private static int count(String kind, String field, String value) {
		int n = 0;
		for (JsonElement e : store.records(kind)) {
			JsonObject o = e.getAsJsonObject();
			// A record without the field counts 0. For example, three app_error rows of which one
			// has name "NullPointerException" give 1 for that field and value.
			n += o.has(field) && o.get(field).getAsString().equals(value) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void pushIsStoppedForTheTouristAndAddressedToTheSellerAfterSignIn() throws Exception {
		TabActivity tabs = StartTest.toTabs();
		// Nobody has signed in yet at the tourist start, so push is stopped.
		assertTrue(JPushInterface.isPushStopped(tabs));
		Host.signInAsSeller();
		// Signs in as the seller, then sends the tourist-login broadcast that the tabs react to;
		// the push alias must become the seller id "1".
		tabs.sendBroadcast(new Intent(BroadcastActions.touristLoginAction));
		assertTrue(Host.runUntil(10000, () -> "1".equals(JPushInterface.getAlias(tabs))));
		assertFalse(JPushInterface.isPushStopped(tabs));
		assertEquals("1", JPushInterface.getAlias(tabs));
	}

	@Test
	public void lostNetworkShowsTheRetryDialogAndRetryWatchesAgain() throws Exception {
		TabActivity tabs = MyselfJobsTest.sellerTabs();
		ConnectivityManager cm = (ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// on mobile data nothing is shown (the broadcast and the alert it would send go through the main looper)
		tabs.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the main looper so the broadcast, and any alert it would send, has been handled
		// before checking that no dialog shows.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(retryDialog());
		// With no active network, the next broadcast reports the connection as lost.
		shadowOf(cm).setActiveNetworkInfo(null);
		tabs.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue("the connection-lost dialog shows", Host.runUntil(10000, () -> retryDialog() != null));
		Dialog dialog = retryDialog();
		shadowOf(cm).setActiveNetworkInfo(network);
		// Drains the started-services queue, so the check after the retry sees only the service
		// that the retry starts.
		while (shadowOf(Host.app()).getNextStartedService() != null) {
			// services the broadcast started
		}
		dialog.findViewById(R.id.retry_btn).performClick();
		// Advances the main looper by 600 ms so the delayed work after the tap runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(dialog.isShowing());
		assertEquals(CheckConnectivityService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Returns the first showing dialog that contains the retry button, or null if there is none.
	 */
	private static Dialog retryDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.retry_btn) != null) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void theLaunchStoresOneLocationFix() throws Exception {
		// The location fix comes from these system properties, and the finally block clears them
		// so later starts get no fix.
		System.setProperty("location.latitude", "39.91");
		System.setProperty("location.longitude", "116.40");
		System.setProperty("location.city", "北京市");
		System.setProperty("location.address", "北京市东城区示例路1号");
		try {
			Host.open(GuideActivity.class, null);
			assertTrue(Host.runUntil(10000, () -> prefs().getString("city", null) != null));
			assertEquals("北京市", prefs().getString("city", null));
			assertEquals("39.91", prefs().getString("latitude", null));
			// The longitude is stored as 116.4: the value passes through a number, so the trailing
			// zero of 116.40 is lost.
			assertEquals("116.4", prefs().getString("lontitude", null));
			assertEquals("北京市东城区示例路1号", prefs().getString("addrLoaction", null));
		} finally {
			System.clearProperty("location.latitude");
			System.clearProperty("location.longitude");
			System.clearProperty("location.city");
			System.clearProperty("location.address");
		}
	}

	/** Visits of the start advert by the sample seller, with the APK's referrer, that reached the backend. */
	private static int sellerAdVisits() {
		// Counts AdActivity visits by seller 1 whose up_seller_id is "0".
		int n = 0;
		for (JsonElement e : store.records("infolog")) {
			JsonObject log = e.getAsJsonObject();
			n += log.get("page").getAsString().equals("AdActivity") && log.get("seller_id").getAsString().equals("1")
					&& log.get("up_seller_id").getAsString().equals("0") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void pageVisitsAreLoggedWithTheReferrerAndUploaded() throws Exception {
		// Counts first, so visits from earlier starts in this JVM are not taken for new ones.
		int before = sellerAdVisits();
		MyselfJobsTest.sellerTabs();
		// the referrer baked into the APK (res/xml/config.xml) is read at launch
		assertEquals("0", prefs().getString("up_sell_id", null));
		assertEquals("0", prefs().getString("task_id", null));
		assertTrue(Host.runUntil(10000, () -> sellerAdVisits() > before));
		// once the upload is answered
		assertTrue("uploaded visits leave the phone", Host.runUntil(10000,
				() -> DbManager.getInstance().queryLogInfos().stream().noneMatch(left -> left.page.equals("AdActivity"))));
	}

	/** A NullPointerException log of the seller, as LogUtil stores one. */
	static void storeErrorLog(String text) {
		// Writes straight into the log table through DbHelper, so the upload has exactly one known
		// row without an error having to happen.
		ContentValues row = new ContentValues();
		row.put("user_id", "1");
		row.put("name", "NullPointerException");
		row.put("text", text);
		DbHelper.getInstance().getWritableDatabase().insert("log", null, row);
	}

	@Test
	public void storedErrorLogsAreUploadedAndCleared() throws Exception {
		storeErrorLog("at MyselfFragment.initView");
		int before = count("app_error", "name", "NullPointerException");
		// Starts the upload service directly rather than waiting for a launch to start it.
		Host.app().startService(new Intent(Host.app(), UploadLogService.class));
		assertTrue(Host.runUntil(10000, () -> LogDbHelper.getInstance().queryLogs().isEmpty()));
		// Exactly one new NullPointerException row must reach the backend.
		assertEquals(before + 1, count("app_error", "name", "NullPointerException"));
	}

	@Test
	public void anErrorLogWrittenWhileTheUploadRunsStaysForTheNext() throws Exception {
		storeErrorLog("at MyselfFragment.initView");
		PausedExecutorService reads = new PausedExecutorService();
		// The service's background reads now queue on this paused executor until runAll runs them.
		ShadowPausedAsyncTask.overrideExecutor(reads);
		Host.app().startService(new Intent(Host.app(), UploadLogService.class));
		assertTrue(Host.runUntil(10000, reads::hasQueuedTasks));
		reads.runAll(); // the service has read the one log it sends
		// This row is written after the read, so it was not part of the batch being sent.
		storeErrorLog("at TrolleyFrgment.onResume");
		// Waits for the sent row to be deleted (fewer than 2 left); the later row must remain,
		// since only what was read is removed.
		assertTrue(Host.runUntil(10000, () -> LogDbHelper.getInstance().queryLogs().size() < 2));
		assertEquals("at TrolleyFrgment.onResume", LogDbHelper.getInstance().queryLogs().get(0).text);
	}

	@Test
	public void configAddressesImSignInAndStartPingsComeWithTheTabs() throws Exception {
		TabActivity tabs = MyselfJobsTest.sellerTabs();
		SharedPreferences im = tabs.getSharedPreferences("openim", Context.MODE_PRIVATE);
		// These keys come from the config request and the IM sign-in after the tabs open, so the
		// test polls until all of them are present before reading any value.
		assertTrue(Host.runUntil(10000, () -> prefs().contains("shop_producturl") && prefs().contains("shopurl")
				&& prefs().contains("produbasecturl") && prefs().contains("producturl")
				&& prefs().contains("sub_shake") && im.contains("userId")));
		assertEquals("http://shop.mall.example/product.html?gid=", prefs().getString("produbasecturl", null));
		// The product and shop addresses carry sid=1, the seller, while produbasecturl carries no
		// seller.
		assertEquals("http://shop.mall.example/product.html?sid=1&gid=", prefs().getString("producturl", null));
		assertEquals("http://shop.mall.example/shop.html?sid=1", prefs().getString("shopurl", null));
		assertEquals("http://shop.mall.example/shop_product.html?pid=", prefs().getString("shop_producturl", null));
		// IM sign-in as the seller
		assertEquals("1", im.getString("userId", null));
		// the shake task of the start-up ping is not finished yet
		assertEquals("false", prefs().getString("sub_shake", null));
	}

	@Test
	public void theCacheIsClearedOnceAfterAnUpgrade() throws Exception {
		File cached = new File(Host.app().getCacheDir(), "old-image.jpg");
		assertTrue(cached.createNewFile());
		MyselfJobsTest.sellerTabs();
		assertTrue(Host.runUntil(10000, () -> !cached.exists()));
		// last_versionCode records the version that ran, here 1; a later start with the same code
		// must keep the cache.
		assertEquals(1, prefs().getInt("last_versionCode", 0));
		// the same version again keeps the cache
		assertTrue(cached.createNewFile());
		Host.open(TabActivity.class, null);
		// a clearing would run on the app's task queue (AsyncTask.execute): a mark queued after the start runs after it
		AddressJobsTest.queuedTasksRan();
		assertTrue(cached.exists());
	}
}
