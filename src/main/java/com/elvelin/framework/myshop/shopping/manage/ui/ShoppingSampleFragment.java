/*
 * Shows the seller's on-sale goods in a pull-to-refresh, drag-sortable list and runs single-item
 * and batch actions on them. loadListData starts a GoodsListTask, and getData(int, String) merges
 * each reply page into the adapter. Row actions (edit, take down, delete, share) and the
 * bottom-bar actions (recommend, move to top, take down, delete) open edit screens, reorder
 * locally, or post JSON to SOAP endpoints through AsyncTask subclasses whose onPostExecute hands
 * the reply back to a fragment method. The receiver keeps the list in step with broadcasts,
 * switches sort mode and toggles the bottom bars. Adds and removals update the adapter's getList
 * and getItems together, and merchandiseEntity carries the targeted item from an action to its
 * result handler.
 */
package com.elvelin.framework.myshop.shopping.manage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.IUserData;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.adapter.ShopManagerSellingGoodsAdapter;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.DateUtil;
import com.elvelin.framework.pickshopping.util.SharePanel;
import com.elvelin.framework.util.FileUtils2;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingSampleFragment  extends SuperFragment implements View.OnClickListener,AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,ShopManagerSellingGoodsAdapter.OnOperationListener,OnItemMovedListener {

	/**
	 * Goods id of the item being shared. SharePriceTask sets it before its request, and
	 * getPriceTaskData appends it to the product URL.
	 */
	String shareId;
	/**
	 * Number of rows up to and including the last visible one (first visible position plus visible
	 * count). onScroll writes it and onScrollStateChanged compares it against the footer's row.
	 */
	private int lastVisibleItem;
	private IWXAPI api;
	public ShopManagerSellingGoodsAdapter adapter;
	private DynamicListView mListView;
	private PtrClassicFrameLayout mPtrFrame;


	private String tag = getClass().getSimpleName();
	IUserData iUserData;
	UserEntity userEntity;
	/**
	 * Item targeted by the latest edit, take-down, delete or share. Result handlers read it later,
	 * so a second action started before the first reply arrives replaces it.
	 */
	GlobalEnty merchandiseEntity;
	/**
	 * Passed unchanged to SharePanel; qqShareListener only compares it with 5.
	 */
	private int shareType = 1;
	/**
	 * List load in flight. loadListData cancels it before starting another, and a cancelled
	 * AsyncTask skips onPostExecute, so an older page cannot be merged after a newer request.
	 */
	private GoodsListTask task;
	/**
	 * Page length sent as dataLength. It is also the item count below which a removal triggers a
	 * first-page reload.
	 */
	private int pageSize = 10;
	/**
	 * Footer label as inflated, captured in initView so getData can restore it after showing the
	 * no-more text.
	 */
	private CharSequence moreText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For wx
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", false);

		// For qq
		MaisidiApplication.getInstance().mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
		// Builds the QQ user info from the token of the Tencent instance created just above and
		// keeps both on the application object.
		MaisidiApplication.getInstance().mInfo = new UserInfo(getActivity(), MaisidiApplication.getInstance().mTencent.getQQToken());

		// iUserData is assigned in onAttach, which runs before onCreate, so the user is available
		// here; every request below reads seller_id from it.
		userEntity = iUserData.getUserData();

	}

	/**
	 * Handles the SortTask reply. Only a parsed response whose Code is "0000" shows the success
	 * toast; a null parse result or any other code shows the failure toast.
	 */
	private void getData(String result) {
		BaseResponse mBaseResponse = JsonUtil.fromJson3(result, BaseResponse.class);
		if (mBaseResponse != null && !TextUtils.isEmpty(mBaseResponse.Code) && mBaseResponse.Code.equals("0000")) {
			showToast(R.string.myshop_shoppingManage_goods_sort_success);
		} else {
			showToast(R.string.myshop_shoppingManage_goods_sort_fail);
		}
	}

	/**
	 * Applies broadcasts to this list. Each branch compares the action string, so an intent
	 * without an action is not expected here.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// A newly added item goes to index 0 of both adapter lists so it appears first;
				// resetListView then hides the empty view.
				if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS")) {// 添加更新
					if (intent.hasExtra("entity")) {
						GlobalEnty entity = (GlobalEnty) intent.getSerializableExtra("entity");
						if (entity != null) {
							adapter.getList().add(0,entity);
							adapter.getItems().add(0,entity);
							adapter.notifyDataSetChanged();
							resetListView();
						}
					}
				} else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE")
						|| intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE")) {// 下架、删除
					if (intent.hasExtra("entity")) {
						GlobalEnty entity = (GlobalEnty) intent.getSerializableExtra("entity");
						if (entity != null) {
							// Matching is by goods id, and the same index is removed from getList
							// and getItems so the two stay aligned.
							for (int i = 0; i < adapter.getList().size(); i++) {
								GlobalEnty temp = adapter.getList().get(i);
								if (entity.getGoods_id().equals(temp.getGoods_id())) {
									adapter.getList().remove(i);
									adapter.getItems().remove(i);
								}
							}
							adapter.notifyDataSetChanged();
							resetListView();

							// Example: with 10 items loaded and one removed, 9 < 10, so a
							// first-page refresh (state 1) refills the list from the server.
							if (adapter.getList().size() < pageSize) { // 如果小于pageSize，重新加载一次列表
								loadListData(1);
							}
							
						}
					}
				} else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_MODIFICATION")) {// 修改商品
					// A modified item is not patched in place; the first page is reloaded instead.
					loadListData(1);
				} else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_SORT")) {
					// Enters sort mode: the adapter redraws in its sortable state, drag-and-drop
					// is turned on, a long press starts a drag via onItemLongClick, and finished
					// moves arrive in onItemMoved.
					adapter.setSortable(true);
					adapter.notifyDataSetChanged();

					mListView.enableDragAndDrop();
					mListView.setOnItemMovedListener(ShoppingSampleFragment.this);
					mListView.setOnItemLongClickListener(ShoppingSampleFragment.this);

				} else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_SORT_FINISH")) {
					// Leaving sort mode always disables dragging. The new order is uploaded only
					// when the "save" extra is true; otherwise the locally rearranged getList
					// order stays as it is.
					adapter.setSortable(false);
					adapter.notifyDataSetChanged();

					mListView.disableDragAndDrop();

					boolean boo = intent.getBooleanExtra("save", false);
					if (boo) {
						showProgressDialog(R.string.loading);
						new SortTask().execute();
					}
				} else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPINGMANAGER_TAB_UNSELECT_ALL")) {// 取消全选
					((CheckBox)getView().findViewById(R.id.shopping_manager_check)).setChecked(false);
				} else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPINGMANAGER_ONSELL_EDIT")) {// 编辑，显示下架等按钮
					// A "show" extra of true hides the add bar and shows the edit bar, and false
					// does the opposite. INVISIBLE keeps each bar's space in the layout.
					getView().findViewById(R.id.shopping_manager_bottom_add).setVisibility(intent.getBooleanExtra("show", false)?View.INVISIBLE:View.VISIBLE);
					getView().findViewById(R.id.shopping_manager_bottom_edit).setVisibility(intent.getBooleanExtra("show", false)?View.VISIBLE:View.INVISIBLE);
				}
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Any exception from inflation, initView or registration is printed, and the method then
		// returns whatever view was reached, possibly null.
		View view = null;
		try {
			view = inflater.inflate(R.layout.fragment_list_refresh_shopping_manager, null);
			initView(view);

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS");// 添加商品
			filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE");// 下架
			filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE");// 删除
			filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_MODIFICATION");// 更新商品
			filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_SORT");// 开始排序
			filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_SORT_FINISH");// 保存结果
			filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPINGMANAGER_TAB_UNSELECT_ALL");// 取消全选
			// Registered here and unregistered in onDestroyView, so handlers that call getView()
			// only run while the view exists.
			filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPINGMANAGER_ONSELL_EDIT");BroadcastActions.registerInApp(getActivity(), receiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
		// The first load starts here rather than in initView because loadListData and getData call
		// getView(), which is set only once onCreateView has returned.
		loadListData(0);
	}

	@Override
	public void onDestroyView() {

		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement IUserData; any other host fails this cast.
		iUserData = (IUserData) activity;
	}

	@SuppressLint("InflateParams")
	private void initView(final View rootView) {
		// Ptr
		mPtrFrame = (PtrClassicFrameLayout)rootView.findViewById(R.id.swipe_refresh_widget);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Pull-to-refresh reloads the first page (state 1); getData closes the header when
				// the reply arrives.
				loadListData(1);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		// mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)
		
		mListView = (DynamicListView)rootView.findViewById(android.R.id.list);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		
		rootView.findViewById(R.id.shopping_manager_bottom).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.shopping_manager_bottom_addbtn).setOnClickListener(this);

		rootView.findViewById(R.id.shopping_manager_recommend).setOnClickListener(this);
		rootView.findViewById(R.id.shopping_manager_totop).setOnClickListener(this);
		rootView.findViewById(R.id.shopping_manager_undercarriage).setOnClickListener(this);
		rootView.findViewById(R.id.shopping_manager_delete).setOnClickListener(this);

		View tviewLastFoot = LayoutInflater.from(getActivity()).inflate(R.layout.footerview_new, null);
		// Stores the footer's default label before anything changes it.
		moreText = ((TextView)tviewLastFoot.findViewById(R.id.more_text)).getText();
		tviewLastFoot.findViewById(R.id.more_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the footer label loads the next page, the same as scrolling the footer
				// into view.
				loadListData(2);
			}
		});

		mListView.setFooterDividersEnabled(false);
		// The footer is added as a non-selectable row after the items. This extra row is why
		// onScrollStateChanged compares against the item count plus one.
		mListView.addFooterView(tviewLastFoot, null, false);
		
		rootView.findViewById(R.id.shopping_manager_check).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Select-all sets the adapter's selectAll flag, which getData copies onto later
				// pages, and the checked flag of every loaded item. Batch actions read these
				// flags.
				boolean boo = ((CheckBox)rootView.findViewById(R.id.shopping_manager_check)).isChecked();

				adapter.setSelectAll(boo);

				for (int i = 0; i < adapter.getList().size(); i++) {
					GlobalEnty entity = adapter.getList().get(i);
					entity.checked = boo;
				}
				adapter.notifyDataSetChanged();
			}
		});

		// The adapter is created last; its operation listener routes the row buttons to edit,
		// soldOut, delete and share.
		adapter = new ShopManagerSellingGoodsAdapter(getActivity());
		adapter.setOperationListener(this);
		mListView.setAdapter(adapter);
	}

	private void resetView() {
		// Hides the full-screen spinner, the footer spinner and the footer label before each load;
		// getData and resetListView decide what shows again.
		getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
	}

	/**
	 * state 0 is the first load with the full spinner, 1 is a refresh of page one, and 2 loads the
	 * next page with the footer spinner.
	 */
	private void loadListData(int state) {
		if(task!=null){
			// A superseded load is cancelled and the pull header closed. For a refresh (state 1)
			// the header stays open because this new load owns it.
			if(state != 1)
				mPtrFrame.refreshComplete();
			task.cancel(true);
		}
		resetView();
		
		if (state == 0) {// 首次加载
			getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		}

		int startIndex = 1;
		if (state == 2) {// 显示更多
			getView().findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);

			int itemCount = adapter.getList().size();
			// startIndex is the page after the loaded items. Example: 20 items gives 20 % 10 = 0,
			// so 20 / 10 + 1 = 3; 25 items gives remainder 5, so 25 / 10 + 2 = 4. States 0 and 1
			// keep 1.
			startIndex = itemCount % pageSize > 0 ? itemCount / pageSize + 2 : itemCount / pageSize + 1;
		}

		task = new GoodsListTask();
		// requestGoodsList reads state as params[0] and sends startIndex as dataFrom.
		task.execute(new Integer[]{state, startIndex});
	}
	
	/**
	 * Merges a list reply. The reply counts as successful only when Message equals "成功"; any other
	 * message is shown as a toast and yields no items.
	 */
	private void getData(int state, String result) {
		resetView();
		mPtrFrame.refreshComplete();
		
		List<GlobalEnty> items = new ArrayList<GlobalEnty>();
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.has("Message") && obj.getString("Message").equals("成功")) {
				String data = obj.getString("Data");
				JSONArray array = new JSONArray(data);
				for (int i = 0; i < array.length(); i++) {
					JSONObject tobj = array.getJSONObject(i);
					GlobalEnty entity = new GlobalEnty();
					entity.setGoods_id(tobj.getString("id"));
					entity.setPath(tobj.getString("img"));
					entity.setProfitMoney(tobj.getString("profit"));
					entity.setMarketPrice(tobj.getString("market_price"));
					entity.setSellingPrice(tobj.getString("sell_price"));
					entity.setShopTitle(tobj.getString("name"));
					entity.setStore(tobj.getString("store_nums"));
					entity.setSku_nums(tobj.getString("sku"));
					entity.setMin_sell(tobj.getString("min_sell"));
					entity.setMin_profit(tobj.getString("min_profit"));
					entity.setSell_person(tobj.getString("sellnum"));
					// copy_good_id is optional and set to null when absent. The other keys read
					// with getString are required, and a missing one throws.
					if (tobj.has("copy_good_id")) {
						entity.setCopy_good_id(tobj.getString("copy_good_id"));
					} else {
						entity.setCopy_good_id(null);
					}
					entity.setCommend_id(tobj.getString("commend_id"));
					entity.setPrice_type(tobj.getString("price_type"));
					// 限时特价，会员特价
					entity.setZis_special_price(tobj.getString("zis_special_price"));
					//--限时特价的时间
					if (entity.getZis_special_price().equals("1") || entity.getZis_special_price().equals("2")) {
						// Special-price dates are read and formatted only when zis_special_price
						// is "1" or "2"; for other values they stay unset.
						entity.setZbegin_date(DateUtil.formatDate(tobj.getString("zbegin_date")));
						entity.setZend_date(DateUtil.formatDate(tobj.getString("zend_date")));
					}

					// is_xg defaults to "0" when missing, and its dates are read only when it is
					// "1".
					if (tobj.has("is_xg")) {
						String is_xg = tobj.getString("is_xg");
						entity.setIs_xg(is_xg);
						if (is_xg.equals("1")) {
							entity.setXg_begindate(DateUtil.formatDate(tobj.getString("xg_begindate")));
							entity.setXg_enddate(DateUtil.formatDate(tobj.getString("xg_enddate")));
						}
					} else {
						entity.setIs_xg("0");
					}

					if (tobj.has("is_virtual")) {
						entity.setIs_virtual(tobj.getString("is_virtual"));
					} else {
						entity.setIs_virtual("");
					}

					// New rows follow the current select-all state, so a page loaded after
					// select-all arrives already checked.
					entity.checked = adapter.selectAll;
					items.add(entity);
				}
			} else if (obj.has("Message") && obj.getString("Message").equals("数据错误")) {
				showToast(obj.getString("Message"));
			} else {
				showToast(obj.getString("Message"));
			}
		} catch (Exception e) {
			// A parse error or missing key drops the whole reply: both lists stay as they were and
			// only the empty view is refreshed. The pull header was already closed above.
			e.printStackTrace();
			resetListView();
			return;
		}
		
		// The lists are cleared for load and refresh even when Message was not a success, so a
		// failed refresh ends with an empty list and the empty view. State 2 only appends.
		if (state == 0 || state == 1) {// 加载、刷新
			adapter.getList().clear();
			adapter.getItems().clear();
		}
		
		// An empty page switches the footer to the no-more text; a non-empty page restores the
		// original label.
		if (items == null || items.size() == 0) {// 数据为空
			((TextView)getView().findViewById(R.id.more_text)).setText(R.string.footerview_nomore);
		} else {
			((TextView)getView().findViewById(R.id.more_text)).setText(moreText);
		}
		adapter.getList().addAll(items);
		adapter.getItems().addAll(items);
		adapter.notifyDataSetChanged();
		
		resetListView();
	}

	private void resetListView() {
		// Shows the empty view when getList has no items and the footer label otherwise.
		if (adapter.getList().size() == 0) {
			getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.emptyview).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * type is the state sent by UndercarriageTask: "2" for take-down, "1" for delete.
	 */
	private void getUndercarriageTask(String result, String type) {
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.has("Message") && obj.getString("Message").equals("成功")) {

				if (type == "2") {// 下架
					// On success it re-broadcasts the single-item actions the receiver handles, so
					// the row is removed in the receiver's code path, which also reloads when the
					// list runs short.
					getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE").putExtra("entity",
							merchandiseEntity));
				} else if (type == "1") {// 删除
					getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE").putExtra("entity", merchandiseEntity));
				}

				if (type.equals("2")) {
					// User messages go through the application's handler with what 0, and the
					// message text is the object.
					MaisidiApplication.getInstance().handler.obtainMessage(0, "下架成功").sendToTarget();
				} else if (type.equals("1")) {
					MaisidiApplication.getInstance().handler.obtainMessage(0, "删除成功").sendToTarget();
				}

			} else if (obj.has("Message") && obj.getString("Message").equals("数据错误")) {
				showToast(obj.getString("Message"));
			} else {
				showToast(obj.getString("Message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void edit(int position) {
		// Ignores positions beyond the list. Example: with 3 items, position 3 gives 4 > 3 and
		// returns.
		if ((position + 1) > adapter.getList().size())
			return;
		
		merchandiseEntity = adapter.getList().get(position);
		String sku = merchandiseEntity.getSku_nums();
		Intent intent = new Intent();
		intent.putExtra("MerchandiseEntity", merchandiseEntity);
		intent.putExtra("UserEntity", userEntity);
		intent.putExtra("state", "0");

		// An item whose stock text contains "无" posts a message instead of opening an editor.
		if (merchandiseEntity.getStore().contains("无"))
			MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，没有库存哦").sendToTarget();
		else {
			// More than one SKU opens the multi-SKU editor; otherwise the single-item editor
			// opens. Both get the item, the user and state "0".
			if (Integer.parseInt(sku) > 1) {
				intent.setClass(getActivity(), GoodsEdtMoreActivity.class);
			} else {
				intent.setClass(getActivity(), NewGoodsEdtOneActivity.class);
			}
			getActivity().startActivity(intent);
		}
	}


	@Override
	public void soldOut(final int position) {
		if ((position + 1) > adapter.getList().size())
			return;
		
		// The item is read when the user confirms, not when the dialog opens.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				merchandiseEntity = adapter.getList().get(position);
				// Parameters are the goods id, state "2" and the commend id, which
				// UndercarriageTask sends as com_id.
				new UndercarriageTask().execute(new String[]{merchandiseEntity.getGoods_id(), "2", merchandiseEntity.getCommend_id()});
			}
		};

		new AlertDialog.Builder(getActivity()).setTitle("亲，您确定下架该商品吗").setPositiveButton("确定", listener).setNegativeButton("取消", null).show();
	}

	@Override
	public void delete(final int position) {
		if ((position + 1) > adapter.getList().size())
			return;
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				merchandiseEntity = adapter.getList().get(position);
				// Same request as take-down, with state "1".
				new UndercarriageTask().execute(new String[]{merchandiseEntity.getGoods_id(), "1", merchandiseEntity.getCommend_id()});
			}
		};

		new AlertDialog.Builder(getActivity()).setTitle("亲，您确定删除该商品吗").setPositiveButton("确定", listener).setNegativeButton("取消", null).show();
	}

	@Override
	public void share(int position) {
		if ((position + 1) > adapter.getList().size())
			return;
		
		merchandiseEntity = adapter.getList().get(position);
		// Fetches the share price; the share panel opens from getPriceTaskData once the reply
		// arrives.
		new SharePriceTask().execute(new String[]{merchandiseEntity.getGoods_id()});
	}

	public class SharePriceTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return requestSharePrice((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleSharePrice((String) result);
		}

		protected String requestSharePrice(String... params) {
			String data = null;
			// The id is saved on the fragment so getPriceTaskData can build the product link from
			// it.
			shareId = params[0];
			try {
				boolean isWifiAvailble =NetworkUtil.isWifiAvailable();
				boolean isMobileAvailble = NetworkUtil.isMobileAvailable();
				if (isWifiAvailble || isMobileAvailble) {
					JSONObject mJSONObject = new JSONObject();
					mJSONObject.put("goodAction", "get_share_price");
					mJSONObject.put("goods_id", shareId);
					mJSONObject.put("seller_id", userEntity.getSeller_id());

					String sendString = mJSONObject.toString();
					data = new SoapClient().postSoap(sendString, ApiConfig.mainShowGoodsAltMethod, ApiConfig.goodsWebServiceUrl);
				} else {
					showToast("亲，没网络哦");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns null when there is no network or the request throws.
			return data;
		}

		protected void handleSharePrice(String result) {
			getPriceTaskData(result);
		}
	}

	/**
	 * Passed to Tencent.handleResultData for QQ results; none of its callbacks currently acts.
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
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.shopping_manager_bottom_addbtn:
				// The add button broadcasts a tab switch to item 0, then finishes the host
				// activity.
				getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TAB_CURRENTITEM").putExtra("item", 0));
				getActivity().finish();
				break;
			case R.id.shopping_manager_recommend:
				if (adapter.getList().size() <= 0) {
					showToast(R.string.emptyview_no_data);
					return;
				}

				new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle("亲，您确定推荐所选商品吗")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								showProgressDialog(R.string.loading);

								// Parameters are whether select-all is ticked and the batch state
								// code.
								new MultiGoodsTask().execute(((CheckBox)getView().findViewById(R.id.shopping_manager_check)).isChecked(),99);
							}
						}).setNegativeButton(R.string.cancel, null).show();
				break;
			case R.id.shopping_manager_totop:
				if (adapter.getList().size() <= 0) {
					showToast(R.string.emptyview_no_data);
					return;
				}

				List<GlobalEnty> list = new ArrayList<GlobalEnty>();
				// Walks backwards so each removal leaves lower, not-yet-visited indices unchanged.
				// Checked flags are cleared as items are taken out.
				for (int i = adapter.getList().size() - 1; i >= 0; i--) {
					GlobalEnty entity = adapter.getList().get(i);
					if (entity.checked) {
						entity.checked = false;
						list.add(entity);
						adapter.getItems().remove(i);
						adapter.getList().remove(i);
					}
				}
				
				if (list.size() <= 0) {
					showToast(R.string.select_none);
					return;
				}
				
				// The collected list is in reverse order, and inserting each at index 0 reverses
				// it back. Example: [A,B,C,D] with B and D checked collects [D,B] and ends as
				// [B,D,A,C]. Nothing is sent to the server.
				for (int i = 0; i < list.size(); i++) {
					adapter.getItems().add(0, list.get(i));
					adapter.getList().add(0, list.get(i));
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.shopping_manager_undercarriage:
				if (adapter.getList().size() <= 0) {
					showToast(R.string.emptyview_no_data);
					return;
				}

				new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle("亲，您确定下架所选商品吗")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								showProgressDialog(R.string.loading);

								new MultiGoodsTask().execute(((CheckBox)getView().findViewById(R.id.shopping_manager_check)).isChecked(),2);
							}
						}).setNegativeButton(R.string.cancel, null).show();
				break;
			case R.id.shopping_manager_delete:
				if (adapter.getList().size() <= 0) {
					showToast(R.string.emptyview_no_data);
					return;
				}
				new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle("亲，您确定删除所选商品吗")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								showProgressDialog(R.string.loading);

								new MultiGoodsTask().execute(((CheckBox)getView().findViewById(R.id.shopping_manager_check)).isChecked(),1);
							}
						}).setNegativeButton(R.string.cancel, null).show();
				break;
				
		}
	}

	class GoodsListTask extends AsyncTask {
		/**
		 * State passed as params[0]. It is set in doInBackground and read in onPostExecute, which
		 * AsyncTask runs afterwards.
		 */
		private int loadMode;

		@Override
		protected Object doInBackground(Object[] params) {
			return requestGoodsList((Integer[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleGoodsListResult((String) result);
		}

		protected String requestGoodsList(Integer ... params) {
			String data = null;
			loadMode=params[0];
			try {
				boolean isWifiAvailble =  NetworkUtil.isWifiAvailable();
				boolean isMobileAvailble =NetworkUtil.isMobileAvailable();
				if (isWifiAvailble || isMobileAvailble) {
					JSONObject mJSONObject = new JSONObject();
					mJSONObject.put("goodAction", "getgood_seller");
					mJSONObject.put("seller_id", userEntity.getSeller_id());
					mJSONObject.put("state", "0");
					// The page index computed by loadListData; dataLength is pageSize.
					mJSONObject.put("dataFrom", params[1]);
					mJSONObject.put("dataLength", pageSize);
					mJSONObject.put("keyword", "");

					String sendString = mJSONObject.toString();
					// Returns null when there is no network or the request throws.
					data = new SoapClient().postSoap(sendString, ApiConfig.mainShowGoodsAltMethod, ApiConfig.goodsWebServiceUrlB);
				} else {
					showToast("亲，没网络哦");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		protected void handleGoodsListResult(String result) {
			try {
				getData(loadMode,result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class UndercarriageTask extends AsyncTask {
		/**
		 * Set in doInBackground only when a network is available, then passed to
		 * getUndercarriageTask.
		 */
		String type;

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected Object doInBackground(Object[] params) {
			return sendSetPriceStateRequest((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleUndercarriageResult((String) result);
		}

		protected String sendSetPriceStateRequest(String... params) {
			String data = null;
			try {
				boolean isWifiAvailble = NetworkUtil.isWifiAvailable();
				boolean isMobileAvailble = NetworkUtil.isMobileAvailable();
				if (isWifiAvailble || isMobileAvailble) {
					String goods_id = params[0];
					type = params[1];

					JSONObject mJSONObject = new JSONObject();
					mJSONObject.put("goodAction", "setgood_pricestate");
					mJSONObject.put("goods_id", goods_id);
					mJSONObject.put("state", type);
					mJSONObject.put("seller_id", userEntity.getSeller_id());
					mJSONObject.put("com_id", params[2]);
					mJSONObject.put("products", new JSONArray());

					String sendString = mJSONObject.toString();
					data = new SoapClient().postSoap(sendString, ApiConfig.mainShowGoodsAltMethod, ApiConfig.goodsWebServiceUrlB);
				} else {
					showToast("亲，没网络哦");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		protected void handleUndercarriageResult(String result) {
			try {
				getUndercarriageTask(result, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uploads the current getList order as integer goods ids; handleSortResult hides the progress
	 * dialog and shows the outcome.
	 */
	public class SortTask extends AsyncTask {
		private String tag = getClass().getSimpleName();

		@Override
		protected Object doInBackground(Object[] params) {
			return requestSortGoods(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleSortResult((String) result);
		}

		protected String requestSortGoods(Object...params) {
			String data = null;
			try {

				// Ids follow getList, which onItemMoved rearranges. A non-numeric id throws, and
				// the method returns null.
				JSONArray goods = new JSONArray();
				for (int j = 0; j < adapter.getList().size(); j++) {
					goods.put(Integer.parseInt(adapter.getList().get(j).getGoods_id()));
				}

				boolean isWifiAvailble = NetworkUtil.isWifiAvailable();
				boolean isMobileAvailble = NetworkUtil.isMobileAvailable();
				if (isWifiAvailble || isMobileAvailble) {
					JSONObject mJSONObject = new JSONObject();
					mJSONObject.put("goodAction", "goods_sort");
					mJSONObject.put("seller_id", userEntity.getSeller_id());
					mJSONObject.put("goods", goods);

					String sendString = mJSONObject.toString();
					// Uses mainShowGoodsMethod, not the Alt method the list and single-item
					// requests use.
					data = new SoapClient().postSoap(sendString, ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrlB);

				} else {
					MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，没网络哦").sendToTarget();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		protected void handleSortResult(String result) {
			try {
				hideProgressDialog();
				getData(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Batch recommend, delete or take-down. The state code is stored on the task so
	 * handleMultiGoodsResult can pass it on.
	 */
	class MultiGoodsTask extends AsyncTask {
		private String tag = getClass().getSimpleName();
		JSONObject checkedItems = new JSONObject();
		int state=0;

		@Override
		protected Object doInBackground(Object[] params) {
			return sendOneKeyRequest(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleMultiGoodsResult((String) result);
		}

		protected String sendOneKeyRequest(Object... params) {
			String data = null;
			try {
				// When isAll is true the goods array is sent empty; otherwise it holds the ids of
				// checked rows as longs.
				boolean isAll = (Boolean) params[0];
				state = (Integer) params[1];

				boolean isWifiAvailble = NetworkUtil.isWifiAvailable();
				boolean isMobileAvailble = NetworkUtil.isMobileAvailable();
				if (isWifiAvailble || isMobileAvailble) {
					JSONArray goods = new JSONArray();
					if (!isAll) {
						for (int j = 0; j < adapter.getList().size(); j++) {
							if (adapter.getList().get(j).checked) {
								checkedItems.put(String.valueOf(j), true);
								goods.put(Long.parseLong(adapter.getList().get(j).getGoods_id()));
							}
						}

						// With nothing checked, no request is sent and null is returned after
						// posting the select-none message.
						if (goods.length() == 0) {
							MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.select_none).sendToTarget();
							return null;
						}
					}
					
					JSONObject mJSONObject = new JSONObject();
					mJSONObject.put("goodAction", "one_key");
					mJSONObject.put("seller_id", userEntity.getSeller_id());
					mJSONObject.put("goods", goods);
					mJSONObject.put("state", state); // 99：批量推荐；1：批量删除；2：批量下架

					String sendString = mJSONObject.toString();
					data = new SoapClient().postSoap(sendString, ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl);
				} else {
					MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，没网络哦").sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@SuppressWarnings("deprecation")
		protected void handleMultiGoodsResult(String result) {
			getMultiGoodsTaskData(result, state);
		}
	}

	/**
	 * Runs after every batch reply, so the progress dialog is hidden first whatever the outcome.
	 * Only Code "0000" changes the list.
	 */
	private void getMultiGoodsTaskData(String result, int state) {
		hideProgressDialog();
		BaseResponse mBaseResponse = JsonUtil.fromJson3(result, BaseResponse.class);
		if (mBaseResponse != null && !TextUtils.isEmpty(mBaseResponse.Code) && mBaseResponse.Code.equals("0000")) {
			switch (state) {
				// A successful recommend just refreshes the first page.
				case 99:
					// Reload
					loadListData(1);
					break;
				case 1:
				case 2:
					List<GlobalEnty> list = new ArrayList<GlobalEnty>();
					if(adapter.getList().size()>0){
						// Removes checked rows back to front from both lists, as in move-to-top,
						// and collects them for the broadcast.
						for (int j = adapter.getList().size() - 1; j >= 0; j--) {
							com.elvelin.framework.bogal.enty.GlobalEnty entity = adapter.getList().get(j);
							if (entity.checked) {
								entity.checked = false;
								list.add(entity);
								adapter.getItems().remove(j);
								adapter.getList().remove(j);
							}
						}
					}
					if (state == 1) {// 删除
						// The removed items go out as a serializable list, delete and take-down
						// each under its own _MULTI action.
						getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE_MULTI").putExtra("list", (Serializable) list));
					} else if (state == 2) {// 下架
					getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE_MULTI").putExtra("list", (Serializable) list));
					}
					adapter.notifyDataSetChanged();
					// The list is refilled from page one when fewer than pageSize items remain.
					if (adapter.getList().size() < pageSize) { // 如果小于pageSize，重新加载一次列表
						loadListData(1);
					}
					break;
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void getPriceTaskData(String result) {
		try {
			if (result != null) {
				JSONObject obj = new JSONObject(result);
				String msg = obj.getString("Message");
				if (obj.has("Message") && obj.getString("Message").equals("成功")) {
					String result_str = obj.getString("Data");

					// Without a saved producturl preference, sharing stops silently.
					String productUrl = PreferenceHelper.getInstance().getPreferences().getString("producturl", null);
					if (TextUtils.isEmpty(productUrl)) {
						return;
					}
					
					String content = "";

					// An empty or "null" price shares only the title. Otherwise the price is
					// formatted and appended on a new line, with a special-price label when
					// zis_special_price is "1".
					if (TextUtils.isEmpty(result_str) || "null".equals(result_str))
						content = merchandiseEntity.getShopTitle();
					else {
						result_str = ClipboardUtil.formatPrice(Double.parseDouble(result_str));
						
						if(merchandiseEntity.getZis_special_price().equals("1"))
							content = merchandiseEntity.getShopTitle() + "\n特价：￥"+result_str;
						else
							content = merchandiseEntity.getShopTitle() + "\n￥"+result_str;
							
					}

					// The shop name falls back to the app name when empty or the text "null".
					String sellerName = userEntity.getShop_name();
					if (TextUtils.isEmpty(sellerName) || "null".equals(sellerName)) {
						sellerName = getString(R.string.app_name);
					}
					PreferenceHelper.getInstance().getPreferences().getInt("seller_id", 0);

					// The shared link is the product URL followed by the goods id. The panel is
					// anchored to a view in the host activity's layout.
					SharePanel panel = new SharePanel(getActivity(), merchandiseEntity.getPath(), api, productUrl + shareId, sellerName, content, shareType, shareId, "1");
					panel.show(getActivity().findViewById(R.id.shopping_manager_grounding_main_rl));

				} else if (obj.has("Message") && obj.getString("Message").equals("数据错误")) {
					showToast(msg);
				} else {
					showToast(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 10 items and the footer there are 11 rows. When the footer comes on
		// screen, first visible plus visible count reaches 11, which equals 10 + 1, so the next
		// page loads once scrolling stops.
		int itemsLastIndex = adapter.getList().size();
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem == lastIndex) {
			loadListData(2);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Same routing as edit, using the clicked row's position directly.
		GlobalEnty entity = adapter.getList().get(position);
		String sku = entity.getSku_nums();
		Intent intent = new Intent();
		intent.putExtra("MerchandiseEntity", entity);
		intent.putExtra("UserEntity", userEntity);
		intent.putExtra("state", "0");
		if (entity.getStore().contains("无"))
			MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，没有库存哦").sendToTarget();
		else {
			if (Integer.parseInt(sku) > 1)// sku
				intent.setClass(getActivity(), GoodsEdtMoreActivity.class);
			else
				intent.setClass(getActivity(), NewGoodsEdtOneActivity.class);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// QQ
		if (requestCode == 10103) {
			// For the QQ request code, only a successful result is passed to Tencent with
			// qqShareListener.
			if (resultCode == Activity.RESULT_OK) {
				Tencent.handleResultData(data, qqShareListener);
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == 0 && data != null && data.getData() != null) {
			Uri uri = data.getData();
			FileUtils2.getPathFromUri(getActivity(), uri);
		}

	}

	public void onItemMoveCancel(int moveIndex) {
		// A cancelled drag re-enables pull-to-refresh, which onItemLongClick turned off.
		mPtrFrame.setEnabled(true);
	}

	@Override
	public void onItemMoved(int newPosition, int originalPosition) {
		mPtrFrame.setEnabled(true);
		// Moves the getList entry at newPosition to index originalPosition. Example: [A,B,C,D]
		// with new 1 and original 3 becomes [A,C,D,B]; with new 3 and original 1 it becomes
		// [A,D,B,C]. getItems is not changed here.
		GlobalEnty entity = adapter.getList().get(newPosition);

		if (newPosition < originalPosition) {
			adapter.getList().add(originalPosition + 1, entity);
			adapter.getList().remove(newPosition);
		}

		if (newPosition > originalPosition) {
			adapter.getList().remove(newPosition);
			adapter.getList().add(originalPosition, entity);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Pull-to-refresh is turned off during a drag so vertical movement is not taken as a
		// refresh; onItemMoved and onItemMoveCancel turn it back on.
		mPtrFrame.setEnabled(false);
		
		if (mListView != null) {
			// Converts the list position to an item index by subtracting header rows before
			// starting the drag.
			mListView.startDragging(position - mListView.getHeaderViewsCount());
		}
		return true;
	}
}
