/*
 * Robolectric tests for the annual meeting feature, driven from the event web page into native
 * screens. The page's WebViewClient is called directly with URLs whose yj or hb parameter selects
 * the shake or the coin-rain screen and carries the meeting id. The shake screen is fed fake
 * accelerometer events until the backend records a cash draw. The coin rain is clicked coin by
 * coin under a paused frame clock, and its win is checked in the backend, in a file under the
 * app's data directory and in the result popup. The authorization test covers the photo pick, crop
 * and upload path and the company account dialog.
 */
package com.u3c4u.b2bapp;

import static com.u3c4u.b2bapp.BountySteps.*;
import static com.u3c4u.b2bapp.MemberSteps.open;
import static com.u3c4u.b2bapp.MemberSteps.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.annualmeeting.AnnualWebViewActivity;
import com.elvelin.framework.annualmeeting.AuthActivity;
import com.elvelin.framework.annualmeeting.GoldActivity;
import com.elvelin.framework.annualmeeting.ShakeActivity;
import com.elvelin.framework.util.SellerPrefs;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** The annual meeting: its event page and games, and the event authorization. */
@RunWith(RobolectricTestRunner.class)
public class AnnualMeetingJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Test
	public void eventPageOpensTheShakeWithItsPrizesAndTheRedEnvelopes() throws Exception {
		Host.signInAsSeller();
		AnnualWebViewActivity page = open(AnnualWebViewActivity.class, new Intent(Host.app(), AnnualWebViewActivity.class)
				.putExtra("url", "http://www.mall.example/annual2016/index.html"));
		WebView web = (WebView) page.findViewById(R.id.webview);
		// Clears earlier starts so that nextStarted returns the intent started by the link.
		forgetStarted();
		// A true return means the client handled the link itself instead of loading it; the yj
		// value 3 becomes meeting_id.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.mall.example/annual2016/index.html?yj=3"));
		Intent shakeIntent = nextStarted();
		assertEquals(3, shakeIntent.getIntExtra("meeting_id", 0));
		SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer must exist before the shake screen opens, or it has no sensor to
		// register a listener on.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Activity shake = open(ShakeActivity.class, shakeIntent);
		// The prize list is shown with a count for each prize.
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(shake).contains("平板电脑")));
		assertTrue(Host.visibleTexts(shake).contains("1份"));
		// the server's time falls within session 3 of the meeting info: the shake is armed
		assertTrue(Host.runUntil(10000, () -> !shadowOf(sensors).getListeners().isEmpty()));
		// The hb link opens the coin-rain screen with meeting_id 4.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.mall.example/annual2016/index.html?hb=4"));
		Intent gold = nextStarted();
		assertEquals(GoldActivity.class.getName(), gold.getComponent().getClassName());
		assertEquals(4, gold.getIntExtra("meeting_id", 0));
	}

	@Test
	public void authorizeWithAPhotoAndTheCompanyAccount() throws Exception {
		Host.signInAsSeller();
		AuthActivity auth = open(AuthActivity.class, new Intent(Host.app(), AuthActivity.class));
		// Confirming before any photo is uploaded only shows the upload tip.
		auth.findViewById(R.id.annualmeeting_auth_confirm).performClick();
		assertTrue(Host.runUntil(10000, () -> auth.getString(R.string.annualmeeting_auth_upload_tip).equals(ShadowToast.getTextOfLatestToast())));
		// the photo: picked, cropped, uploaded
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		auth.findViewById(R.id.annualmeeting_auth_upload).performClick();
		Intent pick = startedForResult(auth, MultiImageSelectorActivity.class.getName());
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(image("me.jpg").getPath());
		// The picked path is returned under select_result, and the app then starts the crop with
		// an output URI.
		shadowOf(auth).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
		Intent crop = startedForResult(auth, CropImageActivity.class.getName());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		image(new File(out.getPath()).getName());
		// The crop result returns the same output URI that the crop request carried.
		shadowOf(auth).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
		// A successful upload shows as the is_annualmeeting_upload preference turning true and a
		// backend upload record named headerimg.jpg.
		assertTrue(Host.runUntil(10000, () -> SellerPrefs.getInstance().getPrefs().getBoolean("is_annualmeeting_upload", false)));
		assertNotNull(record("upload", "logoName", "headerimg.jpg"));
		// the account asks for the company OA user, then is authorized
		auth.findViewById(R.id.annualmeeting_auth_login).performClick();
		// The account dialog is recognised by its dialog_user field, not just by being the latest
		// dialog.
		assertTrue(Host.runUntil(10000, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_user) != null));
		Dialog oa = ShadowDialog.getLatestDialog();
		((EditText) oa.findViewById(R.id.dialog_user)).setText("xiaoming");
		((EditText) oa.findViewById(R.id.dialog_pwd)).setText("oa-secret");
		oa.findViewById(R.id.dialog_confirm).performClick();
		// A successful authorization stores a flag and the OA user name; only after that does
		// confirm finish the screen.
		assertTrue(Host.runUntil(10000, () -> SellerPrefs.getInstance().getPrefs().getBoolean("is_annualmeeting_auth", false)));
		assertEquals("xiaoming", SellerPrefs.getInstance().getPrefs().getString("annualmeeting_auth_name", null));
		auth.findViewById(R.id.annualmeeting_auth_confirm).performClick();
		assertTrue(auth.isFinishing());
	}

	/** The popup window's view that holds id, once the app shows it. */
	static View popup(int id) {
		// Each poll scans every window view and keeps the last shown one that holds the id. Popups
		// live in their own windows, so the activity's view tree would not contain them.
		View[] found = new View[1];
		assertTrue(Host.runUntil(10000, () -> {
			for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
				found[0] = v.isShown() && v.findViewById(id) != null ? v.findViewById(id) : found[0];
			}
			return found[0] != null;
		}));
		return found[0];
	}

	/** The coin rain from the meeting entry, with five coins caught in it. */
	static ViewGroup fiveCoinsCaught() throws Exception {
		// Opens the coin rain from the meeting entry, waits until robbing is allowed, pauses the
		// frame clock and clicks the first five visible coins. Callers then advance the clock so
		// the window can close.
		View entry = ReachedPartsJobsTest.meetingEntry();
		// Clears old starts so that nextStarted finds the one the entry click makes.
		shadowOf(Host.app()).clearNextStartedActivities();
		entry.performClick();
		AnnualWebViewActivity page = open(AnnualWebViewActivity.class, HomeJobsTest.nextStarted(AnnualWebViewActivity.class));
		WebView web = (WebView) page.findViewById(R.id.webview);
		// the event page's red-envelope link
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.mall.example/annual.html?hb=4"));
		GoldActivity gold = open(GoldActivity.class, HomeJobsTest.nextStarted(GoldActivity.class));
		View rob = gold.findViewById(R.id.annualmeeting_gold_rob);
		// The rob button's tag is TRUE once the rules are loaded and allow robbing.
		assertTrue("the rules allow robbing", Host.runUntil(10000, () -> Boolean.TRUE.equals(rob.getTag())));
		ShadowChoreographer.setPaused(true); // the frames come as the clock moves, as on a device
		rob.performClick();
		// The rain is shown in a popup window, so it is found through the window list.
		ViewGroup rain = (ViewGroup) popup(R.id.gold_layout);
		List<View> falling = new ArrayList<View>();
		// Coins become visible over time; the loop waits until at least five are visible at once.
		assertTrue("coins fall", Host.runUntil(10000, () -> {
			falling.clear();
			for (int i = 0; i < rain.getChildCount(); i++) {
				if (rain.getChildAt(i).getVisibility() == View.VISIBLE) {
					falling.add(rain.getChildAt(i));
				}
			}
			return falling.size() >= 5;
		}));
		// five coins caught within the rules' window (10 s, 5 coins) earn a rob when the window closes; a catch counts
		// once its coin has flown off, which can fall in the next window
		for (View coin : falling.subList(0, 5)) {
			coin.performClick();
		}
		return rain;
	}

	@Test
	@Config(qualifiers = "h2400dp")
	public void meetingEntryLeadsToTheCoinRainAndItsTotal() throws Exception {
		ViewGroup rain = fiveCoinsCaught();
		// Twenty seconds covers the 10 s window and the next one, in which a late catch may still
		// count.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// The win is written as a file in an AnnualMeeting folder beside the files directory and
		// read back as GBK text.
		File saved = new File(Host.app().getFilesDir().getParentFile(), "AnnualMeeting");
		assertTrue("the won amount is kept", Host.runUntil(10000, () -> saved.list() != null && saved.list().length > 0 && saved.listFiles()[0].length() > 0));
		String kept = org.apache.commons.io.FileUtils.readFileToString(saved.listFiles()[0], "gbk");
		// The stored JSON holds the result 1.88 and meeting_id 4.
		assertTrue(kept, kept.contains("\"result\":\"1.88\"") && kept.contains("\"meeting_id\":4"));
		assertNotNull("the backend has the rob", record("annualmeeting_rob", "seller_id", 1));
		((View) rain.getParent()).findViewById(R.id.annualmeeting_gold_close).performClick();
		TextView total = (TextView) popup(R.id.annualmeeting_gold_result_txt);
		// The expected text is the full-width currency sign followed by 1.88.
		assertEquals("\uffe51.88", total.getText().toString());
	}

	@Test
	@Config(qualifiers = "h2400dp")
	public void closingTheCoinRainWhileItsRobIsAnsweredStillCountsTheWin() throws Exception {
		ViewGroup rain = fiveCoinsCaught();
		// With requests on a paused executor, the window's rob stays queued while the rain is
		// closed.
		PausedExecutorService requests = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(requests);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertTrue("the window's rob is on its way", requests.hasQueuedTasks());
		((View) rain.getParent()).findViewById(R.id.annualmeeting_gold_close).performClick();
		// Running the held rob only after closing checks that a late answer is still saved and
		// shown.
		requests.runAll();
		File saved = new File(Host.app().getFilesDir().getParentFile(), "AnnualMeeting");
		assertTrue("the won amount is kept", Host.runUntil(10000, () -> {
			// Requests that the answer itself triggers are drained on every poll as well.
			requests.runAll();
			return saved.list() != null && saved.list().length > 0 && saved.listFiles()[0].length() > 0;
		}));
		TextView total = (TextView) popup(R.id.annualmeeting_gold_result_txt);
		assertEquals("\uffe51.88", total.getText().toString());
	}

	@Test
	public void meetingEntryLeadsToTheShakeAndItsDraw() throws Exception {
		// The accelerometer is added before the entry click so the shake screen can arm its
		// listener.
		SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		View entry = ReachedPartsJobsTest.meetingEntry();
		shadowOf(Host.app()).clearNextStartedActivities();
		entry.performClick();
		AnnualWebViewActivity page = open(AnnualWebViewActivity.class, HomeJobsTest.nextStarted(AnnualWebViewActivity.class));
		WebView web = (WebView) page.findViewById(R.id.webview);
		// the event page's shake link
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.mall.example/annual.html?yj=3"));
		ShakeActivity shake = open(ShakeActivity.class, HomeJobsTest.nextStarted(ShakeActivity.class));
		View drawing = shake.findViewById(R.id.progressbar);
		Vibrator vibrator = (Vibrator) shake.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue("the shake is armed", Host.runUntil(10000, () -> !shadowOf(sensors).getListeners().isEmpty()));
		// the device itself calls two shakes in three no win; shake again until one draws from the backend
		View result = null;
		// The outer loop allows up to 30 draws and stops once the backend has a rob_type "1"
		// record. The inner loop sends up to 50 samples alternating 0 and 100 on x until the
		// vibrator signals a detected shake.
		for (int i = 0; i < 30 && record("annualmeeting_rob", "rob_type", "1") == null; i++) {
			for (int j = 0; j < 50 && !shadowOf(vibrator).isVibrating(); j++) {
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {100 * (j % 2), 0, 0}).build());
				Thread.sleep(100); // ShakeListener times its samples by the clock
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			assertTrue("the shake draws", shadowOf(vibrator).isVibrating() && drawing.getVisibility() == View.VISIBLE);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the draw's 3 s
			assertTrue("the draw ends", Host.runUntil(15000, () -> drawing.getVisibility() != View.VISIBLE));
			// each draw's result shows in a popup; closing it arms the shake again
			assertTrue("the draw's result shows", Host.runUntil(10000, () -> shadowOf(Host.app()).getLatestPopupWindow() != null
					&& shadowOf(Host.app()).getLatestPopupWindow().isShowing()));
			result = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
			// The popup is closed to re-arm the shake only when another draw is still needed; the
			// winning popup stays open so its text can be read.
			if (record("annualmeeting_rob", "rob_type", "1") == null) {
				result.findViewById(R.id.popup_annualmeeting_shake_image).performClick();
			}
		}
		// result is the last popup shown, the one from the winning draw.
		assertEquals("摇中现金红包6.66元", ((TextView) result.findViewById(R.id.popup_annualmeeting_shake_txt)).getText().toString());
		// the drawn prize is kept
		JsonObject rob = record("annualmeeting_rob", "rob_type", "1");
		assertNotNull("the backend has the shake's rob", rob);
		// The rob is tied to meeting 3 from the shake link and to the sample seller, id 1.
		assertEquals(3, rob.get("meeting_id").getAsInt());
		assertEquals(1, rob.get("seller_id").getAsInt());
		assertEquals("摇中现金红包6.66元", rob.get("msg").getAsString());
	}
}
