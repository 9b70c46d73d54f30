/*
 * Shows the bounty discovery tab: a pull-to-refresh list of articles under a header with a notice
 * banner or image and four goods tiles, or, for some seller types, a web page instead.
 * LoadGiftShowTask posts a get_seller_giftshow request off the main thread, and getData applies
 * the result to the header, the adapter and the choice of list or web view. Loads start on first
 * visibility through setMenuVisibility, on pull-down, and on two broadcasts caught by receiver.
 * The receiver is registered in onCreate and removed in onDestroy. Header clicks are routed in
 * onClick by the tag getData stored on each view, and LikeGiftTask sends a like for the fourth
 * goods tile and updates its counter.
 */
package com.elvelin.framework.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.bounty.adapter.DiscoveryAdapter;
import com.elvelin.framework.bounty.entiy.GoodsEntity;
import com.elvelin.framework.bounty.response.DiscoveryResponse;
import com.elvelin.framework.bounty.response.ShareInfo;
import com.elvelin.framework.bounty.util.BountyShareDispatcher;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.ui.v2.GoodsDetailActivity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.privatemonery.activity.PrivateMoneyActivity;
import com.elvelin.framework.scoreshop.activity.ScoreShoppingPutawayDetailActivity;
import com.elvelin.framework.scoreshop.entry.ScoreShopGoodsEntry;
import com.elvelin.framework.task.TaskActivity;
import com.elvelin.framework.util.FileUtils2;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SellerPrefs;
import com.elvelin.framework.util.SellerUtils;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.TimeUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.web.SubWebViewActivity;
import com.elvelin.framework.web.WebViewActivity;
import com.elvelin.framework.widget.AlwaysMarqueeTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tendcloud.tenddata.TCAgent;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubDiscoveryFragment extends SuperFragment implements View.OnClickListener {
	private ListView mListView;
	private View headerView;
	private PtrClassicFrameLayout mPtrFrame;
	private DiscoveryAdapter adapter;
	private LinearLayout notice_layout;
	private AlwaysMarqueeTextView notice;
	private UserEntity userEntity;
	private RelativeLayout webview_layout;
	private WebView webView;
	private ContentLoadingProgressBar progressBar;
	private boolean isAnnualMeeting;// 代表是否年会广告
	/**
	 * Set on first visibility so setMenuVisibility starts only one automatic load; later loads
	 * come from pull-down or broadcasts.
	 */
	private boolean loaded;
	/**
	 * Hides the current notice when its show time ends.
	 */
	private CountDownTimer noticeTimer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered on the activity in onCreate, before any view exists, and
		// unregistered in onDestroy, so both actions reach this fragment for its whole lifetime,
		// not only while its view is shown.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.ACTION_USER_INFO_UPDATED);
		filter.addAction("com.u3c4u.b2bapp.ACTION_DISCOVERY_AUTO_REFRESH");
		getActivity().registerReceiver(receiver, filter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_subdiscovery, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}
	
	@SuppressWarnings("deprecation")
	private void initView(View view) {
		view.findViewById(R.id.actionbar_view).setBackgroundColor(getResources().getColor(R.color.material_deep_orange_A400));
		view.findViewById(R.id.actionbar_back).setVisibility(View.GONE);
		TextView title = (TextView) view.findViewById(R.id.actionbar_title);
		title.setText(R.string.main_bounty);
		view.findViewById(R.id.option_text).setVisibility(View.VISIBLE);
		
		// Stores a Tencent client and QQ UserInfo on the application singleton each time the view
		// is built; onActivityResult later hands QQ results to the Tencent class.
		MaisidiApplication.getInstance().mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
		MaisidiApplication.getInstance().mInfo = new UserInfo(getActivity(), MaisidiApplication.getInstance().mTencent.getQQToken());
		
		notice_layout = (LinearLayout) view.findViewById(R.id.notice_layout);
		notice = (AlwaysMarqueeTextView) view.findViewById(R.id.notice);
		
		webview_layout = (RelativeLayout) view.findViewById(R.id.webview_layout);
		webView = (WebView) view.findViewById(R.id.webview);
		progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressbar);
		
		mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.swipe_refresh_widget);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Each pull starts a fresh LoadGiftShowTask; getData calls refreshComplete to
				// close the pull header, including when the response is an error.
				new LoadGiftShowTask().execute();
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Allows a pull only when the content is scrolled to its top, using the library's
				// default check.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)
		
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// Progress goes to progressBar, which the WebViewClient below shows on page start and
		// hides on page finish.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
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
				progressBar.setVisibility(View.GONE);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		
		mListView = (ListView) view.findViewById(android.R.id.list);
		headerView = getActivity().getLayoutInflater().inflate(R.layout.fragment_subdiscovery_header, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// The header image gets a margin of 5 times NetworkUtil.getScale() on its left, top and
		// right; with a scale of 2 that is 10 pixels each.
		params.setMargins((int) (5 * NetworkUtil.getScale()), (int) (5 * NetworkUtil.getScale()), (int) (5 * NetworkUtil.getScale()), 0);
		headerView.findViewById(R.id.header_img).setLayoutParams(params);
		headerView.findViewById(R.id.header_img).setOnClickListener(this);
		// The header area height is 1.5 times the first value of NetworkUtil.getScreenSize(); for
		// 720 that gives 1080.
		headerView.findViewById(R.id.header_layout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (NetworkUtil.getScreenSize()[0] * 1.5)));
		headerView.findViewById(R.id.header_img1).setOnClickListener(this);
		headerView.findViewById(R.id.header_img2).setOnClickListener(this);
		headerView.findViewById(R.id.header_img3).setOnClickListener(this);
		headerView.findViewById(R.id.header_img4).setOnClickListener(this);
		// Passing false makes the header unselectable as a list item; clicks on its images still
		// reach onClick through the listeners set above.
		mListView.addHeaderView(headerView, null, false);
		
		// The adapter starts with the stored user entity; the receiver swaps in a fresh one on
		// ACTION_USER_INFO_UPDATED.
		userEntity = UserEntityStore.loadUserEntity();
		adapter = new DiscoveryAdapter(getActivity(), userEntity);
		mListView.setAdapter(adapter);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A user-info update reloads the stored user entity into both this fragment and the
			// adapter before reloading, so the request and the list use the new seller; the
			// auto-refresh action only reloads.
			if(intent != null) {
				if(intent.getAction().equals(BroadcastActions.ACTION_USER_INFO_UPDATED)) {
					userEntity = UserEntityStore.loadUserEntity();
					adapter.setUserEntity(userEntity);
					new LoadGiftShowTask().execute();
				}
				if(intent.getAction().equals("com.u3c4u.b2bapp.ACTION_DISCOVERY_AUTO_REFRESH")) {
					new LoadGiftShowTask().execute();
				}
			}
			
		}
	};
	
	/**
	 * Fetches the discovery data on a background thread and hands the raw response string to
	 * getData on the main thread.
	 */
	public class LoadGiftShowTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return requestGiftShow(params);
		}
		
		@Override
		protected void onPostExecute(Object object) {
			handleResponse((String) object);
		}
		
		/**
		 * Returns the service response, or null when the network is down (a networkerr message is
		 * then posted to the application handler) or when the request throws.
		 */
		protected String requestGiftShow(Object[] params) {
			String result = null;
			try {
				if(NetworkUtil.isNetworkAvailable()) {
					JSONObject j = new JSONObject();
					j.put("ActivityAction", "get_seller_giftshow");
					// seller_id comes from the userEntity field as it stands when the task runs.
					j.put("seller_id", userEntity.getSeller_id());
					
					String jsonReqString = j.toString();
					SoapClient client = new SoapClient();
					result = client.postSoap(jsonReqString, ApiConfig.activityMainMethod, ApiConfig.activityServiceUrl);
				} else {
					MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.networkerr).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		/**
		 * Any exception thrown while applying the response, such as from parsing a goods
		 * create_time, is printed and the rest of that update is skipped.
		 */
		protected void handleResponse(String response) {
			try {
				getData(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Applies one discovery response in this order: notice area, annual-meeting broadcast, list or
	 * web view, header goods tiles, then article list. Only a non-null result with Code "0000" and
	 * Data changes the screen; anything else shows data_error.
	 */
	private void getData(String response) {
		// Called first so the pull-to-refresh header closes on every response, good or bad.
		mPtrFrame.refreshComplete();
		final DiscoveryResponse r = JsonUtil.fromJson3(response, DiscoveryResponse.class);
		if(r != null && !TextUtils.isEmpty(r.Code) && r.Code.equals("0000") && r.Data != null) {
			// Cancels the timer left by the previous response so it cannot hide a notice this
			// response shows.
			if(noticeTimer != null) {
				noticeTimer.cancel();
				noticeTimer = null;
			}
			// A missing noticeShow or a show_time of 0 hides both notice views; a negative
			// show_time shows the notice with no timer to hide it.
			if(r.Data.noticeShow != null && r.Data.noticeShow.show_time != 0) {
				// typeid 0 shows scrolling text; 1 to 4 show an image whose tag keeps the notice
				// for onClick; any other value hides both.
				switch (r.Data.noticeShow.typeid) {
				case 0:
					notice_layout.setVisibility(View.VISIBLE);
					notice.setText(r.Data.noticeShow.show_notice);
					headerView.findViewById(R.id.header_img).setVisibility(View.GONE);
					break;
				
				// Type 4 saves its link as annualmeeting_url, then falls through to the image
				// handling shared with types 1 to 3.
				case 4:
					SellerPrefs.getInstance().putString("annualmeeting_url", r.Data.noticeShow.linkUrl);
				case 1:
				case 2:
				case 3:
					notice_layout.setVisibility(View.GONE);
					headerView.findViewById(R.id.header_img).setVisibility(View.VISIBLE);
					headerView.findViewById(R.id.header_img).setTag(r.Data.noticeShow);
					ImageLoader.getInstance().displayImage(r.Data.noticeShow.imgUrl, (ImageView) headerView.findViewById(R.id.header_img), ImageLoaderUtil.buildDisplayOptions(R.drawable.transparent, R.drawable.transparent, R.drawable.transparent, 0), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							ImageView iv = (ImageView) view;
							
							// Resizes the image view to keep the bitmap's aspect ratio at the
							// width NetworkUtil.getScreenSize()[0]: a 600 by 300 bitmap with a
							// value of 1080 gets height 300 * 1080 / 600 = 540.
							if (loadedImage != null) {
								int width = loadedImage.getWidth();
								int height = loadedImage.getHeight();
								LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) iv.getLayoutParams();
			                	p.width = LinearLayout.LayoutParams.MATCH_PARENT;
			                	p.height = (int) ((float) height * NetworkUtil.getScreenSize()[0] / width);
			            		iv.setLayoutParams(p);
							}
						}
					});
					break;
					
				default:
					notice_layout.setVisibility(View.GONE);
					headerView.findViewById(R.id.header_img).setVisibility(View.GONE);
					break;
				}
				
				// Other screens learn by broadcast whether an annual-meeting notice is showing,
				// and the show broadcast carries its shareInfo. isAnnualMeeting also changes what
				// a tap on the header image does.
				if (r.Data.noticeShow.typeid == 4) {
					isAnnualMeeting = true;
					getActivity().sendBroadcast(new Intent(BroadcastActions.ACTION_ANNUAL_MEETING_SHOW).putExtra("shareInfo", r.Data.noticeShow.shareInfo));
				} else {
					isAnnualMeeting = false;
					getActivity().sendBroadcast(new Intent(BroadcastActions.ACTION_ANNUAL_MEETING_HIDE));
				}
				
				if(r.Data.noticeShow.show_time > 0) {
					// show_time is in seconds: 5 gives a 5000 ms countdown that ticks each second.
					noticeTimer = new CountDownTimer(r.Data.noticeShow.show_time * 1000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
						}
						
						@Override
						public void onFinish() {
							// Reads r from this same response, so the timer hides what this
							// response showed; only typeid 0 hides the text bar and typeid 1 the
							// image, so types 2 to 4 stay visible after the time runs out.
							if(r.Data.noticeShow.typeid == 0)
							notice_layout.setVisibility(View.GONE);
							else if(r.Data.noticeShow.typeid == 1)
								headerView.findViewById(R.id.header_img).setVisibility(View.GONE);
						}
					}.start();
				}
			} else {
				notice_layout.setVisibility(View.GONE);
				headerView.findViewById(R.id.header_img).setVisibility(View.GONE);
			}
			
			// Seller types "1" and "3" (the default when unset is "0") see the PriceReportUrl page
			// instead of the list; the notice views above are still updated in the list header.
			String seller_type = PreferenceHelper.getInstance().getPreferences().getString("dt_seller_type", "0");
			if(seller_type.equals("1") || seller_type.equals("3")) {
				mPtrFrame.setVisibility(View.GONE);
				webview_layout.setVisibility(View.VISIBLE);
				webView.loadUrl(r.Data.PriceReportUrl);
			} else {
				mPtrFrame.setVisibility(View.VISIBLE);
				webview_layout.setVisibility(View.GONE);
				// The goods tiles are filled only when exactly four goods arrive; otherwise they
				// keep their previous images and tags, or none.
				if(r.Data.goods != null && r.Data.goods.size() == 4) {
					headerView.findViewById(R.id.header_img1).setTag(r.Data.goods.get(0));
					headerView.findViewById(R.id.header_img2).setTag(r.Data.goods.get(1));
					headerView.findViewById(R.id.header_img3).setTag(r.Data.goods.get(2));
					headerView.findViewById(R.id.header_img4).setTag(r.Data.goods.get(3));
					// Each tile shows negative_imgurl when its goods have typeid 1 and has_store
					// 0, and imgurl otherwise.
					ImageLoaderUtil.displayRoundedImage(getActivity(), r.Data.goods.get(0).typeid == 1 && r.Data.goods.get(0).has_store == 0 ? r.Data.goods.get(0).negative_imgurl : r.Data.goods.get(0).imgurl, ((ImageView) headerView.findViewById(R.id.header_img1)), R.drawable.transparent, R.drawable.transparent, R.drawable.transparent, 0);
					ImageLoaderUtil.displayRoundedImage(getActivity(), r.Data.goods.get(1).typeid == 1 && r.Data.goods.get(1).has_store == 0 ? r.Data.goods.get(1).negative_imgurl : r.Data.goods.get(1).imgurl, ((ImageView) headerView.findViewById(R.id.header_img2)), R.drawable.transparent, R.drawable.transparent, R.drawable.transparent, 0);
					ImageLoaderUtil.displayRoundedImage(getActivity(), r.Data.goods.get(2).typeid == 1 && r.Data.goods.get(2).has_store == 0 ? r.Data.goods.get(2).negative_imgurl : r.Data.goods.get(2).imgurl, ((ImageView) headerView.findViewById(R.id.header_img3)), R.drawable.transparent, R.drawable.transparent, R.drawable.transparent, 0);
					ImageLoaderUtil.displayRoundedImage(getActivity(), r.Data.goods.get(3).typeid == 1 && r.Data.goods.get(3).has_store == 0 ? r.Data.goods.get(3).negative_imgurl : r.Data.goods.get(3).imgurl, ((ImageView) headerView.findViewById(R.id.header_img4)), R.drawable.transparent, R.drawable.transparent, R.drawable.transparent, 0);
					// Only the fourth goods item drives the description, like count, time, share
					// and like controls in the header.
					final GoodsEntity entity = r.Data.goods.get(3);
					if(entity.typeid == 0) {
						headerView.findViewById(R.id.fragment_discovery_item_linear).setVisibility(View.VISIBLE);
						headerView.findViewById(R.id.fragment_discovery_item_line).setVisibility(View.VISIBLE);
						headerView.findViewById(R.id.fragment_discovery_item_desc).setVisibility(View.VISIBLE);
						((TextView) headerView.findViewById(R.id.fragment_discovery_item_desc)).setText(entity.desc);
						((TextView) headerView.findViewById(R.id.like_times)).setText(entity.like_times + "");
						// isLike 1 shows the liked icon and disables the button; 0 shows the gray
						// icon and enables it; any other value leaves the button as it was.
						if(entity.isLike == 1) {
							((TextView) headerView.findViewById(R.id.fragment_discovery_item_like)).setBackgroundResource(R.drawable.product_manage_bicon_like);
							headerView.findViewById(R.id.fragment_discovery_item_like).setEnabled(false);
						} else if(entity.isLike == 0) {
							((TextView) headerView.findViewById(R.id.fragment_discovery_item_like)).setBackgroundResource(R.drawable.product_manage_bicon_like_gray);
							headerView.findViewById(R.id.fragment_discovery_item_like).setEnabled(true);
						}
						// Takes the text between the first "(" and ")" of create_time as a long,
						// so "(12345)" gives 12345. A missing bracket or a non-number throws, and
						// handleResponse swallows it, leaving the later header and list updates
						// undone.
						String r_timestamp = entity.create_time.substring(entity.create_time.indexOf("(") + 1, entity.create_time.indexOf(")"));
						long rTime = Long.parseLong(r_timestamp);
						((TextView) headerView.findViewById(R.id.fragment_discovery_item_time)).setText(TimeUtil.formatRelativeTime(rTime));
					} else if(entity.typeid == 1) {
						headerView.findViewById(R.id.fragment_discovery_item_linear).setVisibility(View.GONE);
						headerView.findViewById(R.id.fragment_discovery_item_line).setVisibility(View.GONE);
						headerView.findViewById(R.id.fragment_discovery_item_desc).setVisibility(View.GONE);
					}
					// Sharing stores the item Id as sub_findid and opens the share panel only for
					// items with type 1 and typeid 0; for other items the share button does
					// nothing else.
					headerView.findViewById(R.id.fragment_discovery_item_share).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PreferenceHelper.getInstance().putString("sub_findid", entity.Id + "");
							if(entity.type == 1 && entity.typeid == 0) {
								BountyShareDispatcher bountyShareDispatcher = new BountyShareDispatcher(getActivity(), entity.share_imgurl, MaisidiApplication.getInstance().api, entity.link_url, entity.name, entity.desc, shareType, "2", "0");
								bountyShareDispatcher.show(getActivity().findViewById(R.id.content)); 	
							}
						}
					});
					headerView.findViewById(R.id.fragment_discovery_item_like).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog shown here is hidden in LikeGiftTask.applyLikeResult
							// whatever the response.
							showProgressDialog(R.string.loading);
							new LikeGiftTask().execute(entity.Id + "");
						}
					});
				}
				// Articles are replaced only when the response has at least one; an empty or
				// missing list keeps the old rows.
				if (r.Data != null && r.Data.articles != null && r.Data.articles.size() > 0) {
					adapter.getList().clear();
					adapter.getList().addAll(r.Data.articles);
				}
				adapter.notifyDataSetChanged();
			}
		} else {
			showToast(R.string.data_error);
		}
	}
	
	/**
	 * Sends a like for one goods item; params[0] is its Id as a string.
	 */
	public class LikeGiftTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return sendLikeRequest(params);
		}
		
		@Override
		protected void onPostExecute(Object object) {
			handleResponse((String) object);
		}
		
		protected String sendLikeRequest(Object[] params) {
			String result = null;
			try {
				if(NetworkUtil.isNetworkAvailable()) {
					JSONObject j = new JSONObject();
					j.put("ActivityAction", "seller_gift_like");
					j.put("seller_id", userEntity.getSeller_id());
					j.put("gift_id", params[0]);
					
					String jsonReqString = j.toString();
					SoapClient client = new SoapClient();
					result = client.postSoap(jsonReqString, ApiConfig.activityMainMethod, ApiConfig.activityServiceUrl);
				} else {
					MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.networkerr).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		protected void handleResponse(String response) {
			try {
				applyLikeResult(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * On success, Data holds a JSON string that is parsed again for like_times. On failure,
		 * the server's already-liked message also switches the button to liked, and every failure
		 * message is toasted. A null response, from no network or an error, shows dataerr.
		 */
		private void applyLikeResult(String response) {
			hideProgressDialog();
			if (response != null) {
				try {
					JSONObject j = new JSONObject(response);
					String Code = j.getString("Code");
					String Message = j.getString("Message");
					if (Code.equals("0000")) {
						j = new JSONObject(j.getString("Data"));
						((TextView) headerView.findViewById(R.id.fragment_discovery_item_like)).setBackgroundResource(R.drawable.product_manage_bicon_like);
						headerView.findViewById(R.id.fragment_discovery_item_like).setEnabled(false);
						((TextView) headerView.findViewById(R.id.like_times)).setText(j.getString("like_times"));
					} else {
						if(Message.equals("您已点赞")) {
							((TextView) headerView.findViewById(R.id.fragment_discovery_item_like)).setBackgroundResource(R.drawable.product_manage_bicon_like);
							headerView.findViewById(R.id.fragment_discovery_item_like).setEnabled(false);
						}
						showToast(Message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToast(R.string.dataerr);
			}
		}
	}
	
	/**
	 * The first call that makes this fragment visible starts the initial load, so the data is not
	 * requested before the tab is shown.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if(menuVisible && !loaded) {
			loaded = true;
			new LoadGiftShowTask().execute();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Unregisters from the activity it was registered on in onCreate; failures are only
			// printed.
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// header_img carries the NoticeShow tag set in getData. Every other view routed here is a
		// goods tile carrying a GoodsEntity tag, which stays null until four goods have loaded.
		if(v.getId() == R.id.header_img) {
			// During an annual-meeting notice, a seller opens WXEntryActivity as a tourist instead
			// of the notice's own action.
			if (isAnnualMeeting && SellerUtils.isSeller()) {
				startActivity(new Intent(getActivity(), WXEntryActivity.class).putExtra("isTourist", true));
			} else {
				DiscoveryResponse.NoticeShow n = (DiscoveryResponse.NoticeShow) v.getTag();
				ShareInfo shareInfo = n.shareInfo;
				// Types 1 and 2 open the notice link with its share info when a link exists; 3
				// opens PrivateMoneyActivity for the current user; 4 asks other screens by
				// broadcast to share.
				switch (n.typeid) {
				case 1:
					if(!TextUtils.isEmpty(n.linkUrl)) {
						startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", n.linkUrl).putExtra("shareInfo", shareInfo));
					}
					break;
				case 2:
				if(!TextUtils.isEmpty(n.linkUrl)) {
					startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", n.linkUrl).putExtra("shareInfo", shareInfo));
				}
				break;
				case 3:
					Intent intent = new Intent();
					intent.putExtra("UserEntity", userEntity);
					intent.setClass(getActivity(), PrivateMoneyActivity.class);
					startActivity(intent);
					break;
				case 4:
					getActivity().sendBroadcast(new Intent(BroadcastActions.ACTION_ANNUAL_MEETING_SHARE).putExtra("shareInfo", shareInfo));
					break;
				default:
					break;
				}
			}
		} else {
			GoodsEntity item = (GoodsEntity) v.getTag();
			if(item != null) {
				String produbasecturl = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
				// The goods typeid picks the destination; types 1 and 4 parse the good_show JSON
				// first and do nothing if it does not parse.
				switch (item.typeid) {
				case 0:
					if(!TextUtils.isEmpty(item.link_url))
						getActivity().startActivity(new Intent(getActivity(), SubWebViewActivity.class).putExtra("url", item.link_url).putExtra("GoodsEntity", item));;
					break;
				case 1://点货
					com.elvelin.framework.pickshopping.ui.v2.entity.GoodsEntity goodsEntity = JsonUtil.fromJson3(item.good_show, com.elvelin.framework.pickshopping.ui.v2.entity.GoodsEntity.class);
					if (goodsEntity != null) {
						// Goods detail views are logged with the good_id to both analytics
						// services before the screen opens.
						MobclickAgent.onEvent(getActivity(), "GoodsDetail-Discovery", String.valueOf(goodsEntity.good_id));
						Map udMap = new HashMap<String, String>();
						udMap.put("good_id", String.valueOf(goodsEntity.good_id));
						TCAgent.onEvent(getActivity(), "GoodsDetail-Discovery", "Discovery", udMap);
						startActivity(new Intent(getActivity(), GoodsDetailActivity.class).putExtra("entity", goodsEntity));
					}
					break;
				case 2://任务
					startActivity(new Intent(getActivity(), TaskActivity.class));
					break;
				case 3://点货
					// Broadcasts a switch to tab 0 with smooth scrolling, then a second broadcast
					// for the picking screen.
					getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TAB_CURRENTITEM").putExtra("item", 0).putExtra("smoothScroll", true));
					getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKING_RIGHT"));
					break;
				case 4://积分商城
					ScoreShopGoodsEntry scoreShopGoodsEntry = JsonUtil.fromJson3(item.good_show, ScoreShopGoodsEntry.class);
					// Needs the produbasecturl preference as well as a parsed entry; without
					// either, nothing opens.
					if (!TextUtils.isEmpty(produbasecturl) && scoreShopGoodsEntry != null) {
						getActivity().startActivity(new Intent(getActivity(), ScoreShoppingPutawayDetailActivity.class).putExtra("UserEntity", userEntity).putExtra("producturl", produbasecturl).putExtra("ScoreShopGoodsEntry", scoreShopGoodsEntry));
					}
					break;
				case 5:
					if(!TextUtils.isEmpty(item.link_url))
						getActivity().startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", item.link_url));;
					break;
				default:
					break;
				}
			}
		}
	}
	
	// 分享
	private int shareType = 1;
	/**
	 * Receives QQ share results passed on from onActivityResult; none of its callbacks take any
	 * action.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			if (shareType != 5) {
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for request code 10103 with RESULT_OK are passed to Tencent.handleResultData,
		// which calls back qqShareListener.
		if (requestCode == 10103) {
			if (resultCode == Activity.RESULT_OK) {
				Tencent.handleResultData(data, qqShareListener);
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			// A RESULT_OK answer to request code 0 has its data URI resolved with
			// FileUtils2.getPathFromUri.
			if (data != null && data.getData() != null) {
				Uri uri = data.getData();
				FileUtils2.getPathFromUri(getActivity(), uri);
			}
		}
	}
}
