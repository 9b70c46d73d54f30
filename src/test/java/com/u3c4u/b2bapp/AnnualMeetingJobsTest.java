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
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;

import com.elvelin.framework.annualmeeting.AnnualWebViewActivity;
import com.elvelin.framework.annualmeeting.AuthActivity;
import com.elvelin.framework.annualmeeting.GoldActivity;
import com.elvelin.framework.annualmeeting.ShakeActivity;
import com.elvelin.framework.util.SellerPrefs;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** The annual meeting: its event page and games, and the event authorization. */
@RunWith(RobolectricTestRunner.class)
public class AnnualMeetingJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Before
	public void signIn() throws Exception {
		Host.signInAsSeller();
	}

	@Test
	public void eventPageOpensTheShakeWithItsPrizesAndTheRedEnvelopes() throws Exception {
		AnnualWebViewActivity page = open(AnnualWebViewActivity.class, new Intent(Host.app(), AnnualWebViewActivity.class)
				.putExtra("url", "http://www.mall.example/annual2016/index.html"));
		WebView web = (WebView) page.findViewById(R.id.webview);
		forgetStarted();
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.mall.example/annual2016/index.html?yj=3"));
		Intent shakeIntent = nextStarted();
		assertEquals(3, shakeIntent.getIntExtra("meeting_id", 0));
		SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Activity shake = open(ShakeActivity.class, shakeIntent);
		assertTrue(Host.runUntil(10000, () -> Host.visibleTexts(shake).contains("平板电脑")));
		assertTrue(Host.visibleTexts(shake).contains("1份"));
		// the server's time falls within session 3 of the meeting info: the shake is armed
		assertTrue(Host.runUntil(10000, () -> !shadowOf(sensors).getListeners().isEmpty()));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.mall.example/annual2016/index.html?hb=4"));
		Intent gold = nextStarted();
		assertEquals(GoldActivity.class.getName(), gold.getComponent().getClassName());
		assertEquals(4, gold.getIntExtra("meeting_id", 0));
	}

	@Test
	public void authorizeWithAPhotoAndTheCompanyAccount() throws Exception {
		AuthActivity auth = open(AuthActivity.class, new Intent(Host.app(), AuthActivity.class));
		auth.findViewById(R.id.annualmeeting_auth_confirm).performClick();
		Host.run(100);
		assertEquals(auth.getString(R.string.annualmeeting_auth_upload_tip), ShadowToast.getTextOfLatestToast());
		// the photo: picked, cropped, uploaded
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		auth.findViewById(R.id.annualmeeting_auth_upload).performClick();
		Intent pick = startedForResult(auth, MultiImageSelectorActivity.class.getName());
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(image("me.jpg").getPath());
		shadowOf(auth).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
		Intent crop = startedForResult(auth, CropImageActivity.class.getName());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		image(new File(out.getPath()).getName());
		shadowOf(auth).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
		assertTrue(Host.runUntil(10000, () -> SellerPrefs.getInstance().getPrefs().getBoolean("is_annualmeeting_upload", false)));
		assertNotNull(record("upload", "logoName", "headerimg.jpg"));
		// the account asks for the company OA user, then is authorized
		auth.findViewById(R.id.annualmeeting_auth_login).performClick();
		assertTrue(Host.runUntil(10000, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_user) != null));
		Dialog oa = ShadowDialog.getLatestDialog();
		((EditText) oa.findViewById(R.id.dialog_user)).setText("xiaoming");
		((EditText) oa.findViewById(R.id.dialog_pwd)).setText("oa-secret");
		oa.findViewById(R.id.dialog_confirm).performClick();
		assertTrue(Host.runUntil(10000, () -> SellerPrefs.getInstance().getPrefs().getBoolean("is_annualmeeting_auth", false)));
		assertEquals("xiaoming", SellerPrefs.getInstance().getPrefs().getString("annualmeeting_auth_name", null));
		auth.findViewById(R.id.annualmeeting_auth_confirm).performClick();
		assertTrue(auth.isFinishing());
	}
}
