/*
 * Shows a web page in a WebView with pull-to-refresh, and loads that page only once the fragment
 * first becomes visible after its view exists. Links tapped inside the page are intercepted, and
 * their page_type query parameter either opens a native screen, starts a background request, or
 * falls through to loading the link in the same WebView. The cached user entity is read in
 * onCreate and re-read when a tourist-login broadcast arrives, and screens opened from here
 * receive that entity. onViewCreated registers the broadcast receiver and onDestroyView
 * unregisters it, so each built view holds exactly one registration.
 */
package com.elvelin.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.bogal.activity.GlobalActivity;
import com.elvelin.framework.bounty.activity.BountyNoviceTaskActivity;
import com.elvelin.framework.bountytask.activity.BountyTaskAndLaunchActivity;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.http.task.MainPageItemRequest;
import com.elvelin.framework.lottery.activity.LotteryDrawActivity;
import com.elvelin.framework.myself.activity.ToMakeMoneyActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.ui.SearchActivity;
import com.elvelin.framework.pickshopping.ui.v2.GoodsListActivity;
import com.elvelin.framework.privatemonery.activity.PrivateMoneyActivity;
import com.elvelin.framework.scoreshop.activity.ScoreShoppingActivity;
import com.elvelin.framework.shake.activity.MyShakeActivity;
import com.elvelin.framework.task.TaskActivity;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SellerUtils;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SquareFragment extends SuperFragment implements View.OnClickListener {
	/**
	 * Page address built from the configured web base; it is loaded in setMenuVisibility, not when
	 * the view is created.
	 */
	private String url = ApiConfig.webBaseUrl + "/brand_gathering.html";
	
	private WebView webView;
	private ContentLoadingProgressBar progressBar;
	private PtrClassicFrameLayout mPtrFrame;
	
	private UserEntity userEntity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here and replaced only by the broadcast receiver below, so activities launched
		// later carry whatever entity was current at tap time.
		this.userEntity = UserEntityStore.loadUserEntity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_play, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.actionbar_view).setBackgroundColor(getResources().getColor(R.color.material_deep_orange_A400));
		view.findViewById(R.id.actionbar_back).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.actionbar_title)).setText(R.string.square_title);

		((TextView) view.findViewById(R.id.option_text)).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.option_text)).setText(R.string.order_manage_search);
		((TextView) view.findViewById(R.id.option_text)).setOnClickListener(this);

		((PtrClassicFrameLayout) view.findViewById(R.id.swipe_refresh_widget)).setLastUpdateTimeRelateObject(this);
		((PtrClassicFrameLayout) view.findViewById(R.id.swipe_refresh_widget)).setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull reloads the current page; the header is closed again by refreshComplete
				// in onPageFinished.
				webView.reload();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// ((PtrClassicFrameLayout) view.findViewById(R.id.swipe_refresh_widget)).init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)
		mPtrFrame = (PtrClassicFrameLayout)view.findViewById(R.id.swipe_refresh_widget);

		webView = (WebView) view.findViewById(R.id.webview);
		progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressbar);

		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// newProgress runs from 0 to 100 and is mirrored directly onto the bar.
				progressBar.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Ends a pull-to-refresh if one is running and hides the dialog that
				// setMenuVisibility showed for the first load.
				mPtrFrame.refreshComplete();
				progressBar.setVisibility(View.GONE);
				hideProgressDialog();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A null, empty or whitespace-only URL is consumed by the else branch below and
				// nothing is loaded.
				if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(url.trim())) {
					if (url.trim().startsWith("http://") || url.trim().startsWith("https://")) {
						int index = url.lastIndexOf("?");
						if (index > 0) {
							Uri data = Uri.parse(ApiConfig.activityServiceUrl + url.substring(index));
							if (null != data) {
								String pageType = data.getQueryParameter("page_type");
								if (!TextUtils.isEmpty(pageType)) {
									// 判断是否需要登录
									if ((!pageType.equals("7") &&
											!pageType.equals("8") &&
											!pageType.equals("9") &&
											!pageType.equals("10") &&
											!pageType.equals("11") &&
											!pageType.equals("17") &&
											!pageType.equals("18") &&
											!pageType.equals("19")
											) && SellerUtils.isSeller()) {
										startActivity(new Intent(getActivity(), WXEntryActivity.class).putExtra("isTourist", true));
										return true;
									} else if (pageType.equals("1")) {
										startActivity(new Intent(getActivity(), MyShopActivity.class));
										return true;
									} else if (pageType.equals("2")) {
										// 摇一摇
										startActivity(new Intent(getActivity(), MyShakeActivity.class).putExtra("UserEntity", userEntity).putExtra("Bountyid", "5").putExtra("Bountytype_id", "5").putExtra("Bountytask_name", "摇一摇"));
										return true;
									} else if (pageType.equals("3")) {
										// 奖金
										startActivity(new Intent(getActivity(), PrivateMoneyActivity.class).putExtra("UserEntity", userEntity));
										return true;
									} else if (pageType.equals("4")) {
										// 抽奖
										startActivity(new Intent(getActivity(), LotteryDrawActivity.class).putExtra("UserEntity", userEntity));
										return true;
									} else if (pageType.equals("5")) {
										// 新手任务
										startActivity(new Intent(getActivity(), BountyNoviceTaskActivity.class).putExtra("UserEntity", userEntity).putExtra("Bountyid", "2").putExtra("Bountytype_id", "2").putExtra("Bountytask_name", "新手任务"));
										return true;
									} else if (pageType.equals("6")) {
										// 积分
										startActivity(new Intent(getActivity(), ScoreShoppingActivity.class));
										return true;
									} else if (pageType.equals("7") ||
											pageType.equals("8") ||
											pageType.equals("9") ||
											pageType.equals("10") ||
											pageType.equals("11") ||
											pageType.equals("19")) {
										// share_id is required for these types; without it the tap
										// is still consumed but nothing starts. The cast means the
										// host activity must be a SuperActivity.
										String pid = data.getQueryParameter("share_id");
										if (!TextUtils.isEmpty(pid)) {
											((SuperActivity) getActivity()).showProgressDialog(R.string.loading);
											new MainPageItemRequest().execute(getActivity(), pid);
										}
										return true;
									} else if (pageType.equals("12")) {
										// Each matched branch returns true so the WebView does not
										// also navigate to the tapped link.
										startActivity(new Intent(getActivity(), TaskActivity.class));
										return true;
									} else if (pageType.equals("13")) {
										// 分享任务
										startActivity(new Intent(getActivity(), ShareTaskActivity.class));
										return true;
									} else if (pageType.equals("14")) {
										startActivity(new Intent(getActivity(), ToMakeMoneyActivity.class).putExtra("UserEntity", userEntity));
										return true;
									} else if (pageType.equals("15")) {
										// 悬赏任务
										startActivity(new Intent(getActivity(), BountyTaskAndLaunchActivity.class));
										return true;
									} else if (pageType.equals("16")) {
										startActivity(new Intent(getActivity(), GlobalActivity.class));
										return true;
									} else if (pageType.equals("17")) {
										if (!TextUtils.isEmpty(pageType)) {
											showProgressDialog(R.string.loading);
											// The page type string itself ("17" or "18") is what
											// the task sends to the server as pid.
											new PlayEarnInfoTask().execute(pageType);
										}
										return true;
									} else if (pageType.equals("18")) {
										if (!TextUtils.isEmpty(pageType)) {
											showProgressDialog(R.string.loading);
											new PlayEarnInfoTask().execute(pageType);
										}
										return true;
									}
								}
							}
						}
					}
					// Reached by any http(s) link with no query, no page_type, or a page_type
					// matching no branch (for example "20"). Such links load in this WebView, and
					// the method then returns false. Links with other schemes also come here.
					view.loadUrl(url);
				} else {
					return true;
				}
				return false;
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.touristLoginAction);
		getActivity().registerReceiver(receiver, filter);
		// The pager may have made this the visible page before the view existed.
		if (isMenuVisible()) {
			setMenuVisibility(true);
		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// The page loads lazily, the first time this fragment becomes visible with its view built.
		// The loaded flag stops the page from reloading on later visibility changes.
		if (menuVisible && !loaded && webView != null) {
			showProgressDialog(R.string.loading);
			loaded = true;
			webView.loadUrl(url);
		}
	}

	/**
	 * Stays true for the rest of the fragment's life; later content changes come only from
	 * pull-to-refresh or in-page navigation.
	 */
	private boolean loaded;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.option_text:
			// The search screen needs the "produbasecturl" preference; while it is missing or
			// empty, tapping the option does nothing.
			String url = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
			if (!TextUtils.isEmpty(url)) {
				startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("UserEntity", userEntity).putExtra("producturl", url));
			}
			break;
		}
	}

	/**
	 * Refreshing userEntity here means screens opened after a tourist login get the new entity
	 * without recreating the fragment.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared only after checking that the intent is non-null.
			if (null != intent && intent.getAction().equals(BroadcastActions.touristLoginAction)) {
				userEntity = UserEntityStore.loadUserEntity();
			}
		}
	};

	@Override
	public void onDestroyView() {// 移除广播
		// Unregistered before super so it pairs with the registration in onViewCreated; skipping
		// it would leak the receiver on every view rebuild.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	/**
	 * Runs the SOAP call for page types 17 and 18 off the main thread, then handles the reply on
	 * the main thread where activities can be started.
	 */
	private class PlayEarnInfoTask extends AsyncTask<String, Float, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				parseResponse(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return fetchPlayEarnInfo(params);
		}

		protected String fetchPlayEarnInfo(String... params) {
			String result = null;
			JSONObject object = new JSONObject();
			try {
				object.put("ActivityAction", "get_play_earn_info_type");
				// Requires userEntity to be non-null at this point; it comes from onCreate or the
				// latest tourist-login broadcast.
				object.put("seller_id", userEntity.getSeller_id());
				object.put("pid", params[0]);
				SoapClient client = new SoapClient();
				// A JSONException while building the request leaves result null, which
				// parseResponse treats as an empty reply.
				result = client.postSoap(object.toString(), ApiConfig.activityMainMethod, ApiConfig.activityServiceUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		private void parseResponse(String result) throws JSONException {
			// The loading dialog is hidden first, so it closes whether the reply is empty, an
			// error, or a success.
			hideProgressDialog();
			if (!TextUtils.isEmpty(result)) {
				JSONObject object = new JSONObject(result);
				if (null != object) {
					// Success means a "Code" of "0000" after trimming. "Data" holds a JSON string
					// that is parsed a second time; its goods_id is passed on as brand_id and its
					// title as name.
					if (object.has("Code") && !TextUtils.isEmpty(object.getString("Code")) && object.getString("Code").trim().equals("0000")) {
						JSONObject data = new JSONObject(object.getString("Data"));
						startActivity(new Intent(getActivity(), GoodsListActivity.class).putExtra("brand_id", data.getString("goods_id")).putExtra("name", data.getString("title")));
					} else if (object.has("Message") && !TextUtils.isEmpty(object.getString("Message"))) {
						// A non-success reply shows its Message, if it has one; otherwise the tap
						// ends silently.
						showToast(object.getString("Message"));
					}
				}
			}
		}
	}
}
