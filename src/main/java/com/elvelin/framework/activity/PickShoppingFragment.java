/*
 * Shows a paged list of goods fetched from a SOAP goods service, with pull-to-refresh, load-more,
 * a sort dialog, filters, multi-select batch listing with an optional markup dialog, and a
 * first-use guide popup. loadListData works out the page and starts GoodsListTask. That task
 * builds a JSON request off the UI thread, and getData(int, String) parses the reply into the
 * adapter. Most UI changes go through in-app broadcasts that this fragment's own receiver handles,
 * so taps here and senders elsewhere share one path. The receiver sets the filter fields and
 * myShopEntity, which later requests and the markup dialog read. PriceUpdateTask copies the
 * checked rows, posts a one_key request, and the two-argument getData rebroadcasts the sent row
 * indices so those rows show as listed.
 */
package com.elvelin.framework.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.db.AppDatabase;
import com.elvelin.framework.entry.GoodIdComparator;
import com.elvelin.framework.entry.ProfitComparator;
import com.elvelin.framework.entry.SellPersonComparator;
import com.elvelin.framework.entry.SellingPriceComparator;
import com.elvelin.framework.guide.NewTaskGuide;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.entity.MyShopEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.adapter.NewPickShoppingAdapter;
import com.elvelin.framework.pickshopping.response.ClassifyResponse;
import com.elvelin.framework.pickshopping.ui.NewPutawayFirstActivity;
import com.elvelin.framework.pickshopping.ui.NewPutawayMoreActivity;
import com.elvelin.framework.pickshopping.ui.PickShoppingPutawayDetailActivity;
import com.elvelin.framework.pickshopping.ui.PickshoppingSearchActivity2;
import com.elvelin.framework.pickshopping.util.PriceDialog;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.tendcloud.tenddata.TCAgent;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：精选货源fragment
 */
public class PickShoppingFragment extends SuperFragment implements
		OnRefreshListener, OnClickListener, OnScrollListener,
		OnItemClickListener {

	private String tag = getClass().getSimpleName();

	/**
	 * 商品综合排序的几种类型
	 */
	GoodIdComparator comprehensiveComparator;
	SellingPriceComparator priceHighToLowComparator;
	ProfitComparator profitHightToLowComparator;
	SellPersonComparator salesHightToLowComparator;

	/**
	 * 排序弹出框
	 */
	private AlertDialog rankDialog;
	/**
	 * comprehensive_rankingTv both opens the sort dialog and shows the label and colour of the
	 * sort in use, which each option in onClick rewrites. recommendTv is only bound in initView.
	 */
	TextView comprehensive_rankingTv, recommendTv;

	/**
	 * 下拉刷新布局
	 */
	private SwipeRefreshLayout mSwipeRefreshWidget;

	/**
	 * 商品详情列表
	 */
	private ListView mListView;

	/**
	 * Category ids from the latest filter broadcast. They are passed as the third task parameter
	 * on every load. While null, GoodsListTask sends an empty comid array.
	 */
	public int[] comid;
	/**
	 * The filter selections are kept so the search screen can be opened with them. The three price
	 * strings are read on the task's background thread and added to the request only when
	 * non-empty.
	 */
	private List<ClassifyResponse.ClassifyEntity> list;
	private String price_max;
	private String price_min;
	private String price_profit;

	/**
	 * 列表适配器
	 */
	NewPickShoppingAdapter adapter;

	/**
	 * 请求任务
	 */
	private GoodsListTask task;

	/**
	 * Loaded in onCreate, which runs before onCreateView. initData needs it to build the adapter,
	 * each request sends its seller_id, and every parsed row copies that id.
	 */
	UserEntity userEntity;

	/**
	 * 用于分页加载的两个必要参数
	 */
	private int lastVisibleItem, pageSize = 10;

	/**
	 * 商品排序方式
	 */
	private int sort = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before onCreateView calls initData, or the adapter and later requests get a
		// null user.
		userEntity = UserEntityStore.loadUserEntity();
	}

	/**
	 * The branches are separate ifs rather than else-ifs, so each intent is tested against every
	 * action. The early returns inside some branches end the whole method. Only actions added to
	 * the IntentFilter in onCreateView reach here.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			// 筛选
			if (intent.getAction().equals(
					"com.u3c4u.b2bapp.ACTION_PICKSHOPPING_FILTER")) {
				// An extra that is absent resets its field to null, so a filter that drops a
				// criterion does not keep the old value.
				list = intent.hasExtra("list") ? (List<ClassifyResponse.ClassifyEntity>) intent
						.getSerializableExtra("list") : null;
				price_min = intent.hasExtra("price_min") ? intent
						.getStringExtra("price_min") : null;
				price_max = intent.hasExtra("price_max") ? intent
						.getStringExtra("price_max") : null;
				price_profit = intent.hasExtra("price_profit") ? intent
						.getStringExtra("price_profit") : null;
				// A filter broadcast reloads only when it carries comid (after the prices are taken:
				// the reload's request is built on another thread).
				if (intent.hasExtra("comid")) {
					comid = intent.getIntArrayExtra("comid");
					loadListData(0);
				}
			}

			// 在精选货源中显示多选
			if (intent
					.getAction()
					.equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE")) {
				// The fragment's own multi-select and cancel buttons send this action, so entering
				// and leaving selection mode always goes through this branch: action bar first,
				// then the adapter's flag.
				showAdd(intent.getBooleanExtra("selectable", false));
				adapter.setSelectable(intent.getBooleanExtra("selectable",
						false));
				adapter.notifyDataSetChanged();
			}
			if (intent
					.getAction()
					.equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECT_ALL")) {
				// Sets the adapter's flag as well as each row. getData copies adapter.selectAll
				// into rows it parses later, so a page loaded while select-all is on arrives
				// already checked.
				boolean selectAll = intent
						.getBooleanExtra("selectAll", false);
				adapter.setSelectAll(selectAll);
				for (int i = 0; i < adapter.getList().size(); i++) {
					adapter.getList().get(i).checked = selectAll;
				}
				adapter.notifyDataSetChanged();
			}
			if (intent.getAction().equals(
					"com.u3c4u.b2bapp.ACTION_GET_PRODUCTBASEURL")) {
				// The base URL is read from preferences, not from the intent. An empty stored
				// value leaves the adapter's current URL in place.
				if (adapter == null) {
					return;
				}
				String productbaseurl = PreferenceHelper.getInstance()
						.getPreferences().getString("produbasecturl", null);
				if (TextUtils.isEmpty(productbaseurl)) {
					return;
				}
				adapter.producturl = productbaseurl;
			}

			// 处理一键上架
			if (intent
					.getAction()
					.equals("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDALLGOODS")) {
				try {
					// 解析商品id，是否上架
					Map<String, Boolean> goodIds = new HashMap<String, Boolean>();
					// The keys are row indices written by PriceUpdateTask, each mapped to true.
					// For example, {"0":true,"3":true} marks rows 0 and 3 as listed. The indices
					// refer to row order when that task started.
					String goodsIds = intent.getStringExtra("goodsIds");
					JSONObject jsonobject = new JSONObject(goodsIds);
					Iterator<String> keys = jsonobject.keys();
					while (keys.hasNext()) {
						String next = keys.next();
						boolean ifonseller = jsonobject.getBoolean(next);
						goodIds.put(next, ifonseller);
					}
					// An empty object comes from a listing sent with no goods array (the isChecked
					// path), and in that case every loaded row is marked listed.
					if (goodIds.size() == 0) {
						for (int i = 0; i < adapter.getList().size(); i++) {
							adapter.getList().get(i).setOnseller("true");
						}
					} else {
						for (int i = 0; i < adapter.getList().size(); i++) {
							if (goodIds.containsKey(String.valueOf(i))) {
								adapter.getList().get(i).setOnseller("true");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after both success and a JSON error, so the list always redraws.
				adapter.notifyDataSetChanged();
			}

			if (intent.getAction().equals(
					"com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE_MULTI")
					|| intent
							.getAction()
							.equals("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE_MULTI")) {
				// After a batch delete or unlist, page 1 is reloaded in refresh mode, which
				// replaces the list.
				loadListData(1);
			}
			// 只是更新状态，并不上传数据
			if (intent.getAction().equals(
					"com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS")) {
				// Updates only the local onseller flag. The id comes from copy_good_id when that
				// is non-empty, otherwise from goods_id, and OnsellerUpdateTask matches it against
				// each row's goods_id.
				if (!intent.hasExtra("entity")) {
					return;
				}
				GlobalEnty global = (GlobalEnty) intent
						.getSerializableExtra("entity");
				String copyGoodId = global.getCopy_good_id();
				new OnsellerUpdateTask()
						.execute(TextUtils.isEmpty(copyGoodId) ? global
								.getGoods_id() : copyGoodId, "true");
			}
			if (intent.getAction().equals(
					"com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE")
					|| intent.getAction().equals(
							"com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE")) {
				if (!intent.hasExtra("entity")) {
					return;
				}
				GlobalEnty global = (GlobalEnty) intent
						.getSerializableExtra("entity");
				String copyGoodId = global.getCopy_good_id();
				// Same lookup as the add branch, but it sets the flag to "false" for unlist and
				// delete.
				new OnsellerUpdateTask()
						.execute(TextUtils.isEmpty(copyGoodId) ? global
								.getGoods_id() : copyGoodId, "false");
			}

			// 精选货源添加货代
			if (intent
					.getAction()
					.equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECT_ADDGOODS")) {
				// No shop info yet counts as is_default "0". Then the goods are listed at once
				// with no markup. Any other value opens the markup dialog, filled from the shop's
				// profit settings.
				String is_default;

				if (myShopEntity == null) {
					is_default = "0";
				} else {
					is_default = myShopEntity.getIs_default();
				}

				if (TextUtils.isEmpty(is_default) || is_default.equals("0")) {
					// Clearing profit_value makes requestOneKey leave out profit_type and
					// profit_value.
					profit_value = null;
					// The outer and inner lookups both read isChecked, so the value passed is that
					// extra or false.
					new PriceUpdateTask()
							.execute(intent
									.getBooleanExtra(
											"isChecked",
											intent.getBooleanExtra("isChecked",
													false)));
					((TextView) mView.findViewById(R.id.option_text)).setEnabled(false);
					LoadingDialogUtil.showLoading(getActivity(),
							"正在加载，请稍候...");
				} else {
					showDialog(intent.getBooleanExtra("isChecked",
							intent.getBooleanExtra("isChecked", false)));
				}

			}

			// 定价策略设置成功，刷新下数据
			if (intent
					.getAction()
					.equals("com.u3c4u.b2bapp.ACTION_PRICING_STRATEGY_SUCCESS")
					|| intent
							.getAction()
							.equals("com.u3c4u.b2bapp.ACTION_PICKSHOP_PRICING_STRATEGY_SUCCESS")) {
				// Asks for shop info. The reply comes back as ACTION_GET_MY_SHOP_INFO_SUCCESS and
				// replaces myShopEntity, so the next add uses the new pricing settings. A
				// successful listing also sends this trigger, from the two-argument getData.
				getActivity().sendBroadcast(
						new Intent(
								"com.u3c4u.b2bapp.ACTION_GET_MY_SHOP_INFO"));
			}

			if (intent
					.getAction()
					.equals("com.u3c4u.b2bapp.ACTION_GET_MY_SHOP_INFO_SUCCESS")) {
				// Replaced with whatever the extra holds, which is null if it is missing. A null
				// value routes the next add straight to listing.
				myShopEntity = (MyShopEntity) intent
						.getSerializableExtra("entity");
			}

		}
	};

	/**
	 * Null until the first shop-info broadcast. showDialog reads it without a check; it is reached
	 * only from the receiver branch that has found it non-null.
	 */
	MyShopEntity myShopEntity;

	/**
	 * Switches the action bar between normal mode (multi-select icon and search icon) and
	 * selection mode (select-all box, add and cancel). It uses getView(), so it needs the view to
	 * exist.
	 */
	private void showAdd(boolean selectable) {
		getView().findViewById(R.id.actionbar_back).setVisibility(
				selectable ? View.GONE : View.VISIBLE);
		getView().findViewById(R.id.option_icon).setVisibility(
				selectable ? View.GONE : View.VISIBLE);
		getView().findViewById(R.id.actionbar_check).setVisibility(
				selectable ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.actionbar_check_text).setVisibility(
				selectable ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.option_text).setVisibility(
				selectable ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.option_text_left).setVisibility(
				selectable ? View.VISIBLE : View.GONE);
		((TextView) getView().findViewById(R.id.actionbar_check_text))
				.setText(selectable ? getString(R.string.selectall) : "");
		((TextView) getView().findViewById(R.id.option_text))
				.setText(selectable ? getString(R.string.pickshopping_addshop)
						: "");
		((TextView) getView().findViewById(R.id.option_text_left))
				.setText(selectable ? getString(R.string.cancel) : "");
	}

	/**
	 * @description:处理一键上架数据
	 */
	private void getData(String webcontent, JSONObject jsonobject) {
		// Leaves selection mode and hides the progress dialog before the reply is parsed, so both
		// happen whether the listing succeeded or not.
		getActivity().sendBroadcast(
				new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE")
						.putExtra("selectable", false));
		hideProgressDialog();
		BaseResponse baseResponse = JsonUtil.fromJson3(webcontent,
				BaseResponse.class);
		// Only a Code of "0000" counts as success. On any other reply no rows are marked.
		if (baseResponse != null) {
			if (!TextUtils.isEmpty(baseResponse.Code)
					&& baseResponse.Code.equals("0000")) {
				// 成功
				showToast("上架成功");
				// Clearing the stored input strings means the markup fields start empty after a
				// success, unless showDialog fills them from the shop settings.
				percentageStr = null;
				moneyStr = null;
				// The receiver turns these row indices into onseller "true" on the matching rows.
				getActivity()
						.sendBroadcast(
								new Intent(
										"com.u3c4u.b2bapp.ACTION_SHOPPING_ADDALLGOODS")
										.putExtra("goodsIds",
												jsonobject.toString()));
				// Reuses the pricing-success path, which requests shop info again so myShopEntity
				// stays current.
				getActivity().sendBroadcast(
						new Intent(
								"com.u3c4u.b2bapp.ACTION_PICKSHOP_PRICING_STRATEGY_SUCCESS"));
			}
		}
	}

	/**
	 * Root view kept so task callbacks and dialog buttons can reach option_text.
	 */
	View mView = null;

	/**
	 * 引导
	 */
	private Handler handler = new Handler() {
		// Posting a Runnable to the same handler runs the guide check one message-loop pass after
		// the delayed message set in setMenuVisibility.
		public void handleMessage(Message msg) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The popup shows only while the new-task guide is unfinished and step (1,2)
					// has state 0. showPopupGuide reads the first laid-out row's tag, which fails
					// when no row is on screen; the catch keeps that from crashing.
					if (!NewTaskGuide.isNewTaskFinished() && AppDatabase.getInstance().findGuideState(1, 2) == 0) {
						try {
							showPopupGuide(getView());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Order matters here. initView binds mListView and comprehensive_rankingTv, addListener
		// uses the label and initData calls setAdapter on the list. Any exception is logged and
		// the receiver is still registered.
		try {
			mView = inflater.inflate(R.layout.tab02, container, false);
			initView(mView);
			addListener();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The receiver is registered in onCreateView and unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.u3c4u.b2bapp.ACTION_GET_PRODUCTBASEURL");// 获取商品详情基础地址

		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_FILTER");// 精选货源筛选
		intentFilter
				.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE");// 精选货源多选
		intentFilter
				.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECT_ALL");// 精选货源全选
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDALLGOODS");
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS");
		intentFilter
				.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE");
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE");
		// 在精选货源中显示多选，传入是否要添加货代
		intentFilter
				.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECT_ADDGOODS");
		// 删除，下架的更新
		intentFilter
				.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE_MULTI");
		intentFilter
				.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE_MULTI");
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_PRICING_STRATEGY_SUCCESS");
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOP_PRICING_STRATEGY_SUCCESS");
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_GET_MY_SHOP_INFO_SUCCESS");
		BroadcastActions.registerInApp(getActivity(), receiver, intentFilter);
		return mView;
	}

	//判断引导
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Each call with menuVisible true queues a guide check 1000 ms later, so repeated calls
		// queue repeated checks.
		if (menuVisible) {
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	//显示引导框
	private void showPopupGuide(View v) {
		// Builds a full-screen focusable popup. A highlight square sits over the putaway view of
		// the first visible row, and a tip text is placed near the bottom.
		View view = getActivity().getLayoutInflater().inflate(R.layout.popup_guide, null);
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		
		//获取主容器的位置信息
		View item = ((NewPickShoppingAdapter.GoodsViewHolder) mListView.getChildAt(0).getTag()).putawayView;
		// Screen coordinates of that putaway view, used together with its size to centre the
		// highlight.
		int[] touch = new int[2];
		item.getLocationOnScreen(touch);
		int w = item.getWidth();
		int h = item.getHeight();
		//获取状态栏高度
		int statusBarHeight = 0;
		// Status bar height is measured only from API 22 on. Below that it stays 0, and the
		// highlight top uses the raw screen y.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			Rect frame = new Rect();
	        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
	        statusBarHeight = frame.top;
		}
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		//设定文字框的位置
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The tip sits 100 dp above the bottom edge, which is 200 px at density 2.
		lp1.setMargins(0, 0, 0, (int) (100 * dm.density));
		view.findViewById(R.id.tip).setLayoutParams(lp1);
		
		//设定触点的位置
		int guideSize = Math.min(w, h) + (int) (10 * dm.density);
		// The square is the shorter side plus 10 dp. For a 120×48 px view at density 2 that is 48
		// + 20 = 68 px.
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(guideSize, guideSize);
		// Centres the square on the view. With the example above, left = x + (120 − 68) / 2 = x +
		// 26 and top = y − statusBar + (48 − 68) / 2 = y − statusBar − 10.
		lp2.setMargins(touch[0] + (w - guideSize) / 2, touch[1] - statusBarHeight + (h - guideSize) / 2, 0, 0);
		view.findViewById(R.id.press).setLayoutParams(lp2);
		
		((TextView) view.findViewById(R.id.guide_text)).setText(R.string.guide_1_2_text);
		//点击打断引导
		view.findViewById(R.id.btn_break).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Breaking off the guide needs a confirmation. Confirming sets step (1,2) to −1
				// and closes the popup; cancel keeps it.
				new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(R.string.guide_dialog_msg)
					.setPositiveButton(R.string.guide_btn1, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							popupWindow.dismiss();
							AppDatabase.getInstance().updateGuideByStep(1, 2, -1);
						}
					}).setNegativeButton(R.string.cancel, null).show();
			}
		});
		//点击进行下一步引导
		view.findViewById(R.id.press).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Marks step (1,2) as done (1), then sets step (2,1) to 0, the value that gated
				// this popup for step (1,2).
				AppDatabase.getInstance().updateGuideByStep(1, 2, 1);
				AppDatabase.getInstance().updateGuideByStep(2, 1, 0);
				// Uses the first visible position. The list has no header, so this is the same row
				// whose putaway view was highlighted.
				GlobalEnty global = adapter.getList().get(mListView.getFirstVisiblePosition());
				String sku_nums = global.getSku_nums();
				Intent intent = new Intent();
				intent.putExtra("MerchandiseEntity", global);
				intent.putExtra("UserEntity", userEntity);
				// Nothing opens when no base URL is stored. An out-of-stock row (store text
				// containing "无") or an already-listed row only posts a message through the
				// application handler.
				String url = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null);
				if (!TextUtils.isEmpty(url)) {
					intent.putExtra("producturl", url);
					if (global.getStore().contains("无")) {
						((MaisidiApplication) MaisidiApplication
								.getInstance()).handler
								.obtainMessage(0, "亲，该商品没有库存，换一个试试呗")
								.sendToTarget();
					} else if ("true".equals(global.getOnseller())) {
						((MaisidiApplication) MaisidiApplication
								.getInstance()).handler.obtainMessage(0,
								"该商品已上架，换一个试试呗").sendToTarget();
					} else if ("false".equals(global.getOnseller())) {
						// A row with more than one SKU opens the multi-SKU putaway screen, and a
						// row with exactly one opens the single-SKU screen.
						if (Integer.parseInt(sku_nums) > 1) {
							intent.setClass(getActivity(), NewPutawayMoreActivity.class);
						} else if (Integer.parseInt(sku_nums) == 1) {
							intent.setClass(getActivity(), NewPutawayFirstActivity.class);
						}
						getActivity().startActivity(intent);
					}
				}
			}
		});
		// The popup is shown centred in the window, anchored on the view's R.id.parent child.
		popupWindow.showAtLocation((View) v.findViewById(R.id.parent), Gravity.CENTER, 0, 0);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle b) {
		super.onViewCreated(view, b);
		// The first load runs here rather than in onCreateView because loadListData uses
		// getView(), which is set only after onCreateView returns.
		loadListData(0);
	}

	@Override
	public void onDestroy() {
		try {
			// If unregistering throws, the error is logged and onDestroy still completes.
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("InflateParams")
	private void initView(final View rootView) {
		
		//精选货源的ActionBar独立设置
		rootView.findViewById(R.id.actionbar_view).setBackgroundColor(getResources().getColor(R.color.material_deep_orange_A400));
		
		// Sets the normal (non-selection) action bar state, the same state showAdd(false)
		// produces.
		rootView.findViewById(R.id.actionbar_back).setVisibility(View.VISIBLE);
		((ImageView) rootView.findViewById(R.id.actionbar_back))
				.setImageResource(R.drawable.multi_select20150714);
		((TextView) rootView.findViewById(R.id.actionbar_title))
				.setText(R.string.main_info);
		rootView.findViewById(R.id.option_icon).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.option_text).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.option_text)).setText("");
		((ImageView) rootView.findViewById(R.id.option_icon))
				.setImageResource(R.drawable.ico_search);
		rootView.findViewById(R.id.actionbar_check).setVisibility(View.GONE);
		rootView.findViewById(R.id.actionbar_check_text).setVisibility(
				View.GONE);
		rootView.findViewById(R.id.option_text).setVisibility(View.GONE);
		rootView.findViewById(R.id.option_text_left).setVisibility(View.GONE);
		rootView.findViewById(R.id.actionbar_back).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.option_icon).setVisibility(View.VISIBLE);
		((TextView) rootView.findViewById(R.id.option_text)).setText("");
		((TextView) rootView.findViewById(R.id.option_text_left))
				.setText("");
		// The multi-select icon does not change the UI itself. It broadcasts selectable=true, and
		// the receiver calls showAdd and updates the adapter.
		rootView.findViewById(R.id.actionbar_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						getActivity()
								.sendBroadcast(
										new Intent(
												"com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE")
												.putExtra("selectable", true));
					}
				});
		((CheckBox) rootView.findViewById(R.id.actionbar_check))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The checkbox has already toggled when onClick runs, so isChecked is its
						// new state, and the broadcast carries it as selectAll.
						boolean ischecked = ((CheckBox) rootView
								.findViewById(R.id.actionbar_check))
								.isChecked();
						getActivity().sendBroadcast(
								new Intent(
										"com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECT_ALL")
										.putExtra("selectAll", ischecked));
					}
				});
		rootView.findViewById(R.id.option_icon).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Search opens only once a base URL is stored. It is handed the current
						// category list and price filters so it can show them.
						String productbaseurl = PreferenceHelper
								.getInstance().getPreferences()
								.getString("produbasecturl", null);
						if (TextUtils.isEmpty(productbaseurl)) {
							return;
						}
						getActivity().startActivity(
								new Intent(getActivity(),
										PickshoppingSearchActivity2.class)
										.putExtra("UserEntity", userEntity)
										.putExtra("producturl",
												productbaseurl)
										.putExtra("list", (Serializable) list)
										.putExtra("price_min", price_min)
										.putExtra("price_max", price_max)
										.putExtra("price_profit",
												price_profit));
					}
				});
		rootView.findViewById(R.id.option_text).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The select-all state goes out as isChecked. In requestOneKey, true sends
						// an empty goods array and false sends only the checked rows.
						boolean ischecked = ((CheckBox) rootView
								.findViewById(R.id.actionbar_check))
								.isChecked();
						getActivity()
								.sendBroadcast(
										new Intent(
												"com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECT_ADDGOODS")
												.putExtra("isChecked",
														ischecked));
					}
				});
		rootView.findViewById(R.id.option_text_left).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						getActivity()
								.sendBroadcast(
										new Intent(
												"com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE")
												.putExtra("selectable", false));
					}
				});
		comprehensive_rankingTv = (TextView) rootView
				.findViewById(R.id.fragment_pickshopping_comprehensive_ranking);
		recommendTv = (TextView) rootView
				.findViewById(R.id.fragment_pickshopping_comprehensive_shopping_recommend);

		
		mSwipeRefreshWidget = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_refresh_widget);
		// The four colours cycle in the refresh spinner. Pulling down calls onRefresh.
		mSwipeRefreshWidget.setColorScheme(R.color.color1,
				R.color.color2, R.color.color3, R.color.color4);
		mSwipeRefreshWidget.setOnRefreshListener(this);
		mListView = (ListView) rootView.findViewById(android.R.id.list);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		// The footer is added as not selectable, and there is no header. So onItemClick positions
		// equal adapter indices, and the list's item count is rows + 1.
		View footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.footerview_new, null);
		footerView.findViewById(R.id.more_text).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Tapping the footer text loads the next page, the same as scrolling to
						// the footer.
						loadListData(2);
					}
				});
		mListView.setFooterDividersEnabled(false);
		mListView.addFooterView(footerView, null, false);
	}

	private void addListener() {
		// Only the sort label is wired here. The sort options get this fragment as their listener
		// each time the dialog is built in onClick.
		comprehensive_rankingTv.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// If the base URL is not stored yet, the adapter gets it later from
		// ACTION_GET_PRODUCTBASEURL.
		adapter = new NewPickShoppingAdapter(userEntity, getActivity());
		String productbaseurl = PreferenceHelper.getInstance()
				.getPreferences().getString("produbasecturl", null);
		if (!TextUtils.isEmpty(productbaseurl)) {
			adapter.producturl = productbaseurl;
		}
		mListView.setAdapter(adapter);
	}

	/**
	 * 重置界面
	 */
	private void resetView() {
		// Hides every loading indicator and the footer text. resetListView later shows either the
		// footer text or the empty view.
		getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_progressbar).setVisibility(
				View.INVISIBLE);
		getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
	
	}

	/**
	 * Load modes: 0 is the first load with the centre progress bar, 1 is refresh with the swipe
	 * spinner, and 2 is load-more with the footer progress bar.
	 */
	public void loadListData(int loadMode) {
		if (task != null) {
			if (loadMode != 1) {
				mSwipeRefreshWidget.setRefreshing(false);
			}
			// cancel(true) stops the old task's onPostExecute from running, so a stale reply
			// cannot overwrite the list. The spinner is stopped for modes 0 and 2; mode 1 switches
			// it on again below.
			task.cancel(true);
		}
		this.resetView();
		// 加载的方式，0 第一次加載，1 刷新加載，2 更多加載
		if (loadMode == 0) {
			getView().findViewById(R.id.progressbar)
					.setVisibility(View.VISIBLE);
		}
		if (loadMode == 1) {
			mSwipeRefreshWidget.setRefreshing(true);
		}
		// 页码，加载全部和刷新都是页码1
		int page = 1;
		// 更多情况下,计算页码
		if (loadMode == 2) {
			getView().findViewById(R.id.more_progressbar)
					.setVisibility(View.VISIBLE);
			int dateNum = adapter.getList().size();// 已经加载出来的数据总量
			// 计算此时的页码
			if (dateNum % pageSize > 0) {// 数量没法整分，算得的页数就有余数，页码加一
				// Worked examples: 20 loaded rows give 20 % 10 = 0 and page 3, while 23 rows give
				// 23 / 10 + 2 = 4.
				page = dateNum / pageSize + 2;
			} else {// 数量可以整分，就不会有余数，页码就在原来的页数基础上加一
				page = dateNum / pageSize + 1;
			}
		}
		// The parameter order must match loadClassGoods: loadMode (Integer), page and comid
		// (int[]).
		task = new GoodsListTask();
		task.execute(loadMode, page, comid);
	}

	/**
	 * 处理返回消息
	 * 
	 * @param webcontent
	 */
	private void getData(int loadMode, String webcontent) {
		// Runs on the UI thread from onPostExecute. The reply must be JSON with a Message text
		// and, on success, a Data string holding a JSON array.
		this.resetView();
		if (loadMode == 1) {
			mSwipeRefreshWidget.setRefreshing(false);
		}
		List<GlobalEnty> addobjectlist = new ArrayList<GlobalEnty>();
		try {
			JSONObject jsonObject = new JSONObject(webcontent);
			// Success here is judged by the Message text, not by a Code field as in the listing
			// reply.
			if (jsonObject.has("Message")
					&& jsonObject.getString("Message").equals("成功")) {
				String dataStr = jsonObject.getString("Data");
				if (TextUtils.isEmpty(dataStr) || "".equals(dataStr)
						|| "null".equals(dataStr)) {
					((MaisidiApplication) MaisidiApplication.getInstance()).handler
							.obtainMessage(0, jsonObject.getString("Message"))
							.sendToTarget();
					return;
				} else {
					JSONArray jsonArray = new JSONArray(dataStr);
					// getString throws if any of these keys is missing, which drops the whole page
					// into the catch with no rows added.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject dataObj = jsonArray.getJSONObject(i);
						GlobalEnty global = new GlobalEnty();
						global.setSeller_id(userEntity.getSeller_id());
						global.setGoods_id(dataObj.getString("good_id"));
						global.setCommodity_code(dataObj.getString("good_no"));
						global.setPath(dataObj.getString("img_url"));
						global.setProfitMoney(dataObj
								.getString("avg_profits"));
						global.setMarketPrice(dataObj
								.getString("market_price"));
						global.setIs_gold(dataObj.getString("is_gold"));
						global.setSellingPrice(dataObj.getString("sell_price"));
						global.setShopTitle(dataObj.getString("good_name"));
						global.setStore(dataObj.getString("good_store"));
						global.setSku_nums(dataObj.getString("sku_nums"));
						global.setSell_person(dataObj.getString("sell_num"));
						global.setOnseller(dataObj.getString("onseller"));
						global.setBGooods_id(dataObj.getString("goods_bid"));
						//加入是折扣价标志
						global.setIsShowPrice(dataObj.getInt("is_show_price"));
						// The special-price dates are read only when zis_special_price is "1".
						// is_virtual is optional and defaults to "".
						global.setZis_special_price(dataObj.getString("zis_special_price"));
						if(dataObj.getString("zis_special_price").equals("1")){
							global.setZbegin_date(dataObj.getString("zbegin_date"));
							global.setZend_date(dataObj.getString("zend_date"));
						}
						global.setIs_virtual(dataObj.has("is_virtual") ? dataObj
								.getString("is_virtual") : "");

						// New rows inherit select-all, so rows loaded while it is on come in
						// checked.
						global.checked = adapter.selectAll;
						addobjectlist.add(global);
					}
				}
			} else if (jsonObject.has("Message")
					&& jsonObject.getString("Message").equals("数据错误")) {
				// This reply and any other non-success Message reach the code below with no rows.
				// Modes 0 and 1 then empty the list, and the footer shows the no-more text.
				showToast(jsonObject.getString("Message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			resetListView();
			return;
		}

		// 清空原来的数据
		if (loadMode == 0 || loadMode == 1) {
			// Only the first load and refresh replace the list; mode 2 appends. A parse failure
			// (a failed or null response) and a "成功" reply with empty Data return earlier and
			// leave the list untouched.
			adapter.getList().clear();
		}
		// 没有新数据时，显示没有更多
		if (addobjectlist == null || addobjectlist.size() == 0) {
			((TextView) getView().findViewById(R.id.more_text))
					.setText(R.string.footerview_nomore);
		}
		// In mode 2, rows are appended after the existing ones, in reply order.
		adapter.getList().addAll(addobjectlist);
		adapter.notifyDataSetChanged();
		resetListView();
	}

	/**
	 * 当数据为空时处理
	 */
	private void resetListView() {
		// With no rows the empty view is shown and the footer text is hidden. Otherwise the footer
		// shows its current text, either load-more or no-more.
		if (adapter.getList().size() == 0) {
			getView().findViewById(R.id.more_text).setVisibility(
					View.INVISIBLE);
			getView().findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.emptyview).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * *************分割线*下面是根据点击类型来进行操作的代码*****************************
	 */
	@Override
	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	public void onClick(View v) {
		// The sort codes are those listed at the end of the switch. Each sort option closes the
		// dialog, relabels the sort text, sets sort and reloads in refresh mode, so page 1
		// replaces the list.
		switch (v.getId()) {
		case R.id.fragment_pickshopping_title:// 综合排序
			rankDialog.dismiss();
			comprehensive_rankingTv.setText(getResources().getString(
					R.string.pickshopping_comprehensive_ranking));
			comprehensive_rankingTv.setTextColor(getResources().getColor(
					R.color.order_item_textSize));
			// The default sort returns the label to its normal text colour. Every other option
			// uses the highlight colour.
			sort = 0;
			loadListData(1);
			break;
		case R.id.pickshopping_sales_from_high_to_low:
			rankDialog.dismiss();
			comprehensive_rankingTv.setText(getResources().getString(
					R.string.pickshopping_sales_from_high_to_low));
			comprehensive_rankingTv.setTextColor(getResources().getColor(
					R.color.order_label));
			sort = 1;
			// 销量从高到低
			loadListData(1);
			break;
		case R.id.pickshopping_sales_from_low_to_high:
			rankDialog.dismiss();
			comprehensive_rankingTv.setText(getResources().getString(
					R.string.pickshopping_sales_from_low_to_high));
			comprehensive_rankingTv.setTextColor(getResources().getColor(
					R.color.order_label));
			sort = 2;
			loadListData(1);
			break;
		case R.id.pickshopping_price_from_high_to_low:
			rankDialog.dismiss();
			comprehensive_rankingTv.setText(getResources().getString(
					R.string.pickshopping_price_from_high_to_low));
			comprehensive_rankingTv.setTextColor(getResources().getColor(
					R.color.order_label));
			sort = 3;
			loadListData(1);
			break;
		case R.id.pickshopping_price_from_low_to_high:
			rankDialog.dismiss();
			comprehensive_rankingTv.setText(getResources().getString(
					R.string.pickshopping_price_from_low_to_high));
			comprehensive_rankingTv.setTextColor(getResources().getColor(
					R.color.order_label));
			sort = 4;
			loadListData(1);
			break;
		case R.id.pickshopping_profit_from_high_to_low:
			rankDialog.dismiss();
			comprehensive_rankingTv.setText(getResources().getString(
					R.string.pickshopping_profit_from_high_to_low));
			comprehensive_rankingTv.setTextColor(getResources().getColor(
					R.color.order_label));
			sort = 5;
			loadListData(1);
			break;
		case R.id.pickshopping_profit_from_low_to_high:
			rankDialog.dismiss();
			comprehensive_rankingTv.setText(getResources().getString(
					R.string.pickshopping_profit_from_low_to_high));
			comprehensive_rankingTv.setTextColor(getResources().getColor(
					R.color.order_label));
			sort = 6;
			loadListData(1);
			break;
		// Loads the next page when a click on more_text is routed to this listener.
		case R.id.more_text:
			loadListData(2);
			break;
		case R.id.fragment_pickshopping_comprehensive_ranking:// 只有综合排序的弹出框
			// The label turns to the highlight colour when the dialog opens. A new dialog is built
			// on each tap and stored in rankDialog so the option cases can close it.
			comprehensive_rankingTv.setTextColor(getResources().getColor(
					R.color.order_label));

			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			View customView = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_pickshopping, null);
			customView.findViewById(R.id.fragment_pickshopping_title)
					.setOnClickListener(this);
			customView.findViewById(R.id.pickshopping_sales_from_high_to_low)
					.setOnClickListener(this);
			customView.findViewById(R.id.pickshopping_sales_from_low_to_high)
					.setOnClickListener(this);
			customView.findViewById(R.id.pickshopping_price_from_high_to_low)
					.setOnClickListener(this);
			customView.findViewById(R.id.pickshopping_price_from_low_to_high)
					.setOnClickListener(this);
			customView.findViewById(R.id.pickshopping_profit_from_high_to_low)
					.setOnClickListener(this);
			customView.findViewById(R.id.pickshopping_profit_from_low_to_high)
					.setOnClickListener(this);
			builder.setView(customView);
			rankDialog = builder.create();
			rankDialog.show();
			break;
		// * 0综合排序默认 1销量从高到低 2 销量从低到高 3 参考售价从高到低 4 参考售价从低到高 5 返利从高到低 6 返利从低到高
		default:
			break;
		}
	}

	/**
	 * *************分割线*下面是设置监听的代码**********************************************
	 */

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Does nothing until a base URL is stored. Otherwise it logs the goods id with two
		// analytics libraries and opens the detail screen for the tapped row.
		String productbaseurl = PreferenceHelper.getInstance()
				.getPreferences().getString("produbasecturl", null);
		if (TextUtils.isEmpty(productbaseurl)) {
			return;
		}
		// 跳转到详情
		GlobalEnty global = adapter.getList().get(position);
		Intent intent = new Intent(getActivity(),
				PickShoppingPutawayDetailActivity.class);
		intent.putExtra("UserEntity", userEntity);
		intent.putExtra("producturl", productbaseurl);
		intent.putExtra("MerchandiseEntity", global);
		MobclickAgent.onEvent(getActivity(), "GoodsDetail-PickShopping",
				global.getGoods_id());

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("good_id", global.getGoods_id());
		TCAgent.onEvent(getActivity(),
				"GoodsDetail-PickShopping", "PickShopping", map);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Pull-down refresh reloads page 1 and replaces the list.
		loadListData(1);// 刷新
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more when scrolling stops with the footer as the last visible item. With 10 rows
		// plus the footer, first = 5 and count = 6 give 11, which equals 10 + 1, so page 2 is
		// requested.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleItem == adapter.getList().size() + 1) {
			loadListData(2);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// One past the last visible position, counted over rows plus the footer.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	/**
	 * *************分割线*下面是请求网络的任务**********************************************
	 */

	public class GoodsListTask extends AsyncTask<Object, Void, String> {

		/**
		 * Set in doInBackground and read in onPostExecute. AsyncTask makes fields written in
		 * doInBackground visible in onPostExecute.
		 */
		private int loadMode;

		@Override
		protected String doInBackground(Object... params) {
			return loadClassGoods(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		protected String loadClassGoods(Object... params) {
			loadMode = (Integer) params[0];
			try {
				if (NetworkUtil.isNetworkAvailable()) {
					// Request fields: offset is the 1-based page number, rows is pageSize as a
					// string, and sort uses the codes listed in onClick.
					JSONObject json = new JSONObject();
					json.put("goodAction", "get_classgoods");
					json.put("seller_id", userEntity.getSeller_id());
					json.put("offset", params[1]);// 页码按1，2，3，4的排列
					json.put("rows", String.valueOf(pageSize));
					json.put("sort", sort);
					// A null comid is sent as an empty array, not left out.
					int[] ids = (int[]) params[2];
					if (ids == null) {
						ids = new int[0];
					}

					JSONArray jsonArray = new JSONArray();

					for (int i = 0; i < ids.length; i++) {
						int id = ids[i];
						jsonArray.put(id);
					}

					json.put("comid", jsonArray);
					if (!TextUtils.isEmpty(price_profit)) {
						json.put("profits", price_profit);
					}
					if (!TextUtils.isEmpty(price_min)) {
						json.put("minprice", price_min);
					}
					if (!TextUtils.isEmpty(price_max)) {
						json.put("maxprice", price_max);
					}
					String param = json.toString();
					SoapClient client = new SoapClient();
					String webcontent = client.postSoap(param,
							ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl);
					// Without a network connection the user gets a message and null is returned.
					// getData then fails to parse null, and that failure leaves the list
					// untouched.
					return webcontent;
				} else {
					((MaisidiApplication) MaisidiApplication.getInstance()).handler
							.obtainMessage(0, "亲，没网络哦").sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void handleResponse(String response) {
			// Exceptions thrown by getData are logged rather than crashing the UI thread, for
			// instance when the view is gone and getView() returns null.
			try {
				getData(loadMode, response);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("InflateParams")
	PriceDialog aBuilder;
	/**
	 * The markup amount from confirmed input. When it is null or empty, the listing request
	 * carries no profit fields.
	 */
	String profit_value;
	/**
	 * "1" pairs with the money input and the second radio button; "2" pairs with the percentage
	 * input and the first radio button.
	 */
	String profit_type;
	
	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	public void showDialog(final boolean isChecked) {
		// The input shown first follows the shop's profit_type. "1" shows the money view with the
		// shop's value and "2" the percentage view. An empty or other type shows the money view
		// empty and sets profit_type to "1".
		View opinionView = LayoutInflater.from(getActivity()).inflate(
				R.layout.new_pickshopping_dialog_modify_price, null);
		RadioGroup rg = (RadioGroup) opinionView
				.findViewById(R.id.new_pickshopping_dialog_modify_price_percentage_RadioGroup);
		final RadioButton RB1 = (RadioButton) opinionView
				.findViewById(R.id.new_pickshopping_dialog_modify_price_percentage_RadioButton);
		final RadioButton RB2 = (RadioButton) opinionView
				.findViewById(R.id.new_pickshopping_dialog_modify_price_money_RadioButton);
		final LinearLayout add_ll = (LinearLayout) opinionView
				.findViewById(R.id.new_pickshopping_dialog_modify_price_opinion_addll);
		
		String type = myShopEntity.getProfit_type();
		String value = myShopEntity.getProfit_value();
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("1")) {
				profit_type = type;
				moneyStr = value;
				RB2.setTextColor(getResources().getColor(
						R.color.orange_red));
				RB2.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);

				RB1.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				RB1.setTextColor(getResources().getColor(
						R.color.order_item_textSize));
				add_ll.removeAllViews();
				add_ll.addView(addMoneyView(isChecked, moneyStr));
			} else if (type.equals("2")) {
				profit_type = type;
				percentageStr = value;
				RB1.setTextColor(getResources().getColor(
						R.color.orange_red));
				RB1.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);

				RB2.setTextColor(getResources().getColor(
						R.color.order_item_textSize));
				RB2.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				
				add_ll.removeAllViews();
				add_ll.addView(addpercentageView(isChecked, percentageStr));
			} else {
				profit_type = "1";
				moneyStr = "";
				RB2.setTextColor(getResources().getColor(
						R.color.orange_red));
				RB2.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);

				RB1.setTextColor(getResources().getColor(
						R.color.order_item_textSize));
				RB1.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				add_ll.removeAllViews();
				add_ll.addView(addMoneyView(isChecked, moneyStr));
			}
		} else {
			profit_type = "1";
			moneyStr = "";
			RB2.setTextColor(getResources().getColor(
					R.color.orange_red));
			RB2.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);

			RB1.setTextColor(getResources().getColor(
					R.color.order_item_textSize));
			RB1.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
			add_ll.removeAllViews();
			add_ll.addView(addMoneyView(isChecked, moneyStr));
		}	
		// Switching type rebuilds the input view, filled from percentageStr or moneyStr, and
		// updates profit_type. Typed text goes to profit_value only on confirm.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == RB1.getId()) {
					profit_type = "2";
					RB1.setTextColor(getResources().getColor(
							R.color.orange_red));
					RB1.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);

					RB2.setTextColor(getResources().getColor(
							R.color.order_item_textSize));
					RB2.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
					add_ll.removeAllViews();
					add_ll.addView(addpercentageView(isChecked, percentageStr));
				} else {
					profit_type = "1";
					RB2.setTextColor(getResources().getColor(
							R.color.orange_red));
					RB2.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);

					RB1.setTextColor(getResources().getColor(
							R.color.order_item_textSize));
					RB1.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
					add_ll.removeAllViews();
					add_ll.addView(addMoneyView(isChecked, moneyStr));
				}
			}
		});

		// The dialog closes on an outside touch as well as from its buttons.
		aBuilder = new PriceDialog(getActivity(), R.style.dialog);
		aBuilder.addContentView(opinionView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		aBuilder.setCanceledOnTouchOutside(true);
		aBuilder.show();
	}

	/**
	 * 用于返回输入框的加价比例（百分比）
	 * 
	 */
	@SuppressLint("InflateParams")
	private View addpercentageView(final boolean isChecked, String vaule) {
		// Confirm rejects empty, "null" and "." and shows a message instead. Any other text is
		// sent as-is as profit_value. The isChecked captured from the broadcast decides whether
		// all rows or only checked rows are listed.
		View addpercentage = LayoutInflater.from(getActivity()).inflate(
				R.layout.pickshopping_dialog_modify_price_percentage, null);
		final EditText percentageEv = (EditText) addpercentage
				.findViewById(R.id.pickshopping_dialog_modify_price_opinion_percentageEv);

		Button percentageSureBtn = (Button) addpercentage
				.findViewById(R.id.pickshopping_dialog_modify_price_opinion_percentage_sureBtn);
		Button percentageCancelBtn = (Button) addpercentage
				.findViewById(R.id.pickshopping_dialog_modify_price_opinion_percentage_cancelBtn);

		percentageEv.setText(vaule);
		percentageSureBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String s=percentageEv.getText().toString();
				if (!TextUtils.isEmpty(s) &&  !"".equals(s) &&  !"null".equals(s) &&  !".".equals(s)) {
					profit_value = s;
					showProgressDialog(R.string.loading);
					new PriceUpdateTask().execute(isChecked);
					((TextView) mView.findViewById(R.id.option_text)).setEnabled(false);
					// The add button is disabled just before this and stays disabled until
					// onRequestDone.
					aBuilder.dismiss();
					aBuilder.setCanceledOnTouchOutside(true);	
				} else {
					 ((MaisidiApplication)
					 MaisidiApplication.getInstance()).handler.obtainMessage(0,
					 "请输入一个大于或等于零的数").sendToTarget();
					return;
				}
			}
		});

		percentageCancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog. profit_value keeps whatever it held before.
				aBuilder.dismiss();
				aBuilder.setCanceledOnTouchOutside(true);
			}
		});

		return addpercentage;
	}
	
	/**
	 * 用于返回输入框的加价金额
	 */
	@SuppressLint("InflateParams")
	private View addMoneyView(final boolean isChecked, String vaule) {
		// Works like the percentage view; its confirm and cancel rules are identical.
		View addMoney = LayoutInflater.from(getActivity()).inflate(
				R.layout.pickshopping_dialog_modify_price_money, null);
		final EditText moneyEv = (EditText) addMoney
				.findViewById(R.id.pickshopping_dialog_modify_price_opinion_moneyEv);
		Button moneySureBtn = (Button) addMoney
				.findViewById(R.id.pickshopping_dialog_modify_price_opinion_money_sureBtn);
		Button moneyCancelBtn = (Button) addMoney
				.findViewById(R.id.pickshopping_dialog_modify_price_opinion_money_cancelBtn);

		moneyEv.setText(vaule);
		moneySureBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String s=moneyEv.getText().toString();
				// The same validation as the percentage input. The accepted text becomes
				// profit_value, paired with profit_type "1" unless the radio switch changed it.
				if (!TextUtils.isEmpty(s) &&  !"".equals(s) &&  !"null".equals(s) &&  !".".equals(s)) {
					profit_value = s;
					showProgressDialog(R.string.loading);
					new PriceUpdateTask().execute(isChecked);
					((TextView) mView.findViewById(R.id.option_text)).setEnabled(false);
					aBuilder.dismiss();
					aBuilder.setCanceledOnTouchOutside(true);	
				} else {
					 ((MaisidiApplication)
					 MaisidiApplication.getInstance()).handler.obtainMessage(0,
					 "请输入一个大于或等于零的数").sendToTarget();
					return;
				}
			}
		});

		moneyCancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				aBuilder.dismiss();
				aBuilder.setCanceledOnTouchOutside(true);
			}
		});

		return addMoney;
	}

	/**
	 * @desctiption:一键上架（可带加价策略）的异步任务
	 * 
	 */
	public class PriceUpdateTask extends AsyncTask<Boolean, Void, String> {


		private String tag = getClass().getSimpleName();
		/**
		 * Maps each sent row index to true. It stays empty when the whole list is sent, and it is
		 * handed to the two-argument getData for the ADDALLGOODS rebroadcast.
		 */
		JSONObject goodsStatus = new JSONObject();

		/**
		 * Rows and their checked state, copied on the UI thread when the task starts.
		 */
		List<GlobalEnty> rows;
		/**
		 * doInBackground reads only these copies, never the adapter's live list.
		 */
		boolean[] checkedRows;

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before doInBackground, so the copy matches the
			// screen at the moment the task starts.
			rows = new ArrayList<GlobalEnty>(adapter.getList());
			checkedRows = new boolean[rows.size()];
			for (int i = 0; i < rows.size(); i++) {
				checkedRows[i] = rows.get(i).checked;
			}
		}

		@Override
		protected String doInBackground(Boolean... params) {
			return requestOneKey(params);

		}

		@Override
		protected void onPostExecute(String result) {
			onRequestDone(result);
		}

		/**
		 * 加一个加价任务
		 * 
		 * @param params
		 * @return
		 */
		protected String requestOneKey(Boolean... params) {
			try {
				if (NetworkUtil.isNetworkAvailable()) {
					JSONArray ja = new JSONArray();
					// With isChecked false, only checked rows are sent, each id parsed as a long.
					// For example, checked rows 1 and 4 with ids "1001" and "1004" give goods
					// [1001,1004] and goodsStatus {"1":true,"4":true}. A non-numeric id throws and
					// the request returns null.
					if (!params[0]) {
						for (int i = 0; i < rows.size(); i++) {
							if (checkedRows[i]) {
								goodsStatus.put(String.valueOf(i), true);
								ja.put(Long.parseLong(rows.get(i)
										.getGoods_id()));
							}
						}
						// With nothing checked, the select_none message is posted and null is
						// returned. onRequestDone still runs and leaves selection mode.
						if (ja.length() == 0) {
							((MaisidiApplication) MaisidiApplication
									.getInstance()).handler
									.obtainMessage(0, R.string.select_none)
									.sendToTarget();
							return null;
						}
					}
					JSONObject json = new JSONObject();
					json.put("goodAction", "one_key");
					json.put("seller_id", userEntity.getSeller_id());
					json.put("goods", ja);
					json.put("state", 0);
					// The request always carries state 0. The profit fields are added only when a
					// markup was confirmed.
					if (!TextUtils.isEmpty(profit_value)) {
						json.put("profit_type", profit_type);
						json.put("profit_value", profit_value);
					}
					String param = json.toString();
					SoapClient client = new SoapClient();
					String webcontent = client.postSoap(param,
							ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl);
					return webcontent;
				} else {
					((MaisidiApplication) MaisidiApplication.getInstance()).handler
							.obtainMessage(0, "亲，没网络哦").sendToTarget();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onRequestDone(String result) {
			// Both progress indicators are closed: this one here, and the dialog path's progress
			// dialog inside getData, since either path may have opened one. The add button is
			// enabled again first.
			LoadingDialogUtil.dismissLoading();
			((TextView) mView.findViewById(R.id.option_text)).setEnabled(true);
			getData(result, goodsStatus);
		}

	}

	/**
	 * The last values for the percentage and money inputs. showDialog fills them from the shop
	 * settings, and a successful listing clears them.
	 */
	String percentageStr = null;
	String moneyStr = null;

	/**
	 * 按商品id逐件更新列表中的onseller字段，只负责更新状态，不会传服务器
	 */
	class OnsellerUpdateTask extends AsyncTask<String, Void, String> {

		/**
		 * Holds the parameters from doInBackground so onPostExecute can apply them on the UI
		 * thread. The background step does no other work.
		 */
		private String[] args;

		@Override
		protected String doInBackground(String... params) {
			args = params;
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			setOnsellerByGoodsId(args);
			onSetOnsellerDone(result);
		}

		protected String setOnsellerByGoodsId(String... params) {
			// Every row whose goods_id equals params[0] gets onseller params[1], so duplicate ids
			// all change. No match leaves the list as it was.
			for (int i = 0; i < adapter.getList().size(); i++) {
				GlobalEnty entry = adapter.getList().get(i);
				String goodsId = params[0];
				if (goodsId.equals(entry.getGoods_id())) {
					entry.setOnseller(params[1]);
				}
			}
			return null;
		}

		protected void onSetOnsellerDone(String result) {
			// Redraws the list and then updates the empty view and footer to match.
			adapter.notifyDataSetChanged();
			resetListView();
		}

	}

	private void getShopData(String webcontent) {
		try {
			// The loading indicator is dismissed before parsing. Only the first element of the
			// Data array is read into a new MyShopEntity.
			LoadingDialogUtil.dismissLoading();
			JSONObject jsonObject = new JSONObject(webcontent);
			if (jsonObject.has("Message")
					&& jsonObject.getString("Message").equals("成功")) {
				String dataStr = jsonObject.getString("Data");
				JSONArray jsonArray = new JSONArray(dataStr);
				JSONObject dataObj = jsonArray.getJSONObject(0);
				myShopEntity = new MyShopEntity();
				myShopEntity.setSeller_id(userEntity.getSeller_id());
				myShopEntity.setShopImgUrl(dataObj.getString("zshoplogo"));
				myShopEntity.setShopName(dataObj.getString("zshop_name"));
				myShopEntity.setSignboardUrl(dataObj.getString("paper_img"));
				myShopEntity.setAnnouncement(dataObj
						.getString("zannouncement"));
				myShopEntity.setVisitorNum(dataObj.getString("visitors"));
				myShopEntity.setTotalSalesNum(dataObj.getString("salenum"));
				myShopEntity.setAddSellingNum(dataObj.getString("goodsnum"));
				myShopEntity.setCustome_num(dataObj.getString("clientnum"));

				myShopEntity.setAccomplishorder(dataObj.getString("accomplishorder"));
				myShopEntity.setAllorder(dataObj.getString("allorder"));
				myShopEntity.setCloseOrder(dataObj.getString("closeOrder"));
				myShopEntity.setConsignmentOrder(dataObj.getString("consignmentOrder"));
				myShopEntity.setObligationOrder(dataObj.getString("obligationOrder"));
				myShopEntity.setSendgoodsOrder(dataObj.getString("SendgoodsOrder"));
				// The four pricing fields are read only when is_default is present. Otherwise they
				// keep whatever a new MyShopEntity holds.
				if(dataObj.has("is_default")){
					myShopEntity.setIs_default(dataObj.getString("is_default"));
					myShopEntity.setProfit_type(dataObj.getString("profit_type"));
					myShopEntity.setProfit_value(dataObj.getString("profit_value"));
					myShopEntity.setPricing_strategy(dataObj.getString("pricing_strategy"));							
				}
				
			} else if (jsonObject.has("Message")
					&& jsonObject.getString("Message").equals("数据错误")) {
				showToast(jsonObject.getString("Message"));
			} else {
				// Any non-success reply shows its Message as a toast. A reply with no Message key
				// throws, and the exception is logged.
				showToast(jsonObject.getString("Message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
