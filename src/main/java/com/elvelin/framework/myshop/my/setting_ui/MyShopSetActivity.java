/*
 * Shop settings screen: it loads the seller's shop record from the server, shows its logo, name
 * and announcement, and lets each of four rows open an editor for logo, name, announcement or
 * signboard. ShopInfoTask posts the request off the main thread and hands the raw reply to
 * getData(String), which parses it, fills the fields through setData and unlocks the rows. Editors
 * are started for a result, and onActivityResult reloads the shop and advances new-user guide
 * steps kept in AppDatabase. When the window gains focus, the first pending guide step is shown as
 * a full-screen popup that highlights its anchor view.
 */
package com.elvelin.framework.myshop.my.setting_ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.db.AppDatabase;
import com.elvelin.framework.guide.NewTaskGuide;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.entity.MyShopEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 店铺的设置首页（修改图标,修改店铺名称,修改店铺公告,修改店铺招牌）
 */
public class MyShopSetActivity extends SuperActivity implements
		View.OnClickListener {

	TextView shopNameTv;

	TextView announcementTv;

	ImageView shopTopImg;
	/**
	 * The four editor rows start disabled in initView and are enabled only in getData(String), so
	 * they can't be tapped before the first reply has filled the values they pass on.
	 */
	LinearLayout shophead_portrait_ll, shopName_ll, shopannouncement_ll,
			shopsignboard_ll;

	/*
	 * 店铺图片链接
	 */
	String shopImageUrl;
	/*
	 * 店铺名称
	 */
	String shopName;
	/*
	 * 店铺招牌图片链接
	 */
	String signboardUrl;
	/*
	 * 公告
	 */
	String announcement;
	/*
	 * 存放图片二进制
	 */
	String imgbase;

	/**
	 * 用户信息
	 */

	UserEntity userEntity;

	/**
	 * Pull-to-refresh container; each pull starts a new ShopInfoTask, and getData(String) ends the
	 * refresh by calling refreshComplete.
	 */
	private PtrClassicFrameLayout mPtrFrame;

	/**
	 * Created during construction on the main thread, so the Runnable posted in
	 * onWindowFocusChanged runs on the main thread after the focus callback returns.
	 */
	private Handler handler = new Handler();
	// ①显示引导的popup

	PopupWindow popup = null;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myshop_set_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().show();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
		View view = this.getLayoutInflater().inflate(R.layout.actionbar_view,
				null);
		this.getSupportActionBar().setCustomView(view, layoutParams);
		this.getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);

		this.findViewById(R.id.actionbar_back).setOnClickListener(this);

		TextView actionbar_title = (TextView) this
				.findViewById(R.id.actionbar_title);

		// 设置标题
		actionbar_title.setText(R.string.myshop_set);// 我的店铺 -->店铺设置

		// Order matters: getData() and the replies it triggers use the views and mPtrFrame looked
		// up in initView; addListener runs last, but the rows stay disabled until a reply arrives.
		initView();
		getData();
		addListener();
	}

	/**
	 * 获取界面传递的信息
	 */
	private void getData() {
		// The activity must be started with a "UserEntity" extra; without extras getExtras()
		// returns null and this line throws, and the task needs the seller id from this entity.
		userEntity = (UserEntity) this.getIntent().getExtras()
				.getSerializable("UserEntity");

		// The task's onPostExecute runs on the main thread only after onCreate returns, so the
		// dialog shown on the next line is always up before getData(String) dismisses it.
		new ShopInfoTask().execute();
		LoadingDialogUtil.show(this, "正在加载，请稍候...");
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		shophead_portrait_ll = (LinearLayout) findViewById(R.id.myshop_set_headTv_RelativeLayout);
		shopName_ll = (LinearLayout) findViewById(R.id.myshop_set_myshop_nameTv_RelativeLayout);
		shopannouncement_ll = (LinearLayout) findViewById(R.id.myshop_set_myshop_announcementTv_RelativeLayout);
		shopsignboard_ll = (LinearLayout) findViewById(R.id.myshop_set_myshop_signboardTv_RelativeLayout);

		shophead_portrait_ll.setEnabled(false);
		shopName_ll.setEnabled(false);
		shopannouncement_ll.setEnabled(false);
		shopsignboard_ll.setEnabled(false);

		shopTopImg = (ImageView) this.findViewById(R.id.myshop_set_head_portrait);

		shopNameTv = (TextView) this.findViewById(R.id.myshop_set_name);

		announcementTv = (TextView) this.findViewById(R.id.myshop_set_announcement);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.swipe_refresh_widget);

		// Gives the refresh header this activity as the object to which its last-update time is
		// tied.
		mPtrFrame.setLastUpdateTimeRelateObject(MyShopSetActivity.this);
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
				new ShopInfoTask().execute();
			}

			@Override
			public boolean checkCanDoRefresh(
					in.srain.cube.views.ptr.PtrFrameLayout frame,
					View content, View header) {
				// A pull starts a refresh only when the content cannot scroll further up, so
				// pulling down in the middle of the content scrolls it instead.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);

			}
		});
		// this.mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)
	}

	/**
	 * 设置数据
	 */
	private void setData(MyShopEntity entity) {
		// Caches the four values that onClick and the guide popup pass to the editors; the
		// signboard URL is stored but not displayed on this screen.
		shopImageUrl = entity.getShopImgUrl();
		shopName = entity.getShopName();
		signboardUrl = entity.getSignboardUrl();
		announcement = entity.getAnnouncement();
		ImageLoaderUtil.displayImage(getApplicationContext(),
				entity.getShopImgUrl(), shopTopImg);
		// A null or empty name or announcement clears its text view, so a reload with an empty
		// value replaces any earlier text.
		if (!TextUtils.isEmpty(shopName) && !"".equals(shopName)) {
			this.shopNameTv.setText(shopName);
		} else {
			this.shopNameTv.setText("");
		}

		if (!TextUtils.isEmpty(announcement) && !"".equals(announcement)) {
			this.announcementTv.setText(announcement);
		} else {
			this.announcementTv.setText("");
		}
	}

	private void addListener() {
		this.shophead_portrait_ll.setOnClickListener(this);
		this.shopName_ll.setOnClickListener(this);
		this.shopannouncement_ll.setOnClickListener(this);
		this.shopsignboard_ll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Each row opens its editor with the cached value and the user entity; request codes 105,
		// 101, 102 and 103 tell onActivityResult which edit returned.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.actionbar_back:
			// Back always reports RESULT_OK to the caller, whether or not anything was edited.
			this.setResult(RESULT_OK);
			MyShopSetActivity.this.finish();
			break;
		case R.id.myshop_set_headTv_RelativeLayout:
			intent.setClass(getApplicationContext(), MyshopSetShopImg.class);
			intent.putExtra("ShopImgUrl", shopImageUrl);
			intent.putExtra("UserEntity", userEntity);
			startActivityForResult(intent, 105);
			break;
		case R.id.myshop_set_myshop_nameTv_RelativeLayout:
			intent.setClass(getApplicationContext(), MyshopSetName.class);
			intent.putExtra("ShopNameString", shopName);
			intent.putExtra("UserEntity", userEntity);
			startActivityForResult(intent, 101);
			break;
		case R.id.myshop_set_myshop_announcementTv_RelativeLayout:
			intent.setClass(getApplicationContext(),
					MyshopSetAnnouncement.class);
			intent.putExtra("Announcement", announcement);
			intent.putExtra("UserEntity", userEntity);

			startActivityForResult(intent, 102);
			break;
		case R.id.myshop_set_myshop_signboardTv_RelativeLayout:
			intent.setClass(getApplicationContext(), MyshopSetSignboard.class);
			intent.putExtra("Signboard", signboardUrl);
			intent.putExtra("UserEntity", userEntity);

			startActivityForResult(intent, 103);
			break;

		}

	}

	/**
	 * Guide steps (2,2), (2,3) and (2,4) are checked in that order, and only the first with state
	 * 0 is shown. For example, with (2,2) at 1 and (2,3) at 0, the name guide appears. Nothing
	 * shows once NewTaskGuide reports the task finished.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Posting defers the check to a later main-thread message instead of running it inside
			// the focus callback.
			handler.post(new Runnable() {
				@Override
				public void run() {

					// 更换头像
					if (!NewTaskGuide.isNewTaskFinished()
							&& AppDatabase.getInstance().findGuideState(2, 2) == 0) {
						// Any exception while building or showing the popup is only printed, so
						// the screen stays usable without the guide.
						try {
							showPopupGuide(R.id.myshop_set_set_head_portrait,
									R.string.guide_2_3_text, 2, 2);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}

					// 修改店铺名称
					else if (!NewTaskGuide.isNewTaskFinished()
							&& AppDatabase.getInstance().findGuideState(2, 3) == 0) {
						try {

							showPopupGuide(R.id.myshop_set_set_nameImg,
									R.string.guide_2_4_text, 2, 3);

						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}

					// 新手引导：编写分享文案
					else if (!NewTaskGuide.isNewTaskFinished()
							&& AppDatabase.getInstance().findGuideState(2, 4) == 0) {
						try {

							showPopupGuide(R.id.myshop_set_set_announcementImg,
									R.string.guide_2_5_text, 2, 4);

						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
				}
			});
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A guide state moves to 1 only when the editor returns RESULT_OK; code 103 (signboard)
		// has no guide step and only reloads.
		switch (requestCode) {
		case 101:

			if (resultCode == this.RESULT_OK) {

				// 更新状态
				AppDatabase.getInstance().updateGuideByStep(2, 3, 1);

				// 重新加载店铺信息
				new ShopInfoTask().execute();
			}
			break;
		case 102:

			if (resultCode == this.RESULT_OK) {
				// 更新状态
				AppDatabase.getInstance().updateGuideByStep(2, 4, 1);

				new ShopInfoTask().execute();
			}
			
			// Unlike the guide update and reload above, this broadcast goes out whenever the
			// announcement editor returns, whatever its result.
			sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_GUIDE_START2_SHARE"));
			
			break;
		case 103:

			if (resultCode == this.RESULT_OK) {

				// 重新加载店铺信息
				new ShopInfoTask().execute();

			}
			break;
		case 105:
			if (resultCode == this.RESULT_OK) {

				// 更新状态
				AppDatabase.getInstance().updateGuideByStep(2, 2, 1);

				// 重新加载店铺信息
				new ShopInfoTask().execute();
			}
			break;
		}
	}

	/*
	 * 解析从服务器端返回的数据（店铺的基本信息）
	 */
	private void getData(String response) {
		try {
			// The refresh indicator, dialog and row locks are released before parsing, so a failed
			// or non-success reply still leaves the screen interactive; a null reply throws in the
			// JSONObject constructor and lands in the catch.
			mPtrFrame.refreshComplete();
			// 取消对话框
			LoadingDialogUtil.dismiss();
			// 恢复组件可点击性
			this.shophead_portrait_ll.setEnabled(true);
			this.shopName_ll.setEnabled(true);
			this.shopannouncement_ll.setEnabled(true);
			this.shopsignboard_ll.setEnabled(true);

			// 数据解析
			JSONObject jo = new JSONObject(response);

			// Success is signalled only by a Message equal to "成功". Data is itself a JSON array in
			// string form, and only its first element is read, so an empty array throws and
			// nothing is displayed.
			if (jo.has("Message") && jo.getString("Message").equals("成功")) {
				String data = jo.getString("Data");
				JSONArray ja = new JSONArray(data);
				JSONObject o = ja.getJSONObject(0);

				MyShopEntity shopEntity = new MyShopEntity();
				// The seller id comes from the passed UserEntity, not from the reply.
				shopEntity.setSeller_id(userEntity.getSeller_id());

				// getString throws on any missing key, which skips setData for the whole record.
				shopEntity.setShopImgUrl(o.getString("zshoplogo"));
				shopEntity.setShopName(o.getString("zshop_name"));

				shopEntity.setSignboardUrl(o.getString("paper_img"));
				shopEntity.setAnnouncement(o.getString("zannouncement"));
				shopEntity.setVisitorNum(o.getString("visitors"));// 访客量
				shopEntity.setTotalSalesNum(o.getString("salenum"));
				shopEntity.setAddSellingNum(o.getString("goodsnum"));
				shopEntity.setCustome_num(o.getString("clientnum"));
				shopEntity.setAccomplishorder(o.getString("accomplishorder"));
				shopEntity.setAllorder(o.getString("allorder"));
				shopEntity.setCloseOrder(o.getString("closeOrder"));
				shopEntity.setConsignmentOrder(o.getString("consignmentOrder"));
				shopEntity.setObligationOrder(o.getString("obligationOrder"));
				shopEntity.setSendgoodsOrder(o.getString("SendgoodsOrder"));
				setData(shopEntity);

			} else if (jo.has("Message")
					&& jo.getString("Message").equals("数据错误")) {
				// Both non-success branches toast the server's Message; if Message is missing,
				// getString throws and only the stack trace is printed.
				showToast(jo.getString("Message"));
			} else {
				showToast(jo.getString("Message"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a full-screen guide overlay with a tip text near the bottom and a circular target
	 * centered on the anchor view. Tapping the target records state 2 and opens the matching
	 * editor. The skip button asks for confirmation and then records -1.
	 */
	private void showPopupGuide(int id, final int resString,
			final int guideGroup, final int guideStep) {

		// Only one guide popup exists at a time; a previous one is dismissed and dropped first.
		if (popup != null) {
			if (popup.isShowing()) {
				popup.dismiss();
			}
			popup = null;
		}
		final int anchorViewId = id;
		// ②引导布局
		final View popupView = getLayoutInflater().inflate(
				R.layout.popup_guide, null);
		// Focusable, so the overlay receives touches and the back key instead of the screen
		// beneath it.
		popup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// ③获得view在整个屏幕中的位置
		final View anchorView = findViewById(anchorViewId);
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		// ④控件在窗口中的坐标
		int width = anchorView.getWidth();
		int height = anchorView.getHeight();
		// ⑤状态栏的高度
		int statusBarHeight = 0;
		// The visible frame's top is taken as the status bar height only on API 22 and up; below
		// that it stays 0 and the target is not shifted up.
		if (Build.VERSION.SDK_INT >= 22) {
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			statusBarHeight = frame.top;
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Keeps the tip 100dp above the bottom; at density 3 this is 300px.
		lp.setMargins(0, 0, 0, (int) (dm.density * 100));
		popupView.findViewById(R.id.tip).setLayoutParams(lp);

		// ⑥计算心圆位置和大小
		int diameter = Math.min(width, height) + (int) (20 * dm.density);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				diameter, diameter);
		rl.setMargins(location[0] + (width - diameter) / 2, location[1]
				- statusBarHeight + (height - diameter) / 2, 0, 0);
		popupView.findViewById(R.id.press).setLayoutParams(rl);

		((TextView) popupView.findViewById(R.id.guide_text))
				.setText(resString);

		// 跳过新手任务
		popupView.findViewById(R.id.btn_break).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Confirmation dialog for skipping: only the positive button hides the
						// overlay and records state -1 for this step; cancel leaves the overlay
						// up.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MyShopSetActivity.this);
						builder.setCancelable(false)
								.setMessage(R.string.guide_dialog_msg)
								.setPositiveButton(R.string.guide_btn1,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 隐藏popup
												popup.dismiss();
												// 更新状态
												AppDatabase.getInstance()
														.updateGuideByStep(
																guideGroup,
																guideStep, -1);

											}
										}).setNegativeButton(R.string.cancel, null)
								.show();
					}
				});

		// 在引导标记处的click事件
		popupView.findViewById(R.id.press).setOnClickListener(
				new View.OnClickListener() {

					// Records state 2 before opening the same editor, with the same request code,
					// as the matching row, so onActivityResult can still raise the step to 1 on
					// RESULT_OK.
					@Override
					public void onClick(View v) {
						// 隐藏popup
						popup.dismiss();
						// 更新状态
						AppDatabase.getInstance().updateGuideByStep(guideGroup,
								guideStep, 2);

						Intent intent = new Intent();

						switch (anchorViewId) {
						// 更换头像
						case R.id.myshop_set_set_head_portrait:

							intent.setClass(getApplicationContext(),
									MyshopSetShopImg.class);
							intent.putExtra("ShopImgUrl", shopImageUrl);
							intent.putExtra("UserEntity", userEntity);
							startActivityForResult(intent, 105);

							break;

						// 修改店铺名称
						case R.id.myshop_set_set_nameImg:

							intent.setClass(getApplicationContext(),
									MyshopSetName.class);
							intent.putExtra("ShopNameString", shopName);
							intent.putExtra("UserEntity", userEntity);
							startActivityForResult(intent, 101);

							break;

						// 新手任务2 编写分享文案
						case R.id.myshop_set_set_announcementImg:

							intent.setClass(getApplicationContext(),
									MyshopSetAnnouncement.class);
							intent.putExtra("Announcement", announcement);
							intent.putExtra("UserEntity", userEntity);
							startActivityForResult(intent, 102);

							break;

						default:
							break;
						}
					}
				});
		// Shown over the activity's root view with CENTER gravity and zero offset; with
		// MATCH_PARENT size the overlay covers the whole window.
		popup.showAtLocation((View) findViewById(R.id.myshop_set_activity_main),
				Gravity.CENTER, 0, 0);

	}

	/**
	 * 获取店铺信息
	 */
	public class ShopInfoTask extends
			AsyncTask<String, String, String> {

		/**
		 * Posts {"goodAction":"get_seller","seller_id":...} through SoapClient and returns the raw
		 * reply string, or null when offline or when any exception occurs.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				// The request is skipped only when both the general and the mobile network checks
				// report no network.
				if (!NetworkUtil.isNetworkAvailable()
						&& !NetworkUtil.isMobileNetworkAvailable()) {
					showToast("亲，没网络哦");
				} else {
					JSONObject jo = new JSONObject();
					jo.put("goodAction", "get_seller");
					jo.put("seller_id",userEntity.getSeller_id());
					String req = jo.toString();
					SoapClient soapClient = new SoapClient();
					String resultSoap = soapClient.postSoap(req,
							ApiConfig.mainShowGoodsAltMethod,
							ApiConfig.goodsWebServiceUrlB);
					return resultSoap;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * 结果
		 */
		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread and passes the reply, which may be null, to the parsing
			// overload of getData.
			getData(result);

		}
	}
}
