/*
 * Builds the account tab of the app. It picks one of four layouts from the stored seller type,
 * fills it from the UserEntity handed over by the host activity, and sends taps on its rows to
 * other screens. Fresh data comes from SOAP calls in AsyncTasks, from AsyncHttpUtils posts and
 * from in-app broadcasts; the seller-info broadcast replaces the shared userEntity, and resetView
 * redraws from it. Loading starts the first time the tab becomes visible and again on
 * pull-to-refresh, and each result handler hides the shared progress dialog. xml_type must be read
 * in onCreateView before initView, initEvent and dt_layout run, because all three branch on it.
 */
package com.elvelin.framework.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.elvelin.framework.adapter.AdsenseAdapter;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.IUserData;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.chat.ChatMyShopActivity;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.db.AppDatabase;
import com.elvelin.framework.entry.AdvertEntity;
import com.elvelin.framework.goldticket.activity.GoldTicketActivity;
import com.elvelin.framework.guide.NewTaskGuide;
import com.elvelin.framework.income.activity.MySelfInComeActivity;
import com.elvelin.framework.message.MessageNewActivity;
import com.elvelin.framework.message.SchoolMessageListActivity;
import com.elvelin.framework.mycoupon.activity.MyCouPonActivity;
import com.elvelin.framework.mycoupon.activity.MyDuanHuanActivity;
import com.elvelin.framework.myred.activity.MyRedFirstActivity;
import com.elvelin.framework.myself.activity.MyFriendsActivity;
import com.elvelin.framework.myself.activity.MyFriendsErrorShowActivity;
import com.elvelin.framework.myself.activity.MySelfDetailActivity;
import com.elvelin.framework.myself.activity.MySetActivity;
import com.elvelin.framework.myself.activity.MyUserActivity;
import com.elvelin.framework.myself.activity.ToMakeMoneyActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myself.commission.activity.MySelfCommissionActivity;
import com.elvelin.framework.myself.guide.activity.MySelfGuideActivity;
import com.elvelin.framework.myself.wallet.activity.MySelfWalletActivity;
import com.elvelin.framework.myself.wallet.activity.MySelfWalletYuEActivity;
import com.elvelin.framework.myshop.customer.management.ui.CustomerMangaerFragmentActivity;
import com.elvelin.framework.myshop.entity.MyShopEntity;
import com.elvelin.framework.myshop.my.setting_ui.NewMyShopSetActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagementFragmentActivity;
import com.elvelin.framework.myshop.shopping.manage.ui.ShoppingManageActivity;
import com.elvelin.framework.pickshopping.ui.AddressActivity;
import com.elvelin.framework.pickshopping.ui.v2.TrolleyActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.ProductCartInfoEntity;
import com.elvelin.framework.pickshopping.ui.v2.response.CartInfoResponse;
import com.elvelin.framework.pickshopping.util.AvatarLoader;
import com.elvelin.framework.pickshopping.util.SharePanel;
import com.elvelin.framework.privatemonery.activity.MyPrivateMoneryDetalActivity;
import com.elvelin.framework.privatemonery.activity.PrivateMoneyActivity;
import com.elvelin.framework.scoreshop.activity.MyGiftFragmentActivity;
import com.elvelin.framework.service.SellerBasicInfoService;
import com.elvelin.framework.shake.activity.MyShakeActivity;
import com.elvelin.framework.shanghurez.activity.MyShanghuInfoActivity;
import com.elvelin.framework.shanghurez.activity.ShangHuRZActivity;
import com.elvelin.framework.shanghurez.activity.ShanghuContactActivity;
import com.elvelin.framework.shanghurez.activity.ShanghuResginActivity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.FileUtils2;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.ToastUtils;
import com.elvelin.framework.widget.AlwaysMarqueeTextView;
import com.elvelin.framework.widget.UnScrollViewPager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the pager's page listener (moving the banner dots), as the one click listener for every
 * tappable row (dispatched by view id in onClick), and as the pager's touch listener.
 */
@SuppressLint("ResourceAsColor")
public class MyselfFragment extends SuperFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		UnScrollViewPager.OnViewPagerTouchListener {
	/**
	 * Log tag, used when the banner size is logged in initView.
	 */
	private String tag = getClass().getSimpleName();
	/**
	 * Current user, shared by every handler and passed as the "UserEntity" extra to most screens
	 * opened from here; set in initView from the host and replaced by the seller-info broadcast.
	 */
	UserEntity userEntity;
	private UnScrollViewPager mViewPager;
	private LinearLayout llyt_dots;
	private AdsenseAdapter adapter;
	private LinearLayout mLlyt_myfriends,mLlyt_myself_moremoney, mMyself_setting, mLevel,
			lly_mMyself_score, myself_nosign;
	private AlwaysMarqueeTextView mMyself_name;
	private LinearLayout mLlyt_setting_guide;
	private TextView mYShow, mRed, mYongjin, mCouPon, mRank, mPrestige, Rednum,
			mMyself_score_txt;
	private ImageView uHederphoto, mImageRank;
	private TextView mMysign_score;
	private RelativeLayout mPager_parent;
	private LinearLayout llyt_myself_shake, llyt_option_text, llyt_myself_user,
			llyt_setting_gift, llyt_private_monery, llyt_myself_sh,
			myshanghu_info, fragment_myshop_chat, shanghu_yao, llyt_setting_lxtg;
	private TextView level_txt, levels_typetxt, shanghu_status, userid;
	private LinearLayout lly_my_orderdfk, lly_my_orderdfh, lly_my_orderdsh,
			lly_my_shopset, lly_my_shopshare, lly_my_shopmanger, lly_my_yxxy,
			lly_my_addr, lly_my_bottomred, lly_my_scoreshop,lly_my_ordersh;
	private ImageView myself_shanghu_rz, dt_signscore;
	// 订单的label
	private TextView daifukuan_num, daifahuo_num, daishouhuo_num;
	// 我的佣金ll
	LinearLayout myself_commission_ll;
	/**
	 * Set on the first visible call of setMenuVisibility, so later visibility changes don't
	 * refetch; pull-to-refresh and onActivityResult reload regardless of it.
	 */
	private boolean loaded_data;
	// 我的钱包 - 我的余额， 未结算
	private LinearLayout llyt_ye;
	private TextView yue, xb_wjs;
	private TextView privatenum;
	/**
	 * Data object of the last red-packet reply as a JSON string, set by RedPacketTask just before
	 * it opens the red-packet screen.
	 */
	private String redstr;
	/**
	 * Banner auto-advance timer started in initView and cancelled in onDestroyView.
	 */
	private CountDownTimer count;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;
		// Defaults to "0" when the preference is missing; the value picks the layout here and also
		// drives branches in initEvent, initView, dt_layout, resetView and onClick.
		xml_type = PreferenceHelper.getInstance().getPreferences()
				.getString("dt_seller_type", "0");
		// Defaults to null; dt_layout reads it only for seller types other than "0", to choose the
		// verified or not-verified badge.
		xml_is_pass = PreferenceHelper.getInstance().getPreferences()
				.getString("is_pass", null);
		// "0" and any unlisted value fall back to the xb layout. For example a stored "2" or an
		// empty string both inflate dt_activity_myself_xb, while "3" inflates the tg layout.
		if (!TextUtils.isEmpty(xml_type)) {
			if (xml_type.equals("0")) {
				rootView = inflater.inflate(R.layout.dt_activity_myself_xb,
						container, false);
			} else if (xml_type.equals("1")) {
				// 商户
				rootView = inflater.inflate(R.layout.dt_activity_myself_sh,
						container, false);
			} else if (xml_type.equals("3")) {
				// 推广
				rootView = inflater.inflate(R.layout.dt_activity_myself_tg,
						container, false);
			} else if (xml_type.equals("4")) {
				rootView = inflater.inflate(R.layout.dt_activity_myself_xs,
						container, false);
			} else {
				rootView = inflater.inflate(R.layout.dt_activity_myself_xb,
						container, false);
			}
		} else {
			rootView = inflater.inflate(R.layout.dt_activity_myself_xb,
					container, false);
		}
		// initView must run before initEvent, because initEvent attaches listeners to the fields
		// that initView looks up.
		initView(rootView);
		initEvent();
		// Each action registered here has a branch in receiver; the tourist-login action rebuilds
		// the whole fragment view.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_SELLER_BASIC_INFO");
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_CHAT_MESSAGE");
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_SYSTEM_MESSAGE");
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_MESSAGE_REFRESH");
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_MESSAGE_DOT_SHOW");
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_MESSAGE_DOT_HIDE");
		intentFilter.addAction(BroadcastActions.touristLoginAction);
		BroadcastActions.registerInApp(getActivity(), receiver, intentFilter);
		return rootView;
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (menuVisible) {
			// Queues the guide check in handler each time the tab becomes visible. The one-second
			// delay gives the view time to be laid out, because the guide popups read the
			// on-screen position and size of their target views.
			handler.sendEmptyMessageDelayed(0, 1000);
			// 首次可见时加载数据
			if (!loaded_data) {
				loaded_data = true;
				// A single spinner covers all five loads; every result handler calls
				// hideProgressDialog, so the first reply to arrive dismisses it.
				showProgressDialog(R.string.loading);
				getUpdateTaskRedNum();
				getCartInfoTask();
				new AuthStatusTask().execute();
				new ShopInfoTask().execute();
				new OrderNumTask().execute();
			}
		}
	}

	/**
	 * Runs the new-user guide. The guide is shown only while NewTaskGuide isn't finished and guide
	 * state (1,1) is non-zero. Then a (2,6) state of 0 shows the sign-in popup; otherwise a (2,7)
	 * state of 0 shows the earn-money popup. Example: (1,1)=-1, (2,6)=2, (2,7)=0 leads to
	 * showPopupGuide2.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Posting a Runnable from handleMessage moves the work to a later pass of the same
			// main-thread queue.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (!NewTaskGuide.isNewTaskFinished()) {
						int step = AppDatabase.getInstance()
								.findGuideState(1, 1);
						if (step != 0) {

							if (!NewTaskGuide.isNewTaskFinished()) {
								int my_step = AppDatabase.getInstance()
										.findGuideState(2, 6);
								if (my_step == 0) {

									// getView may be null, or the target view may be absent from
									// the inflated layout variant; either failure is printed and
									// no guide is shown.
									try {
										showPopupGuide(getView());
									} catch (Exception e) {
										e.printStackTrace();
									}

								} else {
									if (!NewTaskGuide.isNewTaskFinished()) {
										int my_step2 = AppDatabase
												.getInstance().findGuideState(
														2, 7);
										if (my_step2 == 0) {

											try {
												showPopupGuide2(getView());
											} catch (Exception e) {
												e.printStackTrace();
											}

										}
									}
								}
							}

						}
					}
				}
			});
		}
	};

	/**
	 * Shows a full-screen, focusable guide popup over the sign-in score block, with a square
	 * "press" view centred on that block. Tapping the square completes the step, and the skip
	 * button abandons it after a confirmation.
	 */
	private void showPopupGuide(View view) {
		View contentView = getActivity().getLayoutInflater().inflate(
				R.layout.popup_guide, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		int[] location = new int[2];
		// Target geometry: getLocationOnScreen includes the status bar, while the popup's margins
		// are measured from its own content, so the status-bar height is subtracted below.
		View cond = view.findViewById(R.id.myself_score);
		cond.getLocationOnScreen(location);
		int w = cond.getWidth();
		int h = cond.getHeight();
		int statusBarHeight = 0;
		// The status-bar height is measured only on API 22 and above; on older versions it stays 0
		// and the highlight is placed using raw screen coordinates.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			Rect rectgle = new Rect();
			Window window = getActivity().getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
			statusBarHeight = rectgle.top;
		}

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Places the tip text 200 dp below the top of the popup.
		lp.setMargins(0, (int) (200 * dm.density), 0, 0);
		contentView.findViewById(R.id.tip).setLayoutParams(lp);

		// The square is the target's shorter side plus 20 dp. Example: w=300, h=100 at (40,500),
		// density 2 and a 50 px status bar give size=140, left margin (300-140)/2+40=120 and top
		// margin 500-50+(100-140)/2=430.
		int size = Math.min(w, h) + (int) (20 * dm.density);
		lp = new LayoutParams(size, size);
		lp.setMargins((w - size) / 2 + location[0], location[1]
				- statusBarHeight + (h - size) / 2, 0, 0);
		contentView.findViewById(R.id.press).setLayoutParams(lp);

		((TextView) contentView.findViewById(R.id.guide_text))
				.setText(R.string.guide_3_2_text);
		// Skipping needs confirmation. The positive button writes -1 to state (2,6), which stops
		// the handler from showing this popup again, since it only shows it at 0.
		contentView.findViewById(R.id.btn_break).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						new AlertDialog.Builder(getActivity())
								.setCancelable(false)
								.setMessage(R.string.guide_dialog_msg)
								.setPositiveButton(R.string.guide_btn1,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												popupWindow.dismiss();
												AppDatabase.getInstance()
														.updateGuideByStep(2,
																6, -1);
											}
										})
								.setNegativeButton(R.string.cancel, null)
								.show();
					}

				});
		// Completing the step writes 2 to state (2,6), runs the sign-in request, and then chains
		// straight to the second guide if state (2,7) is still 0.
		contentView.findViewById(R.id.press).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						popupWindow.dismiss();
						AppDatabase.getInstance().updateGuideByStep(2, 6, 2);
						myselfScore();
						if (AppDatabase.getInstance().findGuideState(2, 7) == 0) {
							try {
								showPopupGuide2(getView());
							} catch (Exception e) {

								e.printStackTrace();
							}
						}
					}
				});

		// Anchored on the R.id.parent view with CENTER gravity; because the popup is MATCH_PARENT
		// in both directions, it covers the whole window.
		popupWindow.showAtLocation((View) view.findViewById(R.id.parent),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Same popup and geometry as showPopupGuide, but it targets the earn-money icon, places the
	 * tip at the very top, uses 10 dp of padding, and records its state under step (2,7).
	 */
	private void showPopupGuide2(View view) {
		View contentView = getActivity().getLayoutInflater().inflate(
				R.layout.popup_guide, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		int[] location = new int[2];
		View cond = view.findViewById(R.id.llyt_myself_moremoney_icon);
		cond.getLocationOnScreen(location);
		int w = cond.getWidth();
		int h = cond.getHeight();
		int statusBarHeight = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			Rect rectgle = new Rect();
			Window window = getActivity().getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
			statusBarHeight = rectgle.top;
		}

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.setMargins(0, (int) (0 * dm.density), 0, 0);
		contentView.findViewById(R.id.tip).setLayoutParams(lp);

		// Example at density 3: a 90×90 target gives a size of 90+30=120 and a margin shift of
		// (90-120)/2=-15 on each axis.
		int size = Math.min(w, h) + (int) (10 * dm.density);
		lp = new LayoutParams(size, size);
		lp.setMargins((w - size) / 2 + location[0], location[1]
				- statusBarHeight + (h - size) / 2, 0, 0);
		contentView.findViewById(R.id.press).setLayoutParams(lp);

		((TextView) contentView.findViewById(R.id.guide_text))
				.setText(R.string.guide_3_3_text);
		// Confirmed skip writes -1 to state (2,7), so handler won't offer this popup again.
		contentView.findViewById(R.id.btn_break).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						new AlertDialog.Builder(getActivity())
								.setCancelable(false)
								.setMessage(R.string.guide_dialog_msg)
								.setPositiveButton(R.string.guide_btn1,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												popupWindow.dismiss();
												AppDatabase.getInstance()
														.updateGuideByStep(2,
																7, -1);
											}
										})
								.setNegativeButton(R.string.cancel, null)
								.show();
					}

				});
		// Completing the step writes 2 to state (2,7) and opens the earn-money screen with the
		// current user.
		contentView.findViewById(R.id.press).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						popupWindow.dismiss();
						AppDatabase.getInstance().updateGuideByStep(2, 7, 2);
						startActivity(
								new Intent(getActivity(),
										ToMakeMoneyActivity.class).putExtra(
										"UserEntity", userEntity));
					}
				});

		popupWindow.showAtLocation((View) view.findViewById(R.id.parent),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Handles the in-app actions registered in onCreateView, dispatching on the intent action
	 * string.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent
						.getAction()
						.equals("com.u3c4u.b2bapp.ACTION_SELLER_BASIC_INFO")) {
					try {
						hideProgressDialog();
						// Writes -1 to guide state (1,1) when seller info arrives; the handler's
						// non-zero check then lets the later guide steps run. It also ends a
						// pull-to-refresh that initData started.
						AppDatabase.getInstance().updateGuideByStep(1, 1, -1);
						mPtrFrame.refreshComplete();
						UserEntity userEntity = null;
						if (intent.hasExtra("entity")) {
							userEntity = (UserEntity) intent
									.getSerializableExtra("entity");
						}
						// A seller-info broadcast without an "entity" extra carries an error text
						// in "Message", which is shown as a toast.
						if (userEntity == null) {
							String msg = intent.getStringExtra("Message");
							showToast(msg);
						} else {
							// The local variable shadows the field, so the outer instance is named
							// explicitly before resetView redraws from it.
							MyselfFragment.this.userEntity = userEntity;
							resetView();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (intent
						.getAction()
						.equals("com.u3c4u.b2bapp.ACTION_CHAT_MESSAGE")
						|| intent
								.getAction()
								.equals("com.u3c4u.b2bapp.ACTION_SYSTEM_MESSAGE")
						|| intent
								.getAction()
								.equals("com.u3c4u.b2bapp.ACTION_MESSAGE_REFRESH")) {
					// Any chat, system or refresh message triggers a fresh unread count from the
					// database instead of trusting the broadcast.
					new UnreadMsgTask().execute();
				} else if (intent.getAction().equals(
						"com.u3c4u.b2bapp.ACTION_MESSAGE_DOT_SHOW")) {
					// The dot state is persisted so that onViewCreated restores it the next time
					// the view is built.
					PreferenceHelper.getInstance().putBoolean("messageDot",
							true);
					if (getView() != null) {
						getView().findViewById(R.id.unread_msg_label).setVisibility(
								View.VISIBLE);
					}
				} else if (intent.getAction().equals(
						"com.u3c4u.b2bapp.ACTION_MESSAGE_DOT_HIDE")) {
					PreferenceHelper.getInstance().putBoolean("messageDot",
							false);
					if (getView() != null) {
						getView().findViewById(R.id.unread_msg_label).setVisibility(
								View.GONE);
					}
				} else if (intent.getAction().equals(BroadcastActions.touristLoginAction)) {
					// signed in from a guest gate: the view is built again with the member's type and user
					getActivity().unregisterReceiver(this);
					// Detaching and re-attaching runs onCreateView again, which re-reads
					// dt_seller_type, inflates the matching layout and registers the receiver
					// again. loaded_data keeps its value on this same instance, so the
					// first-visible load in setMenuVisibility doesn't repeat.
					// commitAllowingStateLoss lets the commit go through even after the activity
					// has saved its state.
					getFragmentManager().beginTransaction().detach(MyselfFragment.this).attach(MyselfFragment.this).commitAllowingStateLoss();
				}
			}
		}
	};

	/**
	 * Counts unread messages off the main thread and shows the unread label when the count is
	 * above zero; otherwise it clears the label's text and hides it.
	 */
	private class UnreadMsgTask extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return AppDatabase.getInstance().sumUnread();
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// Failures such as a null getView after the view is gone are caught and printed.
				if (result > 0) {
					getView().findViewById(R.id.unread_msg_label)
							.setVisibility(View.VISIBLE);
				} else {
					((TextView) getView().findViewById(R.id.unread_msg_label))
							.setText(null);
					getView().findViewById(R.id.unread_msg_label)
							.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Defaults to true, so the unread dot is visible until a DOT_HIDE broadcast stores false.
		boolean messageDot = PreferenceHelper.getInstance().getPreferences()
				.getBoolean("messageDot", true);
		view.findViewById(R.id.unread_msg_label).setVisibility(
				messageDot ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDestroyView() {
		// Stops the five-second banner ticks, which would otherwise keep moving a pager that
		// belongs to a destroyed view.
		if (count != null) {
			count.cancel();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		try {
			// Exceptions from unregistering are printed so that super.onDestroy still runs.
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Starts the seller-info service. The receiver's seller-info branch is where a new UserEntity
	 * replaces the current one and the spinner shown beforehand is hidden.
	 */
	private void initData() {
		getActivity().startService(
				new Intent(getActivity(), SellerBasicInfoService.class));
	}

	/**
	 * Every row uses this fragment as its click listener, and onClick tells them apart by id. All
	 * fields used here must already have been set by initView.
	 */
	private void initEvent() {
		myself_nosign.setOnClickListener(this);
		mMyself_setting.setOnClickListener(this);
		mLlyt_myfriends.setOnClickListener(this);
		mLlyt_myself_moremoney.setOnClickListener(this);
		mLlyt_setting_guide.setOnClickListener(this);
		linear_myself_subsidies.setOnClickListener(this); // 津贴
		linear_myself_revenue.setOnClickListener(this); // 收益
		linear_myself_red.setOnClickListener(this); // 红包
		linear_myself_coupon.setOnClickListener(this); // 优惠券
		uHederphoto.setOnClickListener(this);
		llyt_myself_shake.setOnClickListener(this);
		llyt_option_text.setOnClickListener(this);
		// 用户信息
		llyt_myself_user.setOnClickListener(this);
		uHederphoto.setOnClickListener(this); // 用户头像
		llyt_setting_gift.setOnClickListener(this);
		llyt_private_monery.setOnClickListener(this);
		llyt_myself_sh.setOnClickListener(this); // 申请商户
		myshanghu_info.setOnClickListener(this); // 商户中心
		myself_commission_ll.setOnClickListener(this); // 我的佣金
		shanghu_yao.setOnClickListener(this); // 邀请商户
		llyt_setting_lxtg.setOnClickListener(this); // 联系推广
		fragment_myshop_chat.setOnClickListener(this); // 商城在线
		llyt_message.setOnClickListener(this);
		llyt_mystore.setOnClickListener(this);
		llyt_myself_order.setOnClickListener(this);
		fragment_myshop_vistor_manager_rl.setOnClickListener(this);
		llyt_shoppingcart.setOnClickListener(this);
		lly_my_orderdfk.setOnClickListener(this);
		lly_my_orderdfh.setOnClickListener(this);
		lly_my_orderdsh.setOnClickListener(this);
		lly_my_shopset.setOnClickListener(this);
		lly_my_shopshare.setOnClickListener(this);
		lly_my_shopmanger.setOnClickListener(this);
		lly_my_yxxy.setOnClickListener(this);
		lly_my_addr.setOnClickListener(this);
		lly_my_bottomred.setOnClickListener(this);
		lly_my_scoreshop.setOnClickListener(this);
		lly_my_ordersh.setOnClickListener(this);
		// The wallet and balance rows are looked up only for type "0" in initView, so they are
		// wired only under the same condition.
		if (xml_type.equals("0")) {
			llyt_myself_wallet.setOnClickListener(this);
			llyt_ye.setOnClickListener(this);// 余额
		}
	}

	/**
	 * Looks up the views for whichever layout was inflated, reads the user from the host activity,
	 * fills the header, rank, sign-in and money fields, starts the banner timer and draws the
	 * level icons through dt_layout.
	 */
	private void initView(View rootView) {
		rootView.findViewById(R.id.actionbar_view).setBackgroundColor(
				getResources().getColor(R.color.material_deep_orange_A400));
		rootView.findViewById(R.id.actionbar_back).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.actionbar_title))
				.setText(R.string.main_my);
		rootView.findViewById(R.id.option_text).setVisibility(View.VISIBLE);
		// Pull-to-refresh runs initData plus the same five loads as the first visible load;
		// AuthStatusTask.onPostExecute only hides the dialog, while the seller-info broadcast and
		// ShopInfoTask call refreshComplete.
		mPtrFrame = (PtrClassicFrameLayout) rootView
				.findViewById(R.id.myself_swipe_refresh_widget);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				initData();
				getUpdateTaskRedNum();
				getCartInfoTask();
				new AuthStatusTask().execute();
				new ShopInfoTask().execute();
				new OrderNumTask().execute();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Refresh is allowed only when the content can't scroll further up, so a normal
				// scroll isn't taken for a pull.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)
		mViewPager = (UnScrollViewPager) rootView.findViewById(R.id.pager);
		llyt_dots = (LinearLayout) rootView.findViewById(R.id.llyt_dots);
		mViewPager.addOnPageChangeListener(this);
		mViewPager.setOnViewPagerTouchListener(this);
		// iUserData was set in onAttach, which runs before onCreateView, so the host's user is
		// available here.
		userEntity = iUserData.getUserData();
		// Caches the shop logo and user logo URLs in preferences.
		PreferenceHelper.getInstance().putString("myshop_logo",
				userEntity.getShop_logo());
		PreferenceHelper.getInstance().putString("myUser_logo",
				userEntity.getLogo_url());
		mLevel = (LinearLayout) rootView.findViewById(R.id.level);
		uHederphoto = (ImageView) rootView.findViewById(R.id.usericon);
		mMysign_score = (TextView) rootView.findViewById(R.id.mysign_score);
		lly_mMyself_score = (LinearLayout) rootView
				.findViewById(R.id.myself_score);
		mMyself_score_txt = (TextView) rootView
				.findViewById(R.id.myself_score_txt);
		mMyself_setting = (LinearLayout) rootView
				.findViewById(R.id.myself_setting);
		mLlyt_myfriends = (LinearLayout) rootView
				.findViewById(R.id.llyt_myfriends);
		mLlyt_myself_moremoney = (LinearLayout) rootView
				.findViewById(R.id.llyt_myself_moremoney);
		mMyself_name = (AlwaysMarqueeTextView) rootView
				.findViewById(R.id.myself_name);
		mLlyt_setting_guide = (LinearLayout) rootView
				.findViewById(R.id.llyt_setting_guide);
		mYShow = (TextView) rootView.findViewById(R.id.yingshou);
		mRed = (TextView) rootView.findViewById(R.id.redbak);
		mYongjin = (TextView) rootView.findViewById(R.id.yongjin);
		mCouPon = (TextView) rootView.findViewById(R.id.coupon);
		mRank = (TextView) rootView.findViewById(R.id.rank);
		mPrestige = (TextView) rootView.findViewById(R.id.prestige);
		Rednum = (TextView) rootView.findViewById(R.id.rednum);
		mImageRank = (ImageView) rootView.findViewById(R.id.imageRank);
		mPager_parent = (RelativeLayout) rootView
				.findViewById(R.id.pager_parent);
		llyt_myself_shake = (LinearLayout) rootView
				.findViewById(R.id.llyt_myself_shake);
		llyt_option_text = (LinearLayout) rootView
				.findViewById(R.id.llyt_option_text);
		llyt_myself_user = (LinearLayout) rootView
				.findViewById(R.id.llyt_myself_user);
		llyt_setting_gift = (LinearLayout) rootView
				.findViewById(R.id.llyt_setting_gift);
		llyt_private_monery = (LinearLayout) rootView
				.findViewById(R.id.llyt_private_monery);
		llyt_myself_sh = (LinearLayout) rootView
				.findViewById(R.id.llyt_myself_sh);
		myshanghu_info = (LinearLayout) rootView
				.findViewById(R.id.myshanghu_info);
		fragment_myshop_chat = (LinearLayout) rootView
				.findViewById(R.id.fragment_myshop_chat);
		shanghu_yao = (LinearLayout) rootView.findViewById(R.id.shanghu_yao);
		level_txt = (TextView) rootView.findViewById(R.id.level_txt);
		levels_typetxt = (TextView) rootView.findViewById(R.id.levels_typetxt);
		shanghu_status = (TextView) rootView.findViewById(R.id.shanghu_status);
		userid = (TextView) rootView.findViewById(R.id.userid);
		// Shown as "(NO.<seller id>)"; resetView writes the same text after a refresh.
		userid.setText("(NO." + userEntity.getSeller_id() + ")");
		lly_my_orderdfk = (LinearLayout) rootView
				.findViewById(R.id.lly_my_orderdfk);
		lly_my_orderdfh = (LinearLayout) rootView
				.findViewById(R.id.lly_my_orderdfh);
		lly_my_orderdsh = (LinearLayout) rootView
				.findViewById(R.id.lly_my_orderdsh);
		lly_my_shopset = (LinearLayout) rootView
				.findViewById(R.id.lly_my_shopset);
		lly_my_shopshare = (LinearLayout) rootView
				.findViewById(R.id.lly_my_shopshare);
		lly_my_shopmanger = (LinearLayout) rootView
				.findViewById(R.id.lly_my_shopmanger);
		lly_my_yxxy = (LinearLayout) rootView.findViewById(R.id.lly_my_yxxy);
		lly_my_addr = (LinearLayout) rootView.findViewById(R.id.lly_my_addr);
		lly_my_bottomred = (LinearLayout) rootView
				.findViewById(R.id.lly_my_bottomred);
		lly_my_ordersh = (LinearLayout) rootView
				.findViewById(R.id.lly_my_ordersh);
		myself_shanghu_rz = (ImageView) rootView
				.findViewById(R.id.myself_shanghu_rz);
		myself_commission_ll = (LinearLayout) rootView
				.findViewById(R.id.llyt_myself_tc);
		myself_nosign = (LinearLayout) rootView
				.findViewById(R.id.myself_nosign);
		llyt_setting_lxtg = (LinearLayout) rootView
				.findViewById(R.id.llyt_setting_lxtg);
		dt_signscore = (ImageView) rootView.findViewById(R.id.dt_signscore);
		daifukuan_num = (TextView) rootView.findViewById(R.id.daifukuan_num);
		daifahuo_num = (TextView) rootView.findViewById(R.id.daifahuo_num);
		daishouhuo_num = (TextView) rootView.findViewById(R.id.daishouhuo_num);
		lly_my_scoreshop = (LinearLayout) rootView
				.findViewById(R.id.lly_my_scoreshop);
		privatenum = (TextView) rootView.findViewById(R.id.privatenum);
		// The banner keeps a 720:290 ratio to screen width using integer division; for example a
		// 1080 px wide screen gives 1080*290/720 = 435 px.
		final int[] screenSize = NetworkUtil.getScreenSize();
		LogUtil.log(tag, (screenSize[0] + "/" + screenSize[0] * 290 / 720));
		mPager_parent.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				screenSize[0], screenSize[0] * 290 / 720));
		// 加载用户头像
		if (!TextUtils.isEmpty(userEntity.getLogo_url())) {
			AvatarLoader.loadRoundAvatar(getActivity(),
					userEntity.getLogo_url(), uHederphoto, "1");
		}
		if (TextUtils.isEmpty(userEntity.getSeller_name())) {
			mMyself_name.setText(userEntity.getMobile());
		} else {
			mMyself_name.setText(userEntity.getSeller_name());
		}
		// Non-"0" types show income plus commission, each parsed as a double (for example "12.5"
		// and "3.25" give 15.75); type "0" shows gold_amount instead. Both are passed to
		// formatMoney with 2.
		Double yishou = Double.parseDouble(userEntity.getAllIncome())
				+ Double.parseDouble(userEntity.getAllCommission());
		if (!xml_type.equals("0")) {
			mYShow.setText(NetworkUtil.formatMoney("" + yishou, 2));
		} else {
			mYShow.setText(NetworkUtil
					.formatMoney("" + userEntity.gold_amount, 2));
		}
		mRed.setText(NetworkUtil.formatMoney(
				"" + userEntity.getRed_amount(), 2));
		mYongjin.setText(NetworkUtil.formatMoney(
				"" + userEntity.getAll_virtual_amount(), 2));
		mCouPon.setText("" + userEntity.getCoupons_count());
		mPrestige.setText(userEntity.getPrestige());
		mMyself_score_txt.setText(userEntity.getScore());
		// Rank direction compares the new rank with the old one. Rank 5 against old 8 shows "5"
		// with the down arrow, 9 against 8 shows the up arrow, and equal ranks show a dash and
		// leave the arrow's visibility as the layout set it.
		int rank = Integer.parseInt(userEntity.getRank());
		int oldrank = Integer.parseInt(userEntity.getOld_rank());
		if (rank > oldrank) {
			mRank.setText(userEntity.getRank());
			mImageRank.setBackgroundResource(R.drawable.myselfup);
			mImageRank.setVisibility(View.VISIBLE);
		} else if (rank < oldrank) {
			mRank.setText(userEntity.getRank());
			mImageRank.setBackgroundResource(R.drawable.myselfdown);
			mImageRank.setVisibility(View.VISIBLE);
		} else {
			mRank.setText("—");
		}
		// "1" means already signed in: the sign button is hidden, the score block shows the streak
		// text with the number of days and is disabled. "0" shows the sign button instead; any
		// other value changes nothing here.
		if (userEntity.getSign_statu().equals("1")) {
			myself_nosign.setVisibility(View.GONE);
			lly_mMyself_score.setVisibility(View.VISIBLE);
			dt_signscore.setBackgroundResource(R.drawable.dt_undo);
			mMysign_score.setText("已连续签到" + userEntity.getSign_time() + "天");
			mMysign_score.setVisibility(View.VISIBLE);
			lly_mMyself_score.setEnabled(false);
			lly_mMyself_score.setBackgroundResource(R.drawable.myself_level);
			dt_signscore.setVisibility(View.VISIBLE);
		} else if (userEntity.getSign_statu().equals("0")) {
			lly_mMyself_score.setVisibility(View.GONE);
			myself_nosign.setVisibility(View.VISIBLE);
		}
		// The adapter starts with no ads here; onPageSelected relies on its getList for the dot
		// count.
		adapter = new AdsenseAdapter(getActivity());
		mViewPager.setAdapter(adapter);
		linear_myself_subsidies = (LinearLayout) rootView
				.findViewById(R.id.linear_myself_subsidies);
		linear_myself_revenue = (LinearLayout) rootView
				.findViewById(R.id.linear_myself_revenue);
		linear_myself_red = (LinearLayout) rootView
				.findViewById(R.id.linear_myself_red);
		linear_myself_coupon = (LinearLayout) rootView
				.findViewById(R.id.linear_myself_coupon);
		// 广告每5秒自动翻页
		count = new CountDownTimer(Long.MAX_VALUE, 5000) {

			@Override
			public void onTick(long millisUntilFinished) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
			}

			@Override
			public void onFinish() {
			}
		};
		count.start();
		// dt_layout needs mLevel, myself_shanghu_rz and levels_typetxt, which are all looked up
		// above this call.
		dt_layout();
		llyt_message = (RelativeLayout) rootView
				.findViewById(R.id.llyt_message);
		llyt_mystore = (LinearLayout) rootView.findViewById(R.id.llyt_mystore);
		llyt_myself_order = (LinearLayout) rootView
				.findViewById(R.id.llyt_myself_order);
		fragment_myshop_vistor_manager_rl = (RelativeLayout) rootView
				.findViewById(R.id.fragment_myshop_vistor_manager_rl);
		llyt_shoppingcart = (LinearLayout) rootView
				.findViewById(R.id.llyt_shoppingcart);
		// Only the type "0" layout has the wallet, balance and unsettled views; resetView updates
		// yue and xb_wjs under the same check.
		if (xml_type.equals("0")) {
			llyt_myself_wallet = (LinearLayout) rootView
					.findViewById(R.id.llyt_myself_wallet);
			yue = (TextView) rootView.findViewById(R.id.yue);
			xb_wjs = (TextView) rootView.findViewById(R.id.xb_wjs);
			// Both amounts are shown as "￥" followed by the formatMoney output.
			yue.setText("￥"
					+ NetworkUtil.formatMoney(
							"" + userEntity.balance_amount, 2));
			xb_wjs.setText("￥"
					+ NetworkUtil.formatMoney(
							"" + userEntity.no_settlement_amount, 2));
			llyt_ye = (LinearLayout) rootView.findViewById(R.id.llyt_ye);
		}
	}

	// 不同的我的界面
	private String xml_type, xml_is_pass;
	/**
	 * Tappable rows looked up in initView and wired in initEvent; linear_myself_* are found after
	 * the banner adapter is set.
	 */
	private LinearLayout linear_myself_subsidies, linear_myself_revenue,
			linear_myself_red, linear_myself_coupon;
	private LinearLayout llyt_mystore, llyt_myself_order,
			llyt_shoppingcart, llyt_myself_wallet;
	/**
	 * Pull-to-refresh container; refreshComplete is called from the seller-info broadcast and from
	 * ShopInfoTask.
	 */
	private PtrClassicFrameLayout mPtrFrame;
	private RelativeLayout fragment_myshop_vistor_manager_rl, llyt_message;

	/**
	 * Sets the verification badge for types other than "0", then draws the level icons for the
	 * seller type. Type "1" also re-queries the authentication status. resetView clears mLevel
	 * before calling this, so icons aren't appended twice.
	 */
	private void dt_layout() {
		if (!xml_type.equals("0")) {
			if (xml_is_pass.equals("0")) {
				// 未认证
				myself_shanghu_rz
						.setBackgroundResource(R.drawable.dt_not_verified);
			} else {
				myself_shanghu_rz.setBackgroundResource(R.drawable.dt_renzhen);
			}
		}
		if (xml_type.equals("0")) {
			level();
		} else if (xml_type.equals("1")) {
			// 商户
			new AuthStatusTask().execute();
			level_sh();
		} else if (xml_type.equals("3")) {
			// 推广
			level_tg();
		} else if (xml_type.equals("4")) {
			level_xs();
		}
	}

	/**
	 * Rebuilds the banner dots, one per ad, all enabled except the first, which is disabled to
	 * mark the current page. An empty list makes getChildAt(0) null, and the resulting exception
	 * is caught and printed.
	 */
	private void addDotsView(List<AdvertEntity> listData) {
		try {
			llyt_dots.removeAllViews();
			for (int i = 0; i < listData.size(); i++) {
				ImageView view = (ImageView) getActivity()
						.getLayoutInflater().inflate(R.layout.adsense_dot_item,
								null);
				view.setEnabled(true);
				llyt_dots.addView(view);
			}
			((ImageView) llyt_dots.getChildAt(0)).setEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The host activity must implement IUserData, or the cast throws; this runs before
	 * onCreateView, which needs iUserData.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		iUserData = (IUserData) activity;
	}

	IUserData iUserData;

	/**
	 * Routes each row tap by view id. Most targets receive the current user as the "UserEntity"
	 * extra, and some open through a network task first.
	 */
	@Override
	public void onClick(View v) {
		// A shared Intent used by the cases that don't build their own.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.fragment_myshop_vistor_manager_rl:
			Intent intentCust = new Intent();
			intentCust.putExtra("UserEntity", userEntity);
			intentCust.setClass(getActivity(),
					CustomerMangaerFragmentActivity.class);
			startActivity(intentCust);
			break;
		case R.id.fragment_myshop_chat:
			Intent intentonline = new Intent();
			intentonline.setClass(getActivity(), ChatMyShopActivity.class);
			startActivity(intentonline);
			break;
		case R.id.llyt_myself_moremoney:
			intent.setClass(getActivity(), ToMakeMoneyActivity.class);
			intent.putExtra("UserEntity", userEntity);
			startActivity(intent);
			break;
		case R.id.llyt_myself_tc:
			Intent intent2_tc = new Intent();
			intent2_tc.putExtra("UserEntity", userEntity);
			intent2_tc.setClass(getActivity(), MySelfCommissionActivity.class);
			startActivity(intent2_tc);
			break;
		case R.id.llyt_shoppingcart:
			startActivity(new Intent(getActivity(), TrolleyActivity.class));
			break;
		// Sends the same DOT_HIDE action that the receiver's hide branch handles, then opens the
		// message screen.
		case R.id.llyt_message:
			getActivity().sendBroadcast(
					new Intent("com.u3c4u.b2bapp.ACTION_MESSAGE_DOT_HIDE"));
			Intent intent2sx = new Intent();
			intent2sx.setClass(getActivity(), MessageNewActivity.class);
			startActivity(intent2sx);
			break;
		case R.id.myshanghu_info:
			Intent intent2sh = new Intent();
			intent2sh.putExtra("UserEntity", userEntity);
			intent2sh.setClass(getActivity(), MyShanghuInfoActivity.class);
			startActivity(intent2sh);
			break;
		// Fetches shop details first; ShopAuthTask then opens the application screen with request
		// code 0, and returning from it reruns AuthStatusTask in onActivityResult.
		case R.id.llyt_myself_sh:
			new ShopAuthTask().execute();
			showProgressDialog(R.string.loading);
			break;
		case R.id.shanghu_yao:
			Intent intent2sy = new Intent();
			intent2sy.putExtra("UserEntity", userEntity);
			intent2sy.setClass(getActivity(), ShanghuResginActivity.class);
			startActivity(intent2sy);
			break;
		case R.id.llyt_myself_shake:
			Intent shakeint = new Intent(getActivity(), MyShakeActivity.class);
			shakeint.putExtra("UserEntity", userEntity);
			shakeint.putExtra("Bountyid", "5");
			shakeint.putExtra("Bountytype_id", "5");
			shakeint.putExtra("Bountytask_name", "摇一摇");
			startActivity(shakeint);
			break;
		case R.id.llyt_myfriends:
			// DownSellersTask passes its reply to getData, which opens either the friends list or
			// the error screen.
			new DownSellersTask().execute();
			showProgressDialog(R.string.loading);
			break;
		case R.id.llyt_setting_guide:
			Intent itg = new Intent(getActivity(), MySelfGuideActivity.class);
			itg.putExtra("UserEntity", userEntity);
			startActivity(itg);
			break;
		// 联系推广
		case R.id.llyt_setting_lxtg:
			startActivity(new Intent(getActivity(), ShanghuContactActivity.class));
			break;
		// 我的礼品
		case R.id.llyt_setting_gift:
			Intent giftintent = new Intent();
			giftintent.putExtra("UserEntity", userEntity);
			giftintent.setClass(getActivity(), MyGiftFragmentActivity.class);
			startActivity(giftintent);
			break;
		// 我的私财
		case R.id.llyt_private_monery:
			Intent privateMintent = new Intent();
			privateMintent.putExtra("UserEntity", userEntity);
			privateMintent.setClass(getActivity(), PrivateMoneyActivity.class);
			startActivity(privateMintent);
			break;
		// 系统设置
		case R.id.myself_setting:
			Intent itsetting = new Intent(getActivity(), MySetActivity.class);
			itsetting.putExtra("UserEntity", userEntity);
			startActivity(itsetting);
			break;
		case R.id.llyt_mystore:
			startActivity(new Intent(getActivity(), MyShopActivity.class));
			break;
		case R.id.lly_my_bottomred:
			// 去挣钱
			intent.setClass(getActivity(), ToMakeMoneyActivity.class);
			intent.putExtra("UserEntity", userEntity);
			startActivity(intent);
			break;
		// 积分兑换界面
		case R.id.lly_my_scoreshop:
			Intent pintent = new Intent(getActivity(), MyDuanHuanActivity.class);
			startActivity(pintent.putExtra("UserEntity",
					userEntity));
			break;
		// 收货地址
		case R.id.lly_my_addr:
			intent.putExtra("UserEntity", userEntity);
			intent.setClass(getActivity(), AddressActivity.class);
			// Opened for a result with request code ApiConfig.codeFirstAlt.
			startActivityForResult(intent, ApiConfig.codeFirstAlt);
			break;
		// 收益
		case R.id.linear_myself_revenue:
			// Type "0" users see the gold ticket screen for revenue; all other types see the
			// income screen with the current user.
			if (xml_type.equals("0")) {
				Intent goldIntent = new Intent(getActivity(),
						GoldTicketActivity.class);
				startActivity(goldIntent);
			} else {
				Intent intent2 = new Intent(getActivity(),
						MySelfInComeActivity.class);
				intent2.putExtra("UserEntity", userEntity);
				startActivity(intent2);
			}
			break;
		// 津贴
		case R.id.linear_myself_subsidies:
			Intent intent3 = new Intent();
			intent3.putExtra("UserEntity", userEntity);
			intent3.setClass(getActivity(), MyPrivateMoneryDetalActivity.class);
			startActivity(intent3);
			// Marks subsidy records of type "1" as read at the same moment the detail screen
			// opens; the reply isn't used.
			new SetReadWaterTask().execute("1");
			break;
		// 红包
		case R.id.linear_myself_red:
			// RedPacketTask opens the red-packet screen with request code 2, so returning from it
			// reloads the user and the red count in onActivityResult.
			new RedPacketTask().execute();
			showProgressDialog(R.string.loading);
			break;
		// 优惠券
		case R.id.linear_myself_coupon:
			Intent intent1 = new Intent(getActivity(), MyCouPonActivity.class);
			intent1.putExtra("UserEntity", userEntity);
			startActivity(intent1);
			break;
		// 余额
		case R.id.llyt_ye:
			showProgressDialog(R.string.loading);
			// WalletTask fetches the wallet before opening the balance screen, which gets the Data
			// object as its "json" extra.
			new WalletTask().execute();
			break;
		case R.id.llyt_myself_wallet:
			startActivity(new Intent(getActivity(),
					MySelfWalletActivity.class));
			break;
		// 订单
		// 待付款
		case R.id.lly_my_orderdfk:
			Intent orderIntent_1 = new Intent();
			orderIntent_1.putExtra("UserEntity", userEntity);
			// orderNum 1, 2 and 3 pick the unpaid, to-ship and to-receive views of the same order
			// screen; the all-orders row passes no orderNum.
			orderIntent_1.putExtra("orderNum", 1);
			orderIntent_1.setClass(getActivity(),
					OrderManagementFragmentActivity.class);
			startActivity(orderIntent_1);
			break;
		// 待发货
		case R.id.lly_my_orderdfh:
			Intent orderIntent_2 = new Intent();
			orderIntent_2.putExtra("UserEntity", userEntity);
			orderIntent_2.putExtra("orderNum", 2);
			orderIntent_2.setClass(getActivity(),
					OrderManagementFragmentActivity.class);
			startActivity(orderIntent_2);
			break;
		// 待收货
		case R.id.lly_my_orderdsh:
			Intent orderIntent_3 = new Intent();
			orderIntent_3.putExtra("UserEntity", userEntity);
			orderIntent_3.putExtra("orderNum", 3);
			orderIntent_3.setClass(getActivity(),
					OrderManagementFragmentActivity.class);
			startActivity(orderIntent_3);
			break;
			case R.id.lly_my_ordersh:
			startActivity(new Intent(getActivity(), ChatMyShopActivity.class));
			break;
		// 全部订单
		case R.id.llyt_myself_order:
			Intent orderIntent_4 = new Intent();
			orderIntent_4.putExtra("UserEntity", userEntity);
			orderIntent_4.setClass(getActivity(),
					OrderManagementFragmentActivity.class);
			startActivity(orderIntent_4);
			break;
		// 店铺设置
		case R.id.lly_my_shopset:
			intent.setClass(getActivity(), NewMyShopSetActivity.class);
			intent.putExtra("UserEntity", userEntity);
			// Shop settings open with request code 104.
			startActivityForResult(intent, 104);
			break;
		// 店铺分享
		case R.id.lly_my_shopshare:
			share();
			break;
		// 商品管理
		case R.id.lly_my_shopmanger:
			intent.putExtra("UserEntity", userEntity);
			intent.setClass(getActivity(), ShoppingManageActivity.class);
			startActivity(intent);
			break;
		// 优选学院
		case R.id.lly_my_yxxy:
			startActivity(new Intent(getActivity(),
					SchoolMessageListActivity.class).putExtra("UserEntity",
					userEntity).putExtra("title",
					getString(R.string.order_manage_school)).putExtra("type",
					1));
			break;
		case R.id.llyt_myself_user:
			Intent userinfo = new Intent(getActivity(), MyUserActivity.class);
			userinfo.putExtra("UserEntity", userEntity);
			// Request code 2 makes onActivityResult reload the user and the red count when this
			// screen returns; the avatar tap uses the same code.
			startActivityForResult(userinfo, 2);
			break;
		case R.id.llyt_option_text:
			Intent infoIntent = new Intent(getActivity(),
					MySelfDetailActivity.class);
			infoIntent.putExtra("UserEntity", userEntity);
			getActivity().startActivity(infoIntent);
			break;
		case R.id.usericon:
			Intent iuserinfo = new Intent(getActivity(), MyUserActivity.class);
			iuserinfo.putExtra("UserEntity", userEntity);
			startActivityForResult(iuserinfo, 2);
			break;
		// 签到
		case R.id.myself_nosign:
			myselfScore();
			break;
		default:
			break;
		}
	}

	/**
	 * Draws type "0" level icons, one per character of leveldis. Each digit minus one picks the
	 * icon: 1 star, 2 moon, 3 sun, 4 crown, 0 a white dash. Example "1123" gives star, star, moon,
	 * sun. Digits above 4 add nothing, and a non-digit makes parseInt throw.
	 */
	private void level() {
		String leveldis = userEntity.getLeveldis();
		for (int i = 0; i < leveldis.length(); i++) {
			String levelstar = leveldis.substring(i, i + 1);
			int levelstardis = Integer.parseInt(levelstar) - 1;
			if (i != -1) {
				if (levelstardis == 0) {
					TextView tv = new TextView(getActivity());
					tv.setTextSize(3);
					tv.setBackgroundResource(R.drawable.user_level_star);
					mLevel.addView(tv);
				} else if (levelstardis == 1) {
					TextView tv = new TextView(getActivity());
					tv.setTextSize(3);
					tv.setBackgroundResource(R.drawable.user_level_moon);
					mLevel.addView(tv);
				} else if (levelstardis == 2) {
					TextView tv = new TextView(getActivity());
					tv.setTextSize(3);
					tv.setBackgroundResource(R.drawable.user_level_sun);
					mLevel.addView(tv);
				} else if (levelstardis == 3) {
					TextView tv = new TextView(getActivity());
					tv.setTextSize(3);
					tv.setBackgroundResource(R.drawable.user_level_crown);
					mLevel.addView(tv);
				} else if (levelstardis == -1) {
					TextView tv = new TextView(getActivity());
					tv.setTextSize(12);
					tv.setText("—");
					tv.setTextColor(getResources().getColor(R.color.white));
					mLevel.addView(tv);
				}
			}
		}

	}

	// 商户的等级
	private void level_sh() {
		String leveldis = userEntity.getLeveldis();

		for (int i = 0; i < leveldis.length(); i++) {

			String levelstar = leveldis.substring(i, i + 1);
			int levelstardis = Integer.parseInt(levelstar) - 1;
			if (i != -1) {

				if (levelstardis == 0) {
					TextView tv = new TextView(getActivity());
					tv.setTextSize(3);
					tv.setBackgroundResource(R.drawable.heart_seller);
					mLevel.addView(tv);
				} else if (levelstardis == 1) {
					TextView tv = new TextView(getActivity());
					tv.setTextSize(3);
					tv.setBackgroundResource(R.drawable.diamond_seller);
					mLevel.addView(tv);
				} else if (levelstardis == 2) {
					TextView tv = new TextView(getActivity());
					tv.setTextSize(3);
					tv.setBackgroundResource(R.drawable.crown_seller_red);
					mLevel.addView(tv);
				} else if (levelstardis == 3) {
					TextView tv = new TextView(getActivity());
					tv.setTextSize(3);
					tv.setBackgroundResource(R.drawable.user_level_crown);
					mLevel.addView(tv);
				} else if (levelstardis == -1) {
					TextView tv = new TextView(getActivity());
					tv.setTextSize(12);
					tv.setText("—");
					tv.setTextColor(getResources().getColor(R.color.white));
					mLevel.addView(tv);
				}
			}
		}

	}

	// 推广等级
	private void level_tg() {

		if (userEntity.getLeveldis().equals("1")
				|| userEntity.getLeveldis().equals("0")) {
			TextView tv = new TextView(getActivity());
			tv.setTextSize(12);
			tv.setTextColor(getResources().getColor(R.color.white));
			mLevel.addView(tv);
			levels_typetxt.setText("初始认证推广");
		} else if (userEntity.getLeveldis().equals("2")) {
			TextView tv = new TextView(getActivity());
			tv.setTextSize(3);
			tv.setBackgroundResource(R.drawable.iron48);
			tv.setTextColor(getResources().getColor(R.color.white));
			mLevel.addView(tv);
			levels_typetxt.setText("铁牌推广");
		} else if (userEntity.getLeveldis().equals("3")) {
			TextView tv = new TextView(getActivity());
			tv.setTextSize(3);
			tv.setBackgroundResource(R.drawable.bronze48);
			tv.setTextColor(getResources().getColor(R.color.white));
			mLevel.addView(tv);
			levels_typetxt.setText("铜牌推广");
		} else if (userEntity.getLeveldis().equals("4")) {
			TextView tv = new TextView(getActivity());
			tv.setTextSize(3);
			tv.setBackgroundResource(R.drawable.silver48);
			tv.setTextColor(getResources().getColor(R.color.white));
			mLevel.addView(tv);

			levels_typetxt.setText("银牌推广");
		} else if (userEntity.getLeveldis().equals("5")) {
			TextView tv = new TextView(getActivity());
			tv.setTextSize(3);
			tv.setBackgroundResource(R.drawable.gold48);
			tv.setTextColor(getResources().getColor(R.color.white));
			mLevel.addView(tv);
			levels_typetxt.setText("金牌推广");
		} else if (userEntity.getLeveldis().equals("6")) {
			TextView tv = new TextView(getActivity());
			tv.setTextSize(3);
			tv.setBackgroundResource(R.drawable.pt48);
			tv.setTextColor(getResources().getColor(R.color.white));
			mLevel.addView(tv);
			levels_typetxt.setText("铂金推广");
		} else if (userEntity.getLeveldis().equals("7")) {
			TextView tv = new TextView(getActivity());
			tv.setTextSize(3);
			tv.setBackgroundResource(R.drawable.diamond_48);
			tv.setTextColor(getResources().getColor(R.color.white));
			mLevel.addView(tv);

			levels_typetxt.setText("钻石推广");
		}

	}

	/**
	 * Levels "1" to "8" add the matching v1 to v8 icon and set no label text; other values add
	 * nothing.
	 */
	private void level_xs() {
		if (userEntity.getLeveldis().equals("1")) {
			TextView tv = new TextView(getActivity());
			tv.setTextSize(3);
			tv.setBackgroundResource(R.drawable.v1_48);
			mLevel.addView(tv);
		} else if (userEntity.getLeveldis().equals("2")) {
			TextView tv = new TextView(getActivity());
			tv.setTextSize(3);
			tv.setBackgroundResource(R.drawable.v2_48);
			mLevel.addView(tv);

		} else if (userEntity.getLeveldis().equals("3")) {
			TextView tv = new TextView(getActivity());
			tv.setTextSize(3);
			tv.setBackgroundResource(R.drawable.v3_48);
			mLevel.addView(tv);

		} else if (userEntity.getLeveldis().equals("4")) {
			TextView tv = new TextView(getActivity());
			tv.setTextSize(3);
			tv.setBackgroundResource(R.drawable.v4_48);
			mLevel.addView(tv);

		} else if (userEntity.getLeveldis().equals("5")) {
			TextView tv = new TextView(getActivity());
			tv.setTextSize(3);
			tv.setBackgroundResource(R.drawable.v5_48);
			mLevel.addView(tv);

		} else if (userEntity.getLeveldis().equals("6")) {
			TextView tv = new TextView(getActivity());
			tv.setTextSize(3);
			tv.setBackgroundResource(R.drawable.v6_48);
			mLevel.addView(tv);

		} else if (userEntity.getLeveldis().equals("7")) {
			TextView tv = new TextView(getActivity());
			tv.setTextSize(3);
			tv.setBackgroundResource(R.drawable.v7_48);
			mLevel.addView(tv);

		} else if (userEntity.getLeveldis().equals("8")) {
			TextView tv = new TextView(getActivity());
			tv.setTextSize(3);
			tv.setBackgroundResource(R.drawable.v8_48);
			mLevel.addView(tv);
		}
	}

	// 签到方法
	private void myselfScore() {
		if (NetworkUtil.isNetworkAvailable()) {
			new SignInTask().execute();
		} else {
			ToastUtils.showToastResId(R.string.networkerr);
		}

	}

	// 用最新的用户数据刷新UI
	private void resetView() {
		userid.setText("(NO." + userEntity.getSeller_id() + ")");
		if (!TextUtils.isEmpty(userEntity.getLogo_url())) {
			AvatarLoader.loadRoundAvatar(getActivity(),
					userEntity.getLogo_url(), uHederphoto, "1");
		}
		mLevel.removeAllViews();
		dt_layout();
		Double yishou = Double.parseDouble(userEntity.getAllIncome())
				+ Double.parseDouble(userEntity.getAllCommission());
		if (!xml_type.equals("0")) {
			mYShow.setText(NetworkUtil.formatMoney("" + yishou, 2));
		} else {
			mYShow.setText(NetworkUtil
					.formatMoney("" + userEntity.gold_amount, 2));
		}
		mRed.setText(NetworkUtil.formatMoney(
				"" + userEntity.getRed_amount(), 2));
		mYongjin.setText(NetworkUtil.formatMoney(
				"" + userEntity.getAll_virtual_amount(), 2));
		mCouPon.setText("" + userEntity.getCoupons_count());
		mPrestige.setText(userEntity.getPrestige());
		if (TextUtils.isEmpty(userEntity.getSeller_name())) {
			mMyself_name.setText(userEntity.getMobile());
		} else {
			mMyself_name.setText(userEntity.getSeller_name());
		}
		int rank = Integer.parseInt(userEntity.getRank());
		int oldrank = Integer.parseInt(userEntity.getOld_rank());
		if (rank > oldrank) {
			mRank.setText(userEntity.getRank());
			mImageRank.setBackgroundResource(R.drawable.myselfup);
			mImageRank.setVisibility(View.VISIBLE);
		} else if (rank < oldrank) {
			mRank.setText(userEntity.getRank());
			mImageRank.setBackgroundResource(R.drawable.myselfdown);
			mImageRank.setVisibility(View.VISIBLE);
		} else {
			mRank.setText("—");
		}
		mMyself_score_txt.setText(userEntity.getScore());
		if (userEntity.getSign_statu().equals("1")) {
			lly_mMyself_score.setVisibility(View.VISIBLE);
			myself_nosign.setVisibility(View.GONE);
			dt_signscore.setBackgroundResource(R.drawable.dt_undo);
			mMysign_score.setText("已连续签到" + userEntity.getSign_time() + "天");
			mMysign_score.setVisibility(View.VISIBLE);
			lly_mMyself_score.setEnabled(false);
			lly_mMyself_score.setBackgroundResource(R.drawable.myself_level);
			dt_signscore.setVisibility(View.VISIBLE);
		} else if (userEntity.getSign_statu().equals("0")) {
			lly_mMyself_score.setVisibility(View.GONE);
			myself_nosign.setVisibility(View.VISIBLE);

		}
		if (xml_type.equals("0")) {
			yue.setText("￥"
					+ NetworkUtil.formatMoney(
							"" + userEntity.balance_amount, 2));
			xb_wjs.setText("￥"
					+ NetworkUtil.formatMoney(
							"" + userEntity.no_settlement_amount, 2));
		}
	}

	/**
	 * Handles the DownSellersTask reply. Code "0000" opens the friends list; any other code, or a
	 * null reply, opens the error screen. A reply that isn't valid JSON opens nothing.
	 */
	private void getData(String jsonObject) {
		hideProgressDialog();
		if (jsonObject != null) {
			JSONObject json;
			try {
				json = new JSONObject(jsonObject);
				String code = json.getString("Code");
				if (code.equals("0000")) {
					Intent myfriendsIntent = new Intent(getActivity(),
							MyFriendsActivity.class);
					myfriendsIntent.putExtra("UserEntity", userEntity);
					startActivity(myfriendsIntent);
				} else {
					hideProgressDialog();
					Intent myfriendsEmptyIntent = new Intent(getActivity(),
							MyFriendsErrorShowActivity.class);
					myfriendsEmptyIntent.putExtra("UserEntity", userEntity);
					startActivity(myfriendsEmptyIntent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Intent myfriendsEmptyIntent = new Intent(getActivity(),
					MyFriendsErrorShowActivity.class);
			myfriendsEmptyIntent.putExtra("UserEntity", userEntity);
			startActivity(myfriendsEmptyIntent);
		}

	}

	/**
	 * Posts a get_redall request and toggles the red count label. On "0000", a no_open of 0 hides
	 * it, and any other value shows it without changing its text. Other codes show the reply's
	 * Message, and a null reply shows the data error toast.
	 */
	private void getUpdateTaskRedNum() {
		try {
			JSONObject localJSONObject = new JSONObject();
			localJSONObject.put("ActivityAction", "get_redall");
			localJSONObject.put("user_id", userEntity.getSeller_id());
			localJSONObject.put("user_type", "0");
			String str = localJSONObject.toString();
			new AsyncHttpUtils().post(str, ApiConfig.activityMainMethod,
					ApiConfig.activityServiceUrl,
					new AsyncHttpUtils.OnResponseListener() {
						// An unparsable reply returns silently, after the spinner has been hidden.
						private void handleResult(String paramString) {
							hideProgressDialog();
							if (paramString != null) {
								JSONObject paramJSONObject;
								try {
									paramJSONObject = new JSONObject(
											paramString);
								} catch (JSONException e) {
									e.printStackTrace();
									return;
								}
								try {
									String code = paramJSONObject
											.getString("Code");
									String msgs = paramJSONObject
											.getString("Message");
									if (code.equals("0000")) {

										String dataStr = paramJSONObject
												.getString("Data");
										JSONObject dataObject = new JSONObject(
												dataStr);
										// no_open is read as a string and converted with
										// Integer.valueOf, so a non-numeric value throws and is
										// caught in onResponse.
										if (Integer.valueOf(dataObject
												.getString("no_open")) == 0) {
											Rednum.setVisibility(View.GONE);
										} else if (Integer.valueOf(dataObject
												.getString("no_open")) >= 99) {
											Rednum.setVisibility(View.VISIBLE);
										} else {
											Rednum.setVisibility(View.VISIBLE);
										}

									} else {
										showToast(msgs);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								showToast(R.string.dataerr);
							}
						}

						@Override
						public void onResponse(int paramInt, String s,
											   Throwable paramThrowable) {
							// Any exception from handling, for example getView being null after
							// the view was destroyed, is printed.
							try {
								handleResult(s);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts getcart_info for the user and shows the cart count badge, based on the total of number
	 * over every product in every group. Example [[2,3],[1]] shows "6", a total of 120 shows
	 * "99+", and 0 keeps the badge hidden.
	 */
	private void getCartInfoTask() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("orderAction", "getcart_info");
			jsonObject.put("user_id", userEntity.getSeller_id());

			new AsyncHttpUtils().post(jsonObject.toString(),
					ApiConfig.shoppingCartInfoMethod,
					ApiConfig.orderServiceUrlAlt,
					new AsyncHttpUtils.OnResponseListener() {

						@Override
						public void onResponse(int statusCode, String result,
											   Throwable t) {
							try {
								handleResult(result);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						private void handleResult(String result)
								throws Exception {
							// The badge is hidden before parsing, so a failed or empty reply
							// leaves no stale count on screen.
							getView().findViewById(R.id.trolley_label)
									.setVisibility(View.GONE);
							CartInfoResponse response = JsonUtil.fromJson3(
									result, CartInfoResponse.class);
							// A successful reply with null or empty Data leaves the badge hidden;
							// a failure shows the reply's Message or, without one, the request
							// error toast.
							if (response != null
									&& !TextUtils.isEmpty(response.Code)
									&& response.Code.equals("0000")) {
								if (response.Data != null
										&& response.Data.size() != 0) {
									int number = 0;
									for (int i = 0; i < response.Data.size(); i++) {
										List<ProductCartInfoEntity> products = response.Data
												.get(i);
										if (products != null
												&& products.size() != 0) {
											for (int j = 0; j < products.size(); j++) {
												number = number
														+ products.get(j).number;
											}
										}
									}
									if (number <= 0) {
										getView().findViewById(R.id.trolley_label)
												.setVisibility(View.GONE);
									} else if (number > 0 && number <= 99) {
										getView().findViewById(R.id.trolley_label)
												.setVisibility(View.VISIBLE);
										((TextView) getView().findViewById(R.id.trolley_label))
												.setText(String.valueOf(number));
									} else if (number > 99) {
										getView().findViewById(R.id.trolley_label)
												.setVisibility(View.VISIBLE);
										((TextView) getView().findViewById(R.id.trolley_label))
												.setText("99+");
									} else {
										getView().findViewById(R.id.trolley_label)
												.setVisibility(View.GONE);
									}
								}

							} else if (response != null
									&& !TextUtils.isEmpty(response.Message)) {
								showToast(response.Message);
							} else {
								showToast(R.string.requesterror);
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches returning screens by request code. Code 2 reloads the user and the red count,
	 * code 0 re-queries the authentication status, and the QQ share code hands its data to
	 * qqShareListener. Code 0 with RESULT_OK and a data URI also resolves the URI's path.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result with request code 2 triggers the reload, whatever the resultCode.
		if (requestCode == 2) {
			showProgressDialog(R.string.loading);
			initData();
			getUpdateTaskRedNum();
		}
		//商户认证
		if (requestCode == 0) {
			new AuthStatusTask().execute();
			showProgressDialog(R.string.loading);
		}
		super.onActivityResult(requestCode, resultCode, data);
		//QQ分享
		if (requestCode == 10103) {
			if (resultCode == Activity.RESULT_OK) {
				Tencent.handleResultData(data, qqShareListener);
			}
		}

		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getData() != null) {
					Uri uri = data.getData();
					FileUtils2.getPathFromUri(getActivity(), uri);
				}
			}
		}
	}

	/**
	 * Receives the outcome of a QQ share; none of its callbacks changes the screen.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			if (shareType == 5) {
			} else {
			}
		}

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
		}
	};

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	private void enableSwipeRefresh(boolean enable) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Maps the pager position onto the dots by taking it modulo the ad count. With three ads, page
	 * 7 marks dot 1. All dots are re-enabled first and then the current one is disabled; with no
	 * ads nothing changes.
	 */
	@Override
	public void onPageSelected(int position) {
		try {
			if (adapter.getList().size() != 0) {
				position = position % adapter.getList().size();
				for (int i = 0; i < llyt_dots.getChildCount(); i++) {
					((ImageView) llyt_dots.getChildAt(i)).setEnabled(true);
				}
				((ImageView) llyt_dots.getChildAt(position)).setEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTouch(boolean ablersafresh) {
		enableSwipeRefresh(ablersafresh);
	}

	// 分享
	private IWXAPI api;
	/**
	 * Filled by ShopInfoTask; share does nothing until it is non-null.
	 */
	private MyShopEntity myShopEntity = null;
	/**
	 * Passed to SharePanel, and also checked in qqShareListener.onCancel.
	 */
	private int shareType = 1;
	/**
	 * Builds the shop share from the cached "shopurl" preference and myShopEntity. An empty or
	 * "null" announcement becomes "我的店铺". An empty or "null" shop name falls back to the seller
	 * name, then to the mobile number. An empty or "null" image URL falls back to a fixed default
	 * image. A null or empty shopurl makes it do nothing, while the literal "null" shows the
	 * "后台错误" toast.
	 */
	private void share() {

		if (myShopEntity != null) {
			String shareUrl = PreferenceHelper.getInstance().getPreferences()
					.getString("shopurl", null);
			String shareContent = myShopEntity.getAnnouncement();
			String shareImage = null;
			String shareTitle = null;
			if (!TextUtils.isEmpty(shareUrl)) {
				if (shareContent.isEmpty() || shareContent.equals("")
						|| shareContent.equals("null")) {
					shareContent = "我的店铺";
				} else {
					shareContent = myShopEntity.getAnnouncement();
				}
				if (myShopEntity.getShopName().isEmpty()
						|| myShopEntity.getShopName().equals("")
						|| myShopEntity.getShopName().equals("null")) {
					String sellerName = userEntity.getSeller_name();
					if (sellerName == null
							|| sellerName.isEmpty()
							|| sellerName.equals("")
							|| sellerName.equals("null")) {
						shareTitle = userEntity.getMobile();
					} else {
						shareTitle = sellerName;
					}
				} else {
					shareTitle = myShopEntity.getShopName();
				}
				if (myShopEntity.getShopImgUrl().isEmpty()
						|| myShopEntity.getShopImgUrl().equals("")
						|| myShopEntity.getShopImgUrl().equals("null")) {
					shareImage = "http://static.example/upload/user/0/default.jpg";
				} else {
					shareImage = myShopEntity.getShopImgUrl();
				}
				if (shareUrl.isEmpty() || shareUrl.equals("")
						|| shareUrl.equals("null")) {
					showToast("后台错误");
				} else {
					SharePanel sharePanel = new SharePanel(getActivity(), shareImage, api,
							shareUrl, shareTitle, shareContent, shareType,
							userEntity.getSeller_id(), "0");
					LogUtil.log("分享店铺地址", shareUrl);
					// The panel is anchored on the activity's R.id.parent view.
					sharePanel.show(getActivity().findViewById(R.id.parent));
				}
			}
		}
	}

	// 查询商店认证状态
	public class AuthStatusTask extends AsyncTask<Object, String, String> {

		/**
		 * Requests shop details with the seller id as both seller_id and shops_id; any failure
		 * leaves the result null.
		 */
		@Override
		protected String doInBackground(Object... args) {
			String result = null;
			try {
				JSONObject item = new JSONObject();
				item.put("sellerAction", "get_shops_details");
				item.put("seller_id", userEntity.getSeller_id());
				item.put("shops_id", userEntity.getSeller_id());
				String param = item.toString();
				SoapClient sp = new SoapClient();
				result = sp.postSoap(param, ApiConfig.sellerMainMethod,
						ApiConfig.loginServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				handleResult(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Maps the authentication status onto the status label. Empty Data means "未上传", and status
		 * 0 to 3 means uploaded, under review, verified or rejected. Other status values or codes
		 * leave the label unchanged, and a null reply shows the data error toast.
		 */
		private void handleResult(String result) {
			hideProgressDialog();
			if (result != null) {
				try {
					JSONObject dataObject = new JSONObject(result);
					String code = dataObject.getString("Code");
					if (code.equals("0000")) {
						String data = dataObject.getString("Data");
						if (TextUtils.isEmpty(data)) {
							shanghu_status.setText("未上传");
						} else {
							JSONObject jsondata = new JSONObject(data);
							String status = jsondata.getString("status");
							if (status.equals("0")) {
								shanghu_status.setText("已上传");
							} else if (status.equals("1")) {
								shanghu_status.setText("审核中");
							} else if (status.equals("2")) {
								shanghu_status.setText("已认证");
							} else if (status.equals("3")) {
								shanghu_status.setText("驳回");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToast(R.string.dataerr);
			}
		}
	}

	// 申请商户
	public class ShopAuthTask extends AsyncTask<Object, String, String> {

		/**
		 * Sends the same shop-details request as AuthStatusTask, but here it decides whether the
		 * application screen opens.
		 */
		@Override
		protected String doInBackground(Object... args) {
			String result = null;
			try {
				JSONObject item = new JSONObject();
				item.put("sellerAction", "get_shops_details");
				item.put("seller_id", userEntity.getSeller_id());
				item.put("shops_id", userEntity.getSeller_id());

				String param = item.toString();
				SoapClient sp = new SoapClient();
				result = sp.postSoap(param, ApiConfig.sellerMainMethod,
						ApiConfig.loginServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				handleResult(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * On "0000" it passes the raw Data string as the "DATA" extra and opens the application
		 * screen for a result with request code 0; other codes show the reply's Message.
		 */
		private void handleResult(String result) {
			hideProgressDialog();
			if (result != null) {
				try {
					JSONObject dataObject = new JSONObject(result);
					String code = dataObject.getString("Code");
					if (code.equals("0000")) {
						Intent intent = new Intent();
						intent.putExtra("UserEntity", userEntity);
						intent.putExtra("DATA", dataObject.getString("Data"));
						intent.setClass(getActivity(), ShangHuRZActivity.class);
						startActivityForResult(intent, 0);
					} else {
						showToast(dataObject.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToast(R.string.dataerr);
			}
		}
	}

	// 查询商店相关数据
	public class ShopInfoTask extends AsyncTask<String, Integer, String> {

		/**
		 * Requests shop data only when some connection is available; otherwise the result stays
		 * null.
		 */
		@Override
		protected String doInBackground(String... args) {
			String result = null;
			try {
				boolean isWifiAvailable = NetworkUtil.isWifiConnected();
				boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable();
				if (isWifiAvailable || isNetworkAvailable) {
					JSONObject item = new JSONObject();
					item.put("goodAction", "get_seller");
					item.put("seller_id", userEntity.getSeller_id());
					String param = item.toString();
					SoapClient sp = new SoapClient();
					result = sp.postSoap(param, ApiConfig.mainShowGoodsAltMethod,
							ApiConfig.goodsWebServiceUrlB);
				} else {
					showToast("亲，没网络哦");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				handleResult(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * refreshComplete runs before parsing, so pull-to-refresh ends even when the reply can't
		 * be parsed; a null reply then throws and is caught in onPostExecute.
		 */
		@SuppressLint("NewApi")
		private void handleResult(String result) throws Exception {
			hideProgressDialog();
			mPtrFrame.refreshComplete();
			JSONObject json = new JSONObject(result);
			// Success is judged by a Message of "成功", not by Code. Any other Message is shown as a
			// toast.
			if (json.has("Message") && json.getString("Message").equals("成功")) {
				String data = json.getString("Data");
				if (data.isEmpty() || data.equals("")
						|| data.equals("null")) {
					// Empty or "null" Data sends "没有数据" to the application's shared handler
					// instead of showing a toast here.
					MaisidiApplication.getInstance().handler.obtainMessage(0,
							"没有数据").sendToTarget();
				} else {
					JSONArray jsonArray = new JSONArray(data);
					// Each array element replaces myShopEntity, so with two shops the second one
					// is what share uses.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = jsonArray.getJSONObject(i);
						myShopEntity = new MyShopEntity();
						myShopEntity.setSeller_id(userEntity.getSeller_id());
						myShopEntity.setShopImgUrl(jsonData
								.getString("zshoplogo"));
						myShopEntity.setShopName(jsonData
								.getString("zshop_name"));
						myShopEntity.setSignboardUrl(jsonData
								.getString("paper_img"));
						myShopEntity.setAnnouncement(jsonData
								.getString("zannouncement"));
						myShopEntity
								.setVisitorNum(jsonData.getString("visitors"));
						myShopEntity.setTotalSalesNum(jsonData
								.getString("salenum"));
						myShopEntity
								.setAddSellingNum(jsonData.getString("goodsnum"));
						myShopEntity
								.setCustome_num(jsonData.getString("clientnum"));
						myShopEntity.setAccomplishorder(jsonData
								.getString("accomplishorder"));
						myShopEntity
								.setAllorder(jsonData.getString("allorder"));
						myShopEntity
								.setCloseOrder(jsonData.getString("closeOrder"));
						myShopEntity.setConsignmentOrder(jsonData
								.getString("consignmentOrder"));
						myShopEntity.setObligationOrder(jsonData
								.getString("obligationOrder"));
						myShopEntity.setSendgoodsOrder(jsonData
								.getString("SendgoodsOrder"));
						// The profit and pricing fields are read only when the element has an
						// is_default key.
						if (jsonData.has("is_default")) {
							myShopEntity
									.setIs_default(jsonData.getString("is_default"));
							myShopEntity.setProfit_type(jsonData
									.getString("profit_type"));
							myShopEntity.setProfit_value(jsonData
									.getString("profit_value"));
							myShopEntity.setPricing_strategy(jsonData
									.getString("pricing_strategy"));
						}

					}

				}
			} else if (json.has("Message") && json.getString("Message").equals("数据错误")) {
				showToast(json.getString("Message"));
			} else {
				showToast((json.getString("Message")));
			}
		}

	}

	//查询订单状态
	public class OrderNumTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... args) {
			String result = null;
			try {
				JSONObject localJSONObject = new JSONObject();
				localJSONObject.put("orderAction", "get_order_num");
				localJSONObject.put("seller_id", userEntity.getSeller_id());
				String str = localJSONObject.toString();
				SoapClient sp = new SoapClient();
				result = sp.postSoap(str, ApiConfig.orderActionMainMethod,
						ApiConfig.orderServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				handleResult(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Sets the three order badges and the private-money marker from the counts. Each count
		 * hides its badge at 0, shows "99+" from 99 up, and otherwise shows the number. Example
		 * pay_num "45" shows "45" and "99" shows "99+". virtual_point only toggles privatenum's
		 * visibility.
		 */
		private void handleResult(String result) {
			hideProgressDialog();
			if (result != null) {
				try {
					JSONObject jsonData = new JSONObject(result);
					String code = jsonData.getString("Code");
					String message = jsonData.getString("Message");
					if (code.equals("0000")) {
						String data = jsonData.getString("Data");
						JSONObject jsondata = new JSONObject(data);
						if (Integer.valueOf(jsondata.getString("pay_num")) == 0) {
							daifukuan_num.setVisibility(View.GONE);
						} else if (Integer.valueOf(jsondata
								.getString("pay_num")) >= 99) {
							daifukuan_num.setVisibility(View.VISIBLE);
							daifukuan_num.setText("99+");
						} else {
							daifukuan_num.setVisibility(View.VISIBLE);
							daifukuan_num.setText(jsondata
									.getString("pay_num"));
						}
						if (Integer.valueOf(jsondata.getString("send_num")) == 0) {
							daifahuo_num.setVisibility(View.GONE);
						} else if (Integer.valueOf(jsondata
								.getString("send_num")) >= 99) {
							daifahuo_num.setVisibility(View.VISIBLE);
							daifahuo_num.setText("99+");
						} else {
							daifahuo_num.setVisibility(View.VISIBLE);
							daifahuo_num.setText(jsondata
									.getString("send_num"));
						}
						if (Integer.valueOf(jsondata.getString("shipped_num")) == 0) {
							daishouhuo_num.setVisibility(View.GONE);
						} else if (Integer.valueOf(jsondata
								.getString("shipped_num")) >= 99) {
							daishouhuo_num.setVisibility(View.VISIBLE);
							daishouhuo_num.setText("99+");
						} else {
							daishouhuo_num.setVisibility(View.VISIBLE);
							daishouhuo_num.setText(jsondata.getString("shipped_num"));
						}
						if (Integer.valueOf(jsondata.getString("virtual_point")) == 0) {
							privatenum.setVisibility(View.GONE);
						} else {
							privatenum.setVisibility(View.VISIBLE);
						}
					} else {
						showToast(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToast(R.string.dataerr);
			}
		}
	}

	// 查询钱包数据
	public class WalletTask extends AsyncTask<String, Integer, String> {
		/**
		 * Stays null when offline, so onPostExecute also shows the data error toast after the
		 * network error is posted to the application's handler.
		 */
		private String walletJson = null;

		@Override
		protected String doInBackground(String... args) {
			try {
				if (NetworkUtil.isNetworkAvailable()) {
					JSONObject item = new JSONObject();
					item.put("sellerAction", "get_my_wallet");
					item.put("seller_id", userEntity.getSeller_id());
					item.put("type", "1");
					String param = item.toString();
					SoapClient sp = new SoapClient();
					walletJson = sp.postSoap(param, ApiConfig.sellerMainMethod,
							ApiConfig.loginServiceUrl);
				} else {
					MaisidiApplication
							.getInstance()
							.handler
							.obtainMessage(0, Integer.valueOf(R.string.networkerr))
							.sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return walletJson;
		}

		@Override
		protected void onPostExecute(String result) {
			openWalletActivity(result);
		}

		/**
		 * On "0000" it re-serialises the Data object and passes it as the "json" extra to the
		 * balance screen; other codes show the reply's Message.
		 */
		private void openWalletActivity(String result) {
			hideProgressDialog();
			if (result == null) {
				showToast(R.string.dataerr);
			} else {
				try {
					JSONObject dataObject = new JSONObject(result);
					if (dataObject.getString("Code").equals("0000")) {
						JSONObject data = new JSONObject(dataObject.
								getString("Data"));
						Intent intent = new Intent(getActivity(),MySelfWalletYuEActivity.class);
						intent.putExtra("json",data.toString());
						MyselfFragment.this.startActivity(intent);
					} else {
						showToast(dataObject.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 签到提交表达
	public class SignInTask extends AsyncTask<String, Integer, String> {

		/**
		 * Raw sign-in reply; only a JSONException is caught while building the request.
		 */
		private String signResult = null;

		@Override
		protected String doInBackground(String... args) {
			try {
				JSONObject item = new JSONObject();
				item.put("signAction", "signin_seller_in");
				item.put("mobile", userEntity.getMobile());
				String param = item.toString();
				SoapClient sp = new SoapClient();
				signResult = sp.postSoap(param,
						ApiConfig.signInMainMethod,
						ApiConfig.experienceServiceUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return signResult;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				handleResult(result);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * A null reply toasts "签到失败". On "0000" it writes 1 to guide state (2,6), stores today's
		 * formatted date under "sign_statuold", toasts the points gained, and reloads the user
		 * through initData behind a spinner. Example: a signin_score of "5" shows "签到成功+5积分".
		 */
		private void handleResult(String result) {
			try {
				if (result == null) {
					ToastUtils.showToast("签到失败");
				} else {
					JSONObject json = new JSONObject(result);
					String code = json.getString("Code");
					String msg = json.getString("Message");
					if (code.equals("0000")) {
						JSONObject data = new JSONObject(json.getString("Data"));
						AppDatabase.getInstance().updateGuideByStep(2, 6, 1);
						PreferenceHelper
								.getInstance()
								.putString("sign_statuold",
										NetworkUtil
												.formatDate(System
														.currentTimeMillis()));
						ToastUtils.showToast("签到成功"+"+"+data.getString("signin_score")+"积分");
						showProgressDialog(R.string.loading);
						initData();
					} else {
						ToastUtils.showToast(msg);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	// 查询用户红包信息
	public class RedPacketTask extends AsyncTask<String, Integer, String> {

		/**
		 * Sends the same get_redall request as getUpdateTaskRedNum, but through SOAP, and uses the
		 * reply to open the red-packet screen.
		 */
		@Override
		protected String doInBackground(String... args) {
			String result = null;
			try {
				JSONObject item = new JSONObject();
				item.put("ActivityAction", "get_redall");
				item.put("user_id", userEntity.getSeller_id());
				item.put("user_type", "0");
				String param = item.toString();
				SoapClient sp = new SoapClient();
				result = sp.postSoap(param, ApiConfig.activityMainMethod,
						ApiConfig.activityServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				handleResult(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * On "0000" it opens the red-packet screen with the Data JSON for result code 2, then
		 * stores no_open, open_num and overdue_num in preferences. A missing key throws after the
		 * screen has already started.
		 */
		private void handleResult(String result){
			hideProgressDialog();
			if (result != null) {
				try {
					JSONObject listJSON = new JSONObject(result);
					String redCode = listJSON.getString("Code");
					String redMessage = listJSON.getString("Message");
					if (redCode.equals("0000")) {
						String listJSONData = listJSON.getString("Data");
						JSONObject redData = new JSONObject(listJSONData);
						redstr = redData.toString();
						Intent intent = new Intent(getActivity(),
								MyRedFirstActivity.class);
						intent.putExtra("UserEntity", userEntity);
						intent.putExtra("redObj", redstr);
						startActivityForResult(intent, 2);
						PreferenceHelper.getInstance().putString(
								"red_unremoved",
								redData.getString("no_open"));
						PreferenceHelper.getInstance().putString(
								"red_removed",
								redData.getString("open_num"));
						PreferenceHelper.getInstance().putString(
								"red_nousedremoved",
								redData.getString("overdue_num"));

					} else {
						showToast(redMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				showToast(R.string.dataerr);
			}
		}
	}

	// 获取我的下级伙伴
	public class DownSellersTask extends AsyncTask<Integer, Integer, String> {

		/**
		 * Asks for the first level of down-line sellers, starting from down_id "0"; the reply goes
		 * to getData.
		 */
		@Override
		protected String doInBackground(Integer... args) {
			String result = null;
			try {
				JSONObject item = new JSONObject();
				item.put("sellerAction", "seller_get_1downsellers");
				item.put("seller_id", userEntity.getSeller_id());
				item.put("down_id", "0");
				String param = item.toString();
				SoapClient sp = new SoapClient();
				result = sp.postSoap(param, ApiConfig.sellerMainMethod,
						ApiConfig.loginServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				getData(result);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	// 标记津贴流水为已读
	public class SetReadWaterTask extends AsyncTask<String, Integer, String> {

		/**
		 * Marks subsidy records of the type given in args[0] as read. The reply is passed to an
		 * empty handler, so the screen doesn't change.
		 */
		@Override
		protected String doInBackground(String... args) {
			String result = null;
			try {
				JSONObject localJSONObject = new JSONObject();
				localJSONObject.put("VirtualAction", "set_read_water");
				localJSONObject.put("seller_id", userEntity.getSeller_id());
				localJSONObject.put("type", args[0]);
				String str = localJSONObject.toString();
				SoapClient sp = new SoapClient();
				result = sp.postSoap(str, ApiConfig.virtualMainMethod,
						ApiConfig.virtualServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				handleResult(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void handleResult(String result) {

		}
	}
}
