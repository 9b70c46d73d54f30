/*
 * Shows the user's shopping cart as an expandable list grouped into shops, with a footer of paged
 * "guess you like" product suggestions below it. CartTask fetches the cart and fills the adapter.
 * Select-all, delete and billing taps in onClick read the adapter's checked products, then start
 * DeleteCartTask or open SubmitActivity. A successful delete clears the list, broadcasts a refresh
 * and runs CartTask again, or finishes the activity when the order-submit broadcast started it.
 * Suggestions are requested through loadGuessLikeList, which keeps the next page number as the
 * footer view's tag and uses isLoading so only one GuessLikeTask runs at a time.
 */
package com.elvelin.framework.pickshopping.ui.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.http.response.GuessLikeResponse;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.http.response.entity.GuessLikeEntity;
import com.elvelin.framework.http.response.entity.MainPageEntity;
import com.elvelin.framework.listener.HomeEntryClickListener;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.ui.ShoppingtrolleyActivity;
import com.elvelin.framework.pickshopping.adapter.TrolleyAdapter;
import com.elvelin.framework.pickshopping.ui.v2.entity.ProductCartInfoEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.TrolleyV2Entity;
import com.elvelin.framework.pickshopping.ui.v2.response.TrolleyV2Response;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SellerUtils;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.facebook.drawee.view.SimpleDraweeView;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.u3c4u.b2bapp.R;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrolleyActivity extends SuperActivity implements View.OnClickListener {
	/**
	 * Reloaded from UserEntityStore after a tourist login; its seller id is sent as the user in
	 * every cart and suggestion request.
	 */
	private UserEntity userEntity;

	private TrolleyAdapter adapter;

	public CheckBox trolley_parent;
	public TextView trolley_count;
	public TextView trolley_total;
	public TextView trolley_delete;
	private LinearLayout trolley_login;
	private LinearLayout trolley_empty;
	private LinearLayout lly_trolley_youke;
	private ExpandableListView listView;
	private TextView option_text;
	private ImageView option_icon;

	/**
	 * Handles the two actions registered in onCreate; it is unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// The "list" extra has the same shape as the list this activity passes to
				// SubmitActivity. Every cart id in it is collected and deleted with finishAfter
				// set, so a successful delete closes this screen.
				if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_ISDEL_ORDER_SUBMIT_FINISH") && intent.hasExtra("list")) {
					@SuppressWarnings("unchecked")
					List<TrolleyV2Entity> serializableExtra = (List<TrolleyV2Entity>) intent.getSerializableExtra("list");
					List<Long> list = new ArrayList<Long>();
					for (int i = 0; i < serializableExtra.size(); i++) {
						for (int j = 0; j < serializableExtra.get(i).ProductCartInfo.size(); j++) {
							list.add(serializableExtra.get(i).ProductCartInfo.get(j).Id);
						}
					}
					new DeleteCartTask().execute(list, true);
				} else if (intent.getAction().equals(BroadcastActions.touristLoginAction)) {
					userEntity = UserEntityStore.loadUserEntity();
					TextView optionText = (TextView) findViewById(R.id.option_text);
					optionText.setVisibility(View.VISIBLE);
					showProgressDialog(R.string.loading);
					new CartTask().execute(new String[0]);
					trolley_login.setVisibility(View.GONE);
					trolley_empty.setVisibility(View.GONE);
					lly_trolley_youke.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private PtrClassicFrameLayout mPtrFrame;
	private LinearLayout footerView;
	/**
	 * First suggestion page; a pull refresh restarts here, and the title banner is built only for
	 * this page.
	 */
	private int defaultPage = 1;
	/**
	 * Preloaded end-of-list view, placed in the footer only after a page comes back empty.
	 */
	private View getOver;

	/**
	 * True while a GuessLikeTask is running; set in loadGuessLikeList and cleared at the start of
	 * GuessLikeTask's result handling.
	 */
	private boolean isLoading;
	private boolean isAllLoaded;

	private View headerView;
	/**
	 * Width in pixels, used for the suggestion cell width and the banner height.
	 */
	private int screenWidth;
	private LinearLayout.LayoutParams lineParams;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trolley);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.show();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		view.setBackgroundResource(R.drawable.dot_line_bottom);
		actionBar.setCustomView(view, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		findViewById(R.id.actionbar_back).setOnClickListener(this);
		TextView actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
		actionbarTitle.setText(R.string.shopping_trolley);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.u3c4u.b2bapp.ACTION_ISDEL_ORDER_SUBMIT_FINISH");
		filter.addAction(BroadcastActions.touristLoginAction);
		// Registered before any task starts, so a broadcast sent while the cart loads is still
		// received.
		registerReceiver(receiver, filter);

		this.option_text = (TextView) findViewById(R.id.option_text);
		this.option_text.setVisibility(View.VISIBLE);
		this.option_text.setOnClickListener(this);

		option_text.setText(R.string.edit);
		// This listener replaces the one set on option_text just above, so taps on the edit text
		// run here. It compares the shown text with the two strings: edit mode shows delete and
		// hides billing, complete mode does the reverse.
		option_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (TrolleyActivity.this.option_text.getText().equals(getString(R.string.edit))) {
					// The clicked view is option_text itself, so findViewById returns that same
					// view.
					TextView optionText = (TextView) view.findViewById(R.id.option_text);
					optionText.setText(R.string.complete);
					TrolleyActivity.this.trolley_delete.setVisibility(View.VISIBLE);
					TrolleyActivity.this.trolley_count.setVisibility(View.INVISIBLE);
				} else if (TrolleyActivity.this.option_text.getText().equals(getString(R.string.complete))) {
					TextView optionText = (TextView) view.findViewById(R.id.option_text);
					optionText.setText(R.string.edit);
					TrolleyActivity.this.trolley_count.setVisibility(View.VISIBLE);
					TrolleyActivity.this.trolley_delete.setVisibility(View.INVISIBLE);
				}
			}
		});

		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.swipe_refresh_widget);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		// A pull refresh reloads the suggestions from the first page; the cart itself is not
		// reloaded here.
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadGuessLikeList(0);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)

		listView = (ExpandableListView) findViewById(R.id.list);
		listView.setGroupIndicator(null);
		// Returning true consumes group clicks so shops cannot collapse; CartTask expands every
		// group after each load.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
				return true;//不执行展开/关闭動作
			}
		});
		userEntity = UserEntityStore.loadUserEntity();

		this.trolley_parent = (CheckBox) findViewById(R.id.trolley_parent);
		this.trolley_delete = (TextView) findViewById(R.id.trolley_delete);
		this.trolley_count = (TextView) findViewById(R.id.trolley_count);
		this.trolley_parent.setOnClickListener(this);
		this.trolley_delete.setOnClickListener(this);
		this.trolley_count.setOnClickListener(this);
		this.trolley_count.setText(String.format(getString(R.string.trolley_v2_billing), 0));
		this.trolley_total = (TextView) findViewById(R.id.trolley_total);

		resetView();

		showProgressDialog(R.string.loading);

		// The header holds the login and empty-cart prompts so they scroll with the list. It is
		// added before setAdapter below, because list views before API 19 require headers and
		// footers to be added first.
		headerView = LayoutInflater.from(this).inflate(R.layout.activity_trolley_empty, null);
		option_icon = (ImageView) findViewById(R.id.option_icon);
		option_icon.setOnClickListener(this);
		option_icon.setImageResource(R.drawable.order_manager_title_customer);
		lly_trolley_youke = (LinearLayout) findViewById(R.id.lly_trolley_youke);
		trolley_login = (LinearLayout) headerView.findViewById(R.id.trolley_login);
		trolley_empty = (LinearLayout) headerView.findViewById(R.id.trolley_empty);
		trolley_login.setOnClickListener(this);
		trolley_empty.setOnClickListener(this);
		findViewById(R.id.trolley_by_shop).setOnClickListener(this);
		listView.addHeaderView(headerView);
		screenWidth = NetworkUtil.getScreenSize()[0];
		lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.125 * NetworkUtil.getScreenHeight()));

		// When isSeller() returns true, the login and empty prompts show and no cart is requested;
		// otherwise the cart loads and the bottom bar shows. CartTask and GuessLikeTask each hide
		// the progress dialog when their result arrives.
		if (SellerUtils.isSeller()) {
			trolley_login.setVisibility(View.VISIBLE);
			trolley_empty.setVisibility(View.VISIBLE);
			lly_trolley_youke.setVisibility(View.GONE);
		} else {
			new CartTask().execute(new String[0]);
			trolley_login.setVisibility(View.GONE);
			trolley_empty.setVisibility(View.GONE);
			lly_trolley_youke.setVisibility(View.VISIBLE);
		}

		//有上拉加载的添加底部
		footerView = new LinearLayout(this);
		// The footer collects the title banner, one grid per suggestion page and the end view. Its
		// tag holds the next page to request, and it is added as non-selectable.
		footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footerView.setOrientation(LinearLayout.VERTICAL);
		listView.addFooterView(footerView, null, false);
		//这里可以预先加载此footview，默认不显示
		getOver = getLayoutInflater().inflate(R.layout.activity_trollery_over, null, false);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				//空闲时才加载
				if (scrollState == 0) {
					loadGuessLikeList(2);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {

			}
		});
		// The first suggestion page loads at startup, alongside the cart.
		loadGuessLikeList(0);

		adapter = new TrolleyAdapter(this, userEntity, listView);
		listView.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		// Unregistered here because the receiver was registered in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	//重置首部栏
	private void resetOptionView() {
		trolley_count.setVisibility(View.INVISIBLE);
		trolley_delete.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		// Handles taps from every view that onCreate gave this activity as its click listener.
		switch (view.getId()) {
			case R.id.actionbar_back:
				finish();
				break;
			case R.id.trolley_by_shop: // 按店铺结算：旧版购物车（每店一张单，可选自提点）
				startActivity(new Intent(this, ShoppingtrolleyActivity.class).putExtra("UserEntity", userEntity));
				break;
			case R.id.option_text:
				if (option_text.getText().equals(getString(R.string.edit))) {
					option_text.setText(R.string.complete);
					this.trolley_delete.setVisibility(View.VISIBLE);
					this.trolley_count.setVisibility(View.INVISIBLE);
				} else if (option_text.getText().equals(getString(R.string.complete))) {
					resetOptionView();
				}
				break;
			case R.id.option_icon:
				// When isSeller() returns true, the tourist login screen opens; otherwise the chat
				// helper starts.
				if (SellerUtils.isSeller()) {
					startActivity(new Intent(this, WXEntryActivity.class).putExtra("isTourist", true));
				} else {
					LoginSampleHelper.getInstance().chat(this);
				}
				break;
			case R.id.trolley_parent:
				this.adapter.onParentViewClick(((CheckBox) view).isChecked());
				break;
			case R.id.trolley_delete:
				// Collects the cart ids of every checked product across all shops. It is final so
				// the dialog's listener can read it.
				final List<Long> a = new ArrayList<Long>();
				for (int i = 0; i < this.adapter.getList().size(); i++) {
					for (int j = 0; j < this.adapter.getList().get(i).ProductCartInfo.size(); j++) {
						ProductCartInfoEntity cart = this.adapter.getList().get(i).ProductCartInfo.get(j);
						if (cart.checked) {
							a.add(cart.Id);
						}
					}
				}
				// With nothing checked only a toast shows. Otherwise, confirming starts
				// DeleteCartTask with finishAfter false, so the cart reloads afterwards.
				if (a == null || a.size() == 0) {
					showToast(R.string.trolley_v2_tip_delete);
				} else {
					new AlertDialog.Builder(this)
							.setCancelable(false)
							.setMessage(R.string.trolley_v2_dialog_msg)
							.setPositiveButton(R.string.trolley_v2_dialog_btn_positive, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									showProgressDialog(R.string.loading);
									new DeleteCartTask().execute(a, false);
								}
							})
							.setNegativeButton(R.string.trolley_v2_dialog_btn_negative, null)
							.show();
				}
				break;
			case R.id.trolley_count:
				// Builds a copy of each shop that keeps its PostageInfo but only its checked
				// products. For example, shop A with 2 of 3 checked and shop B with none give A
				// with 2 products and B with an empty list.
				List<TrolleyV2Entity> list = new ArrayList<TrolleyV2Entity>();
				for (int i = 0; i < this.adapter.getList().size(); i++) {
					TrolleyV2Entity aa = new TrolleyV2Entity();
					aa.PostageInfo = this.adapter.getList().get(i).PostageInfo;
					List<ProductCartInfoEntity> ll = new ArrayList<ProductCartInfoEntity>();
					for (int j = 0; j < this.adapter.getList().get(i).ProductCartInfo.size(); j++) {
						ProductCartInfoEntity product = this.adapter.getList().get(i).ProductCartInfo.get(j);
						if (product.checked) {
							ll.add(product);
						}
					}
					aa.ProductCartInfo = ll;
					list.add(aa);
				}
				// Walking backwards lets remove(i) drop shops with no checked products without
				// shifting entries still to be visited; in the example only A remains.
				for (int i = list.size() - 1; i >= 0; i--) {
					TrolleyV2Entity a2 = list.get(i);
					if (a2.ProductCartInfo == null || a2.ProductCartInfo.size() == 0) {
						list.remove(i);
					}
				}
				if (list == null || list.size() == 0) {
					showToast(R.string.submit_v2_tip_submit);
				} else {
					// The list goes as a Serializable extra with istrolley true and isglobal
					// false; with no checked products only a toast shows.
					startActivity(new Intent(this, SubmitActivity.class).putExtra("list", (Serializable) list).putExtra("istrolley", true).putExtra("isglobal", false));
				}
				break;
			case R.id.trolley_login:
				startActivity(new Intent(this, WXEntryActivity.class).putExtra("isTourist", true));
				break;
			case R.id.trolley_empty:
				// Starts TabActivity in a cleared task, then closes this screen.
				startActivity(new Intent(getApplicationContext(), TabActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				finish();
				break;
		}
	}

	/**
	 * Unchecks select-all and shows zero for both the total and billing; runs at startup and after
	 * a delete.
	 */
	private void resetView() {
		this.trolley_parent.setChecked(false);
		this.trolley_total.setText(String.format(getString(R.string.trolley_v2_total), 0));
		this.trolley_count.setText(String.format(getString(R.string.trolley_v2_billing), 0));
	}

	/**
	 * Deletes cart entries; execute takes a List<Long> of ids followed by a Boolean for
	 * finishAfter.
	 */
	private class DeleteCartTask extends AsyncTask {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible on the main thread.
		 */
		private boolean finishAfter;

		@Override
		protected Object doInBackground(Object[] params) {
			return requestDelete(params);
		}

		@Override
		protected void onPostExecute(Object o) {
			handleResult((String) o);
		}

		/**
		 * Sends delcart_info with the seller id as user_id and the ids as a JSON array. Any
		 * exception is printed and null is returned to the result handler.
		 */
		protected String requestDelete(Object... params) {
			String v = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("orderAction", "delcart_info");
				jsonObject.put("user_id", userEntity.getSeller_id());
				JSONArray s = new JSONArray();
				@SuppressWarnings("unchecked")
				List<Long> a = (List<Long>) params[0];
				finishAfter = (Boolean) params[1];
				for (long i : a) {
					s.put(i);
				}
				jsonObject.put("id", s);
				v = new SoapClient().postSoap(jsonObject.toString(), ApiConfig.shoppingCartInfoMethod, ApiConfig.orderServiceUrlAlt);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

		protected void handleResult(String s) {
			try {
				parseResult(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The progress dialog is hidden first so it closes whatever the response. Only Code "0000"
		 * counts as success; otherwise the server's Message shows when present, else a generic
		 * request error.
		 */
		private void parseResult(String result) throws Exception {
			hideProgressDialog();
			StringResponse response = JsonUtil.fromJson3(result, StringResponse.class);
			if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
				// With finishAfter the screen just closes. Otherwise the selection state resets,
				// the list empties, a refresh broadcast goes out and the cart is fetched again.
				if (finishAfter) {
					finish();
				} else {
					resetView();
					resetOptionView();
					adapter.getList().clear();
					adapter.notifyDataSetChanged();
					showProgressDialog(R.string.loading);
					sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TROLLEY_REFRESH"));
					new CartTask().execute(new String[0]);
				}
			} else if (response != null && !TextUtils.isEmpty(response.Message)) {
				showToast(response.Message);
			} else {
				showToast(R.string.requesterror);
			}
		}
	}

	/**
	 * Fetches the current user's cart; it is executed with an empty String array.
	 */
	private class CartTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return requestCart((String[]) params);
		}

		@Override
		protected void onPostExecute(Object o) {
			handleResult((String) o);
		}

		/**
		 * Sends getcart_prostage_info with the seller id as user_id; an exception is printed and
		 * null returned.
		 */
		protected String requestCart(String... params) {
			String v = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("orderAction", "getcart_prostage_info");
				jsonObject.put("user_id", userEntity.getSeller_id());
				v = new SoapClient().postSoap(jsonObject.toString(), ApiConfig.shoppingCartInfoMethod, ApiConfig.orderServiceUrlAlt);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

		protected void handleResult(String s) {
			try {
				parseResult(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * On success the adapter list is replaced by response.Data, staying empty when Data is
		 * null. The empty prompt shows when no shops remain, and every group is expanded. The edit
		 * text and bottom bar hide for an empty cart; other responses show the server message or a
		 * generic error.
		 */
		private void parseResult(String result) throws Exception {
			hideProgressDialog();
			TrolleyV2Response response = JsonUtil.fromJson3(result, TrolleyV2Response.class);
			if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
				adapter.getList().clear();
				if (response.Data != null) {
					adapter.getList().addAll(response.Data);
				}
				adapter.notifyDataSetChanged();
				trolley_empty.setVisibility(adapter.getList().size() == 0 ? View.VISIBLE : View.GONE);
				for (int i = 0; i < adapter.getList().size(); i++) {
					listView.expandGroup(i);
				}
				if (adapter.getList().size() == 0) {
					option_text.setVisibility(View.GONE);
					lly_trolley_youke.setVisibility(View.GONE);
				} else {
					lly_trolley_youke.setVisibility(View.VISIBLE);
					option_text.setVisibility(View.VISIBLE);
				}
			} else if (response != null && !TextUtils.isEmpty(response.Message)) {
				showToast(response.Message);
			} else {
				showToast(R.string.requesterror);
			}
		}
	}

	//调用webservice接口，获取猜你喜欢列表
	private class GuessLikeTask extends AsyncTask {
		/**
		 * Page this task requested; set in doInBackground and compared with defaultPage when the
		 * result arrives.
		 */
		private int pageNum;

		@Override
		protected Object doInBackground(Object[] params) {
			return requestPage((Integer[]) params);
		}

		@Override
		protected void onPostExecute(Object o) {
			handleResult((String) o);
		}

		/**
		 * Requests 10 suggestions per page for the seller id from the MainPage service; an
		 * exception leaves the result null.
		 */
		protected String requestPage(Integer... params) {
			String v = null;
			try {
				pageNum = params[0];
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("ActionName", "get_guess_like_list");
				jsonObject.put("seller_id", userEntity.getSeller_id());
				jsonObject.put("CurPage", pageNum);
				jsonObject.put("PageSize", 10);
				v = new SoapClient().postSoap(jsonObject.toString(), "MainPage", ApiConfig.mainpageServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

		protected void handleResult(String s) {
			try {
				parseResult(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * These steps run before parsing, so an unreadable response still ends the pull refresh,
		 * frees isLoading for the next call and closes the progress dialog.
		 */
		private void parseResult(String result) throws Exception {
			isAllLoaded = true;
			isLoading = false;
			mPtrFrame.refreshComplete();
			hideProgressDialog();
			GuessLikeResponse response = JsonUtil.fromJson3(result, GuessLikeResponse.class);
			if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
				// The first page clears the footer, including grids from earlier loads, and adds
				// the banner, so a pull refresh rebuilds the suggestions from scratch.
				if (pageNum == defaultPage) {
					footerView.removeAllViews();
					initTitle(footerView, response.TITLE);
				}
				addGuessItems(response.DATA);
				// An empty page moves the end view to the bottom; removing it first avoids adding
				// a view that already has a parent, which throws IllegalStateException. The tag
				// stays the same, so the next idle scroll asks for that page again.
				if (response.DATA == null || response.DATA.size() == 0) {
					footerView.removeView(getOver);
					footerView.addView(getOver);
				} else {
					// A non-empty page advances the tag. For example, page 1 with items sets it to
					// 2, which the next idle scroll requests; a tag that is not an Integer falls
					// back to defaultPage.
					int my_tag = defaultPage;
					try {
						my_tag = (Integer) footerView.getTag();
					} catch (Exception ignored) {
					}
					my_tag++;
					footerView.setTag(my_tag);
				}
			} else if (response != null && TextUtils.isEmpty(response.Message)) {
			}
		}

		//添加图片，层叠处理
		private void addGuessItems(List<GuessLikeEntity> list) {
			// Appends one grid per page of suggestions; a null or empty list adds nothing.
			if (list == null || list.size() == 0) {
				return;
			}
			GridLayout gridLayout = new GridLayout(TrolleyActivity.this);
			gridLayout.removeAllViews();
			gridLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			gridLayout.setColumnCount(2);
			// Rows are size / 2 + 1, so 10 items give 6 rows and 9 give 5, always enough for two
			// columns.
			gridLayout.setRowCount(list.size() / 2 + 1);
			// Each cell is half the screen width, centred horizontally.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			for (int i = 0; i < list.size(); i++) {
				LinearLayout dataLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.fragment_main_guess_item, null);
				dataLayout.setLayoutParams(layoutParams);
				final GuessLikeEntity entity = list.get(i);
				dataLayout.setOnClickListener(new HomeEntryClickListener(TrolleyActivity.this, entity));
				SimpleDraweeView sdv = (SimpleDraweeView) dataLayout.findViewById(R.id.img);
				ImageLoaderUtil.loadUri(sdv, entity.img);
				TextView name = (TextView) dataLayout.findViewById(R.id.name);
				name.setText(entity.name);
				TextView costPrice = (TextView) dataLayout.findViewById(R.id.cost_price);
				// The price is shown with a yuan sign in front.
				costPrice.setText("￥" + entity.cost_price);
				gridLayout.addView(dataLayout);
			}
			footerView.addView(gridLayout);
			// The end view comes out whenever items arrive, so it shows only after a later page
			// returns empty.
			footerView.removeView(getOver);
		}
	}

	//上拉加载处理
	private void loadGuessLikeList(int loadType) {
		// A call made while a request is running is dropped.
		if (isLoading) {
			return;
		}
		// loadType 0 restarts at defaultPage, for startup and pull refresh. 2 continues from the
		// footer tag; any other value, or a tag that cannot be read, uses defaultPage.
		int my_tag = defaultPage;
		switch (loadType) {
			case 0:
				my_tag = defaultPage;
				break;
			case 2:
				try {
					my_tag = (Integer) footerView.getTag();
				} catch (Exception ignored) {
				}
				break;
		}
		isLoading = true;
		// The tag is rewritten with the page being requested, and a non-empty result then
		// increments it from this value.
		footerView.setTag(my_tag);
		new GuessLikeTask().execute(new Integer[]{my_tag});
	}

	//顶部图片广告
	private void initTitle(LinearLayout layout, List<MainPageEntity> list) {
		// Only the first entry's image is used; nothing is added for a null or empty list.
		if (list == null || list.size() == 0) {
			return;
		}
		View dataLayout = getLayoutInflater().inflate(R.layout.fragment_main_theme_a, null);
		// The banner keeps a 94:720 height-to-width ratio with integer division; a 1080-pixel-wide
		// screen gives 1080 * 94 / 720 = 141 pixels.
		dataLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				screenWidth * 94 / 720));
		SimpleDraweeView sdv = (SimpleDraweeView) dataLayout.findViewById(R.id.a0);
		ImageLoaderUtil.loadUri(sdv, list.get(0).img_url);
		layout.addView(dataLayout);
	}
}
