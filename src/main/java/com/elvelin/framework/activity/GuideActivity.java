/*
 * Start screen that records screen size and the ids from the config XML in preferences, starts
 * analytics and three background services, then either jumps to TabTransitionActivity once the
 * guide preference is set or shows six guide images in a pager with page dots. Runtime-permission
 * and write-settings requests feed their answers back through onRequestPermissionsResult and
 * onActivityResult, which call start again on success and finish on refusal. Because start can run
 * more than once, each of its steps is repeated on every grant.
 */
package com.elvelin.framework.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvelin.framework.adapter.GuideAdapter;
import com.elvelin.framework.base.SuperOldActivity;
import com.elvelin.framework.service.GetNetIPService;
import com.elvelin.framework.service.LocationService;
import com.elvelin.framework.service.UploadLogService;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.tencent.assistant.link.sdk.a_2;
import com.tendcloud.tenddata.TCAgent;
import com.u3c4u.b2bapp.R;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends SuperOldActivity implements ActivityCompat.OnRequestPermissionsResultCallback, ViewPager.OnPageChangeListener {

	private LinearLayout llyt_dots;
	private ViewPager mViewPager;
	private GuideAdapter adapter;

	/**
	 * Request codes that tell the two permission callbacks apart.
	 */
	private int REQ_CODE_PERMISSION = 1;
	private int REQ_CODE_WRITE_SETTINGS = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		start();
	}

	/**
	 * From Android M on, requests only the permissions among the four not yet granted; if location
	 * is granted and the other three are not, the array holds three entries, and with none missing
	 * nothing is requested.
	 */
	private void checkPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean hasLocation = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			boolean hasWriteStorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			boolean hasReadPhoneState = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
			boolean hasRecordAudio = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
			List<String> permissions = new ArrayList<>();
			if (!hasLocation) {
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			if (!hasWriteStorage) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (!hasReadPhoneState) {
				permissions.add(Manifest.permission.READ_PHONE_STATE);
			}
			if (!hasRecordAudio) {
				permissions.add(Manifest.permission.RECORD_AUDIO);
			}
			if (permissions.size() > 0) {
				ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQ_CODE_PERMISSION);
				return;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Empty results end the activity, any single denial opens the settings tip, and only
		// all-granted results run start; the super call is reached only for other request codes.
		if (requestCode == REQ_CODE_PERMISSION) {
			if (grantResults == null || grantResults.length == 0) {
				finish();
				return;
			} else {
				boolean isDenied = false;
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						isDenied = true;
						break;
					}
				}

				if (isDenied) {
					showPermissionTipDialog();
					return;
				} else {
					start();
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void showPermissionTipDialog() {
		// The dialog cannot be cancelled, and both buttons finish the activity; the positive one
		// first opens this app's details page in system settings.
		new AlertDialog.Builder(this).setCancelable(false)
				.setMessage(R.string.permission_tip).setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
						startActivity(intent);

						finish();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).show();
	}

	/**
	 * Only from Android M on and only when the app cannot write system settings, asks the user to
	 * grant it; granting opens the system page with REQ_CODE_WRITE_SETTINGS so onActivityResult
	 * gets the answer.
	 */
	private void checkWriteSettingsPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.System.canWrite(this)) {
				new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.write_settings_permission_tip).setPositiveButton(R.string.grant, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
						startActivityForResult(intent, REQ_CODE_WRITE_SETTINGS);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).show();
				return;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CODE_WRITE_SETTINGS) {
			// Checks the permission itself instead of resultCode, so what counts is whether the
			// user actually granted it.
			if (!Settings.System.canWrite(this)) {
				finish();
			} else {
				start();
			}
		}
	}

	private void start() {
		String url = a_2.a(this);
		if (!TextUtils.isEmpty(url)) {
			a_2.b(this);
		}
		init();
		parseXml();
		// Analytics setup follows the preference writes of init and parseXml.
		MobclickAgent.enableEncrypt(true);
		// MobclickAgent.updateOnlineConfig(this); (Umeng analytics 8.0.0 has no online config)
		TCAgent.init(this);
		TCAgent.setReportUncaughtExceptions(true);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		llyt_dots = (LinearLayout) findViewById(R.id.llyt_dots);
		mViewPager.addOnPageChangeListener(this);

		startService(new Intent(this, GetNetIPService.class));
		startService(new Intent(this, UploadLogService.class));
		startService(new Intent(this, LocationService.class));
		// The guide preference marks the guide as already seen; then the pager is skipped
		// entirely.
		if (PreferenceHelper.getInstance().getPreferences().getBoolean("guide", false)) {
			// A seller_id of 0, which is also the default when none is stored, triggers a device
			// report before moving on.
			if (PreferenceHelper.getInstance().getPreferences().getInt("seller_id", 0) == 0) {
				com.elvelin.framework.util.NetworkUtil.reportDeviceInfo("10", "10000000004", "0", "PLACEHOLDER_SECRET", "10", String.valueOf(0), "", String.valueOf(1));
			}
			startActivity(new Intent(GuideActivity.this, TabTransitionActivity.class));
			// Finishing keeps this screen off the back stack.
			finish();
		} else {
			adapter = new GuideAdapter(GuideActivity.this);
			mViewPager.setAdapter(adapter);

			List<Integer> list = new ArrayList<>();
			list.add(R.drawable.yng_sp1);
			list.add(R.drawable.yng_sp2);
			list.add(R.drawable.yng_sp3);
			list.add(R.drawable.yng_sp4);
			list.add(R.drawable.yng_sp5);
			list.add(R.drawable.yng_sp6);

			// Dots are built from the same list that fills the adapter, so dot and page counts
			// match.
			addDotsView(list);
			adapter.getList().addAll(list);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stores width and height separately and together, for example "1080*1920" in phone_wh.
	 */
	private void init() {
		int width = NetworkUtil.getScreenSize()[0];
		int height = NetworkUtil.getScreenSize()[1];
		PreferenceHelper.getInstance().putInt("screenWidth", width);
		PreferenceHelper.getInstance().putInt("screenHeight", height);
		PreferenceHelper.getInstance().putString("phone_wh", width + "*" + height);
	}

	// 解析xml文件
	private void parseXml() {
		XmlResourceParser xmlParser = null;
		try {
			// Walks the parser events of the config resource; the text of an id tag goes to
			// up_sell_id and that of a taskid tag to task_id, a later tag of the same name
			// overwriting an earlier one.
			xmlParser = getResources().getXml(R.xml.config);
			// Any parse error stops the loop and keeps whatever values were already stored.
			while (xmlParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xmlParser.getEventType() == XmlResourceParser.START_TAG) {
					String tagName = xmlParser.getName();
					if (tagName.equals("id")) {
						String id = xmlParser.nextText();
						PreferenceHelper.getInstance().putString("up_sell_id", id);
					} else if (tagName.equals("taskid")) {
						String id = xmlParser.nextText();
						PreferenceHelper.getInstance().putString("task_id", id);
					}
				}
				xmlParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (xmlParser != null) {
				// Closed in finally whether parsing ended normally or by exception.
				xmlParser.close();
			}
		}
	}

	/**
	 * 添加Dot
	 */
	private void addDotsView(List<Integer> list) {
		// One dot per guide image, the first disabled to mark the current page.
		try {
			llyt_dots.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				ImageView view = (ImageView) getLayoutInflater().inflate(R.layout.adsense_dot_item, null);
				view.setEnabled(true);
				llyt_dots.addView(view);
			}
			((ImageView) llyt_dots.getChildAt(0)).setEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		try {
			// No modulo here, unlike the looping banner: each pager position is also the index of
			// its dot.
			if (adapter.getList().size() != 0) {
				for (int i = 0; i < llyt_dots.getChildCount(); i++) {
					((ImageView) llyt_dots.getChildAt(i)).setEnabled(true);
				}
				((ImageView) llyt_dots.getChildAt(position)).setEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
