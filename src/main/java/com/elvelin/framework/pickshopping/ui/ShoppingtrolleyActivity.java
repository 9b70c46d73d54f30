/*
 * Shows the user's shopping cart grouped by shop, one inflated block per shop inside a
 * pull-to-refresh container, and lets the user delete lines, change quantities and check out one
 * shop at a time. LoadCartTask posts a getcart_info request off the main thread, and
 * getRequestData parses the reply into one GoodsTrolleyEntity list per shop, each handed to
 * addGoodsView. DeleteCartTask and UpdateCartTask post delcart_info and update_cart the same way,
 * and route their replies to getUndercarriageTask and getChangeNumTaskTask. Deletion relies on the
 * shared Viewindex and goodsTrolleyEntity fields being set, by delete or through findCartEntity,
 * before the reply is handled. A broadcast receiver reloads the user after a tourist login and
 * deletes lines reported as ordered, and the back button pushes every shop's quantities to the
 * server before finishing.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.adapter.GoodsTrolleyAdapter;
import com.elvelin.framework.pickshopping.entity.GoodsTrolleyEntity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.DateUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.ListViewUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SellerUtils;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.widget.FixedListView;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's count-change and delete callbacks, so each GoodsTrolleyAdapter built in
 * addGoodsView calls back here with the child index of its shop block.
 */
public class ShoppingtrolleyActivity extends SuperActivity implements View.OnClickListener, GoodsTrolleyAdapter.onCountChangeListener, GoodsTrolleyAdapter.onGoodsTrolleyOperationListener {
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Comes from the launching intent's "UserEntity" extra and is reloaded from UserEntityStore
     * after a tourist login; its seller id is sent as user_id in every request.
     */
    UserEntity userEntity;
    /**
     * Child index, within addlinearLayout, of the shop block whose line is being deleted;
     * getUndercarriageTask reads it when the delete reply arrives.
     */
    int Viewindex;
    /**
     * Cart line awaiting deletion; getUndercarriageTask removes it from block Viewindex's adapter
     * list, so it must be taken from that same list.
     */
    GoodsTrolleyEntity goodsTrolleyEntity;
    LinearLayout addlinearLayout;
    /**
     * Every cart line from all shop blocks, gathered on back so that UpdateCartTask can send each
     * id with its current number.
     */
    ArrayList<GoodsTrolleyEntity> changeNumList;
    String is_xg;
    int restrictions_num;

    /**
     * Set by getCurrentBuyNumTask from the server's Data value, or to zero when that value is
     * empty.
     */
    int currentBuyNum;
    /**
     * indexNum holds the number of the line being checked at checkout. isOrderSubmitSuccess
     * becomes "istrolleytrue" once an order-submit broadcast starts deletions, and that silences
     * the removal toast for every later delete.
     */
    String indexNum ,isOrderSubmitSuccess = "";
    /**
     * Position of the line being checked at checkout; the delete dialogs read it when tapped, and
     * because each check returns right after showing its dialog, it still names the offending
     * line.
     */
    int delposition;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_trolley_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        // FILL_PARENT in both directions with centre gravity makes the inflated title view span
        // the whole action bar.
        ActionBar.LayoutParams mActionBar = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT,
                Gravity.CENTER);
        View mTitleView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(mTitleView, mActionBar);
        // Passing DISPLAY_SHOW_CUSTOM alone clears the other display flags, so only the custom
        // title view is shown.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        title.setText(R.string.shopping_trolley);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.touristLoginAction);
        intentFilter.addAction("com.u3c4u.b2bapp.ACTION_ISDEL_ORDER_SUBMIT_FINISH");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, intentFilter);
        getData();
        initView();
    }

    /**
     * Handles two actions. A tourist login reloads the stored user, and the order-submit-finish
     * action carries a serialized list of ordered lines, each of which is deleted from the cart
     * one request at a time.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals(BroadcastActions.touristLoginAction)) {
                userEntity=  UserEntityStore.loadUserEntity();
                }
                if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_ISDEL_ORDER_SUBMIT_FINISH")) {
                    ArrayList<GoodsTrolleyEntity> goodsTrolleyEntities2 = new ArrayList<GoodsTrolleyEntity>();
                    Bundle bundle = intent.getExtras();
                    // The ordered lines arrive as a serializable list under
                    // "goodsTrolleyEntities", the same key this class uses when it starts
                    // SubmitOrderActivity.
                    goodsTrolleyEntities2 = (ArrayList<GoodsTrolleyEntity>) bundle.getSerializable("goodsTrolleyEntities");
                    if(goodsTrolleyEntities2.size() != 0){
                        // Marks these deletions as coming from a submitted order, so
                        // getUndercarriageTask skips its toast for each of them; nothing in this
                        // class resets the flag.
                        isOrderSubmitSuccess = "istrolleytrue";
                        for(int i = 0;i < goodsTrolleyEntities2.size();i++){
                            GoodsTrolleyEntity entity = goodsTrolleyEntities2.get(i);
                            DeleteCartTask task = new DeleteCartTask();
                            // findCartEntity runs before execute so the task carries the matching
                            // block index and line. Several deletes can be in flight at once, and
                            // each one copies its own pair into Viewindex and goodsTrolleyEntity
                            // only when its reply arrives.
                            findCartEntity(entity.getId(), task);
                            task.execute(entity.getId());
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the try keeps that from stopping the teardown.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The load runs asynchronously; getRequestData dismisses the loading dialog shown here on
     * every path, including a failed parse.
     */
    private void getData() {
        // The launching intent must carry a "UserEntity" extra.
        userEntity = (UserEntity) getIntent().getExtras().getSerializable("UserEntity");
        try {
            new LoadCartTask().execute();
            LoadingDialogUtil.show(ShoppingtrolleyActivity.this, "正在加载，请稍候...");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A pull-down clears every shop block and reloads the whole cart through the same LoadCartTask
     * path as the first load.
     */
    private void initView() {
        addlinearLayout= (LinearLayout) findViewById(R.id.shopping_trolley_activity_addll);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.swipe_refresh_widget);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                addlinearLayout.removeAllViews();
                new LoadCartTask().execute();
                LoadingDialogUtil.show(ShoppingtrolleyActivity.this, "正在加载，请稍候...");
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh only starts when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back:
                changeNumList = new ArrayList<GoodsTrolleyEntity>();
                if(addlinearLayout.getChildCount() == 1){
                    FixedListView listView = (FixedListView) addlinearLayout.getChildAt(0).findViewById(R.id.shopping_trolley_activity_listView);
                    if(listView == null){
                        Intent intent = new Intent("com.u3c4u.b2bapp.ACTION_BUYNUM");
                        intent.putExtra("num", 0);
                        sendBroadcast(intent);
                        finish();
                    }else{
                        GoodsTrolleyAdapter adpter = (GoodsTrolleyAdapter) listView.getAdapter();
                        changeNumList.addAll(adpter.getList());
                        new UpdateCartTask().execute();
                    }
                }else{
                    // With several children, each block's list is gathered and children without a
                    // list view are skipped. With zero children nothing is gathered, and
                    // UpdateCartTask still runs with an empty car array.
                    for(int i = 0;i < addlinearLayout.getChildCount();i ++){
                        FixedListView listView = (FixedListView) addlinearLayout.getChildAt(i).findViewById(R.id.shopping_trolley_activity_listView);
                        if(listView != null){
                            GoodsTrolleyAdapter adpter = (GoodsTrolleyAdapter) listView.getAdapter();
                            changeNumList.addAll(adpter.getList());
                        }
                    }
                    new UpdateCartTask().execute();
                }
				break;

			default:
				break;
		}
	}

	//----------------------------网络请求数据开始-----------------------------
	private void getRequestData(String message) {
		try {
            mPtrFrame.refreshComplete();
			JSONObject object = new JSONObject(message);
			
			if (object.has("Message")&&object.getString("Message").equals("成功")) {
				
				String data = object.getString("Data");
                addlinearLayout.removeAllViews();
                // An empty or literal "null" Data means an empty cart, shown by the no-goods view
                // at index 0.
                if(TextUtils.isEmpty(data)||"".equals(data)||"null".equals(data)){
                    LoadingDialogUtil.dismiss();
                    addNoGoodsView(0);
                    return;
                }else{
                    JSONArray dataArray = new JSONArray(data);
                    for(int i = 0;i < dataArray.length();i++){
                        ArrayList<GoodsTrolleyEntity> goodsTrolleyEntities = new ArrayList<GoodsTrolleyEntity>();
                        JSONArray mainArray = dataArray.getJSONArray(i);
                        for (int j = 0; j < mainArray.length(); j++) {
                            JSONObject jsonObject = mainArray.getJSONObject(j);
                            GoodsTrolleyEntity goodsTrolleyEntity = new GoodsTrolleyEntity();
                            goodsTrolleyEntity.setId(jsonObject.getString("Id"));
                            goodsTrolleyEntity.setUserid(jsonObject.getString("userid"));
                            goodsTrolleyEntity.setUsertype(jsonObject.getString("usertype"));
                            goodsTrolleyEntity.setGoods_id(jsonObject.getString("goods_id"));
                            goodsTrolleyEntity.setProducts_id(jsonObject.getString("products_id"));
                            goodsTrolleyEntity.setNumber(jsonObject.getString("number"));
                            goodsTrolleyEntity.setProducts_no(jsonObject.getString("products_no"));
                            goodsTrolleyEntity.setMarket_price(jsonObject.getString("market_price"));
                            goodsTrolleyEntity.setSell_price(jsonObject.getString("sell_price"));
                            goodsTrolleyEntity.setCost_price(jsonObject.getString("cost_price"));
                            goodsTrolleyEntity.setStore_nums(jsonObject.getString("store_nums"));
                            goodsTrolleyEntity.setProducts_name(jsonObject.getString("name"));
                            goodsTrolleyEntity.setImgUrl(jsonObject.getString("img"));
                            goodsTrolleyEntity.setVendor_id(jsonObject.getString("vendor_id"));
                            goodsTrolleyEntity.setLogo(jsonObject.getString("logo"));
                            goodsTrolleyEntity.setNick_name(jsonObject.getString("nick_name"));
                            goodsTrolleyEntity.setZis_special_price(jsonObject.getString("zis_special_price"));
                            // Special-price dates are read only for types "1" and "2", the only
                            // types whose end dates the checkout checks later.
                            if(jsonObject.getString("zis_special_price").equals("1") || jsonObject.getString("zis_special_price").equals("2")){
                                goodsTrolleyEntity.setZbegin_date(DateUtil.formatDate(jsonObject.getString("zbegin_date")));
                                goodsTrolleyEntity.setZend_date(DateUtil.formatDate(jsonObject.getString("zend_date")));
                            }
                            // Lines without is_xg count as unrestricted ("0"). Restricted lines
                            // start currentBuyNum at "0", which addGoodsView subtracts from xgnum
                            // to get the quantity still allowed.
                            if(jsonObject.has("is_xg")){
                                String is_xg = jsonObject.getString("is_xg");
                                goodsTrolleyEntity.setIs_xg(is_xg);
                                if(is_xg.equals("1")){
                                    goodsTrolleyEntity.setXg_begindate(DateUtil.formatDate(jsonObject.getString("xg_begindate")));
                                    goodsTrolleyEntity.setXg_enddate(DateUtil.formatDate(jsonObject.getString("xg_enddate")));
                                    goodsTrolleyEntity.setXg_num(jsonObject.getString("xgnum"));
                                    goodsTrolleyEntity.setCurrentBuyNum("0");
                                }
                            }else{
                                goodsTrolleyEntity.setIs_xg("0");
                            }
                            // Joins the spec values with semicolons and no trailing separator:
                            // [{value:Red},{value:XL}] becomes "Red;XL", and an empty spec_array
                            // gives an empty string.
                            StringBuffer stringBuffer = new StringBuffer();
                            String spec_array = jsonObject.getString("spec_array");
                            JSONArray specArray = new JSONArray(spec_array);
                            for (int k = 0; k < specArray.length(); k++) {
                                JSONObject specObject = specArray.getJSONObject(k);
                                stringBuffer.append(specObject.getString("value"));
                                if ((specArray.length() - 1) != k) {
                                    stringBuffer.append(";");
                                }
                            }
                            goodsTrolleyEntity.setSpec_array(stringBuffer.toString());
                            goodsTrolleyEntities.add(goodsTrolleyEntity);
                        }
                        // The loop index is used as the block's child index and as the adapter's
                        // viewIndex. This holds because removeAllViews ran above and blocks are
                        // appended in order.
                        addGoodsView(goodsTrolleyEntities, i);   //购物车商品  按照店铺区分后 内容相同，有几个店铺获取几个店铺内容     例如 有两个店铺  就获取两个店铺商品
                    }
                }
			} else if (object.has("Message") && object.getString("Message").equals("数据错误")) {
				showToast(object.getString("Message"));
				LoadingDialogUtil.dismiss();
				return;
			} else {
                showToast(object.getString("Message"));
                LoadingDialogUtil.dismiss();
                return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LoadingDialogUtil.dismiss();
	}
	
	@Override
	public void onCountChange(int viewIndex) {
		View view = addlinearLayout.getChildAt(viewIndex);
		Button button = (Button) view.findViewById(R.id.shopping_trolley_activity_settle_accountsBtn);
		TextView textView = (TextView) view.findViewById(R.id.shopping_trolley_activity_ordertotalMoney);
		button.setEnabled(true);
		int totalNum = 0;
		double totalPriceNum = 0;
        boolean iszero = false;
		FixedListView orderData = (FixedListView) view.findViewById(R.id.shopping_trolley_activity_listView);
		GoodsTrolleyAdapter mAdapter = (GoodsTrolleyAdapter) orderData.getAdapter();
            for (int j = 0; j < mAdapter.getList().size(); j++) {
                GoodsTrolleyEntity goodsTrolleyEntity = (GoodsTrolleyEntity) mAdapter.getList().get(j);
                // number must parse as an integer here.
                int num = Integer.parseInt(goodsTrolleyEntity.getNumber());
                totalNum = totalNum + num;
                totalPriceNum = totalPriceNum + (Double.parseDouble(goodsTrolleyEntity.getCost_price()) * Integer.parseInt(goodsTrolleyEntity.getNumber()));
                if(num <= 0){
                    iszero = true;
                }
            }
            textView.setText(ClipboardUtil.formatPrice(totalPriceNum));
            button.setText("去结算(" + totalNum + ")");
            if(iszero){
                button.setEnabled(false);
            }else{
                button.setEnabled(true);
            }
	}
	
	@SuppressLint("NewApi")
	private void getUndercarriageTask(String message) {
		try {
			LoadingDialogUtil.dismiss();
			JSONObject object = new JSONObject(message);
	
			if (object.has("Message")&&object.getString("Message").equals("成功")) {
				String isOne = object.getString("Data");
				
				if("0".equals(isOne)||"null".equals(isOne)||"".equals(isOne)||isOne.isEmpty()){
                    addlinearLayout.removeAllViews();
					addNoGoodsView(0);
                    addlinearLayout.invalidate();
				}else{
                    View view = addlinearLayout.getChildAt(Viewindex);
                    Button button = (Button) view.findViewById(R.id.shopping_trolley_activity_settle_accountsBtn);
                    TextView textView = (TextView) view.findViewById(R.id.shopping_trolley_activity_ordertotalMoney);
                    FixedListView orderData = (FixedListView) view.findViewById(R.id.shopping_trolley_activity_listView);
                    GoodsTrolleyAdapter mAdapter = (GoodsTrolleyAdapter) orderData.getAdapter();
                    // ArrayList.remove(Object) drops the first element equal to
                    // goodsTrolleyEntity; both delete and findCartEntity take that field from this
                    // block's own list.
                    mAdapter.getList().remove(goodsTrolleyEntity);

                    // An emptied block is hidden rather than removed, so the child indices of
                    // later blocks stay valid; their adapters and checkout listeners hold those
                    // indices.
                    if(mAdapter.getList().size() == 0){
                        view.setVisibility(View.GONE);
                        addlinearLayout.invalidate();
                    }else{
                        // Same totalling as onCountChange, over the lines that remain.
                        int totalNum = 0;
                        double totalPriceNum = 0;
                        for (int j = 0; j < mAdapter.getList().size(); j++) {
                            GoodsTrolleyEntity goodsTrolleyEntity = (GoodsTrolleyEntity) mAdapter.getList().get(j);
                            int num = Integer.parseInt(goodsTrolleyEntity.getNumber());
                            totalNum = totalNum+num;
                            totalPriceNum = totalPriceNum+(Double.parseDouble(goodsTrolleyEntity.getCost_price()) * Integer.parseInt(goodsTrolleyEntity.getNumber()));
                        }
                        button.setText("去结算("+totalNum+")");
                        textView.setText(ClipboardUtil.formatPrice(totalPriceNum));
                        mAdapter.notifyDataSetChanged();
                        addlinearLayout.invalidate();
                        // Broadcasts the new cart total, summed over every remaining line by
                        // getCartTotalNum.
                        Intent intent = new Intent("com.u3c4u.b2bapp.ACTION_BUYNUM");
                        intent.putExtra("num", getCartTotalNum());
                        sendBroadcast(intent);
                        if(!isOrderSubmitSuccess.equals("istrolleytrue")){
                            showToast("移除购物车成功");
                        }
                    }
				}
			} else if(object.has("Message")&&object.getString("Message").equals("数据错误")){
				showToast(object.getString("Message"));
			} else{
                showToast(object.getString("Message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds up the number of every line in every block that has a list view. Hidden emptied blocks
	 * add nothing, and the no-goods view is skipped. Blocks holding numbers {2,1} and {4} give 7.
	 */
	private int getCartTotalNum() {
		int total = 0;
		for (int v = 0; v < addlinearLayout.getChildCount(); v++) {
			FixedListView listView = (FixedListView) addlinearLayout.getChildAt(v).findViewById(R.id.shopping_trolley_activity_listView);
			if (listView == null) continue;
			GoodsTrolleyAdapter adapter = (GoodsTrolleyAdapter) listView.getAdapter();
			for (int j = 0; j < adapter.getList().size(); j++) {
				total += Integer.parseInt(((GoodsTrolleyEntity) adapter.getList().get(j)).getNumber());
			}
		}
		return total;
	}

	/**
	 * Searches blocks in order and stops at the first line whose id equals the given id, storing
	 * the block index and that list's own instance in the task. When nothing matches, or id is
	 * null, the task keeps a null entity, and DeleteCartTask then leaves the shared fields as they
	 * are.
	 */
	private void findCartEntity(String id, DeleteCartTask task) {
		for (int v = 0; v < addlinearLayout.getChildCount(); v++) {
			FixedListView listView = (FixedListView) addlinearLayout.getChildAt(v).findViewById(R.id.shopping_trolley_activity_listView);
			if (listView == null) continue;
			GoodsTrolleyAdapter adapter = (GoodsTrolleyAdapter) listView.getAdapter();
			for (int j = 0; j < adapter.getList().size(); j++) {
				GoodsTrolleyEntity e = (GoodsTrolleyEntity) adapter.getList().get(j);
				if (id != null && id.equals(e.getId())) {
					task.viewIndex = v;
					task.entity = e;
					return;
				}
			}
		}
	}

	@Override
	public void delete(int viewIndex, int groupPositin) {
		View view = addlinearLayout.getChildAt(viewIndex);
		this.Viewindex =viewIndex;
		FixedListView orderData = (FixedListView) view.findViewById(R.id.shopping_trolley_activity_listView);
		GoodsTrolleyAdapter mAdapter = (GoodsTrolleyAdapter) orderData.getAdapter();
		this.goodsTrolleyEntity = (GoodsTrolleyEntity) mAdapter.getList().get(groupPositin);
		
		//---------------对话框
	    DialogInterface.OnClickListener dialogOnclicListener=new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// goodsTrolleyEntity is read when the button is tapped, so this deletes whichever
				// line the field holds at that moment.
				new DeleteCartTask().execute(goodsTrolleyEntity.getId());
                LoadingDialogUtil.show(ShoppingtrolleyActivity.this, "正在删除,请稍候...");
			}
	    };
	    new AlertDialog.Builder(this)
	    .setTitle("亲，您确定删除吗")
	    .setPositiveButton("确定", dialogOnclicListener)
		.setNegativeButton("取消", null)
	    .show();
		
	}

    @SuppressLint("InflateParams")
    private void addNoGoodsView(int position){
        View noGoodsView = LayoutInflater.from(this).inflate(R.layout.new_shopping_trolley_activity_no_goods, null);
        Button goButton = (Button) noGoodsView.findViewById(R.id.shopping_trolley_activity_no_goods);
        goButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShoppingtrolleyActivity.this, TabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("UserEntity", userEntity);
                startActivity(intent);
            }
        });
        // Both callers clear the container first and pass 0, so this view becomes the only child,
        // which onClick's single-child check relies on.
        addlinearLayout.addView(noGoodsView,position);
    }

    @SuppressLint("InflateParams")
    private void addGoodsView(ArrayList<GoodsTrolleyEntity> goodsTrolleyEntities,final int index){
        LayoutInflater mInflater=LayoutInflater.from(this);
        View view = mInflater.inflate(R.layout.shopping_trolley_activity_item, null);

        ImageView shop_logo= (ImageView) view.findViewById(R.id.shopping_trolley_activity_item_shopName_image);
        TextView shop_nickname = (TextView) view.findViewById(R.id.shopping_trolley_activity_item_shopName_name);
        LinearLayout offical_website = (LinearLayout)view.findViewById(R.id.shopping_trolley_activity_item_shopName_official_website);
        final Button settleAccounts = (Button) view.findViewById(R.id.shopping_trolley_activity_settle_accountsBtn);
        final TextView mTotalPriceNum = (TextView) view.findViewById(R.id.shopping_trolley_activity_ordertotalMoney);
        TextView mTotalPrice = (TextView) view.findViewById(R.id.shopping_trolley_activity_ordertotalMoneyTv);
        // Colours only the last character of the total label gray_red; an empty label is left as
        // it is.
        String tv1 = mTotalPrice.getText().toString();
        if(!TextUtils.isEmpty(tv1)) {
            SpannableString s1 = new SpannableString(tv1);
            s1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_red)), tv1.length() - 1, tv1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView mTotalPriceTv = (TextView) view.findViewById(R.id.shopping_trolley_activity_ordertotalMoneyTv);
            mTotalPriceTv.setText(s1);
        }
        ImageLoaderUtil.displayImage(this,goodsTrolleyEntities.get(0).getLogo(),shop_logo);
        shop_nickname.setText(goodsTrolleyEntities.get(0).getNick_name());
        // A vendor_id of "1" shows the official-website badge; any other value hides it.
        if(goodsTrolleyEntities.get(0).getVendor_id().equals("1")){
            offical_website.setVisibility(View.VISIBLE);
        }else{
            offical_website.setVisibility(View.GONE);
        }

        final FixedListView goodsFixedListView = (FixedListView) view.findViewById(R.id.shopping_trolley_activity_listView);
        new ListViewUtil().setListViewHeightToContent(goodsFixedListView);
        final GoodsTrolleyAdapter mAdapter = new GoodsTrolleyAdapter(this, index);
        mAdapter.setOnCountChangeListener(this);
        mAdapter.setGoodsTrolleyOperationListener(this);
        goodsFixedListView.setAdapter(mAdapter);
        // Lines go into the adapter's own list after setAdapter, so the notifyDataSetChanged call
        // below is what makes them appear.
        mAdapter.getList().addAll(goodsTrolleyEntities);

        double num2 = 0;
        int count = 0;
        boolean iszero = false;
        // Totals each line as cost_price × number and compares number with an allowed amount. That
        // amount is store_nums for unrestricted lines, for lines whose xg_enddate has passed, and
        // for lines whose xgnum is 0; otherwise it is xgnum minus currentBuyNum. With xgnum 5,
        // currentBuyNum 0 and number 6, the amount is 5, so checkout is disabled.
        for (int i = 0; i < mAdapter.getList().size(); i++) {
            GoodsTrolleyEntity entity = (GoodsTrolleyEntity) mAdapter.getList().get(i);
            String cost_price = entity.getCost_price();
            double price = Double.parseDouble(cost_price);
            int number = Integer.parseInt(entity.getNumber());
            double money = price * number;
            num2 = num2 + money;
            count = count + number;
            int kucun=0;
            if(entity.getIs_xg().equals("0")){//判断限购
                kucun=Integer.parseInt(entity.getStore_nums());
            }else{
                String systemTime = DateUtil.getCurrentTime();
                long l=DateUtil.parseTime(entity.getXg_enddate());
                //获取结束时间
                long l2=DateUtil.parseTime(systemTime);
                //获取转化后的当前时间
                if(l2>l){
                    kucun=Integer.parseInt(entity.getStore_nums());
                }else{
                    if (Integer.parseInt(entity.getXg_num())==0){//判断是否是不限团购当前购买数量
                        kucun=Integer.parseInt(entity.getStore_nums());
                    }else{
                        kucun=Integer.parseInt(entity.getXg_num())-Integer.parseInt(entity.getCurrentBuyNum());
                    }
                }
            }

            // One line over its allowed amount disables checkout for the whole block.
            if(number>kucun){
                iszero = true;
            }
        }
        mTotalPriceNum.setText(ClipboardUtil.formatPrice(num2));
        settleAccounts.setText("去结算("+count+")");
        mAdapter.notifyDataSetChanged();
        if(iszero){
            settleAccounts.setEnabled(false);
        }else{
            settleAccounts.setEnabled(true);
        }
        settleAccounts.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // When SellerUtils.isSeller() is false, the checkout checks run; otherwise the
                // user is sent to WXEntryActivity with isTourist set.
                if(!SellerUtils.isSeller()){
                    // The block and its adapter are looked up again by index instead of captured,
                    // so quantity edits made since the block was built are seen.
                    View view = addlinearLayout.getChildAt(index);
                    TextView mTotalPrice = (TextView) view.findViewById(R.id.shopping_trolley_activity_ordertotalMoney);
                    FixedListView orderData = (FixedListView) view.findViewById(R.id.shopping_trolley_activity_listView);
                    final GoodsTrolleyAdapter mAdapter = (GoodsTrolleyAdapter) orderData.getAdapter();
                    // The displayed total text is both validated below and passed on as the order
                    // total.
                    String ordertotalMoney = mTotalPrice.getText().toString();

                    // Lines are checked in order, and the first failure shows one dialog and
                    // stops. The checks are: empty number, number of zero or less, zero stock
                    // (offering deletion), an ended special price or promotion (offering
                    // deletion), number above stock, number above 999, and an empty or zero total.
                    // For example, number 1000 with stock 2000 passes the stock check and fails
                    // the 999 check.
                    for (int i = 0; i < mAdapter.getList().size(); i++) {
                        GoodsTrolleyEntity entity = (GoodsTrolleyEntity) mAdapter.getList().get(i);
                        indexNum = entity.getNumber();

                        delposition = i;
                        if(indexNum.isEmpty() || "".equals(indexNum)){
                            new AlertDialog.Builder(ShoppingtrolleyActivity.this).setMessage("商品数量不能为空").setPositiveButton("确定", null).show();
                            return;
                        }
                        int xxx = Integer.parseInt(indexNum);
                        if(xxx <= 0){
                            new AlertDialog.Builder(ShoppingtrolleyActivity.this).setMessage("商品数量不能为零或小于零").setPositiveButton("确定", null).show();
                            return;
                        }
                        if(Integer.parseInt(entity.getStore_nums())== 0){
                            // Deleting here goes through the adapter's operation listener with
                            // this block's index and delposition.
                            DialogInterface.OnClickListener dialogOnclicListener =new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mAdapter.onGoodsTrolleyOperationListener.delete(index,delposition);
                                }
                            };
                            new AlertDialog.Builder(ShoppingtrolleyActivity.this).setMessage(entity.getProducts_name()+"该商品暂时没货,————是否删除？？？")
                                    .setPositiveButton("确定", dialogOnclicListener)
                                    .show();
                            return;
                        }
                        String zzis_special_price = entity.getZis_special_price();

                        // Type "1" and type "2" are both compared against zend_date; only the
                        // dialog wording differs.
                        if(zzis_special_price.equals("1")){
                            String systemTime = DateUtil.getCurrentTime();
                            long miao = DateUtil.parseTime(entity.getZend_date());
                            long miao2 = DateUtil.parseTime(systemTime);
                            if(miao2>miao){
                                DialogInterface.OnClickListener dialogOnclicListener =new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mAdapter.onGoodsTrolleyOperationListener.delete(index,delposition);
                                    }
                                };
                                new AlertDialog.Builder(ShoppingtrolleyActivity.this).setMessage(entity.getProducts_name()+"该商品特价活动已结束,————是否删除？？？")
                                        .setPositiveButton("确定", dialogOnclicListener)
                                        .show();
                                return;
                            }
                        }
                        if(zzis_special_price.equals("2")){
                            String systemTime = DateUtil.getCurrentTime();
                            long miao = DateUtil.parseTime(entity.getZend_date());
                            long miao2 = DateUtil.parseTime(systemTime);

                            if(miao2>miao){
                                DialogInterface.OnClickListener dialogOnclicListener =new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mAdapter.onGoodsTrolleyOperationListener.delete(index,delposition);
                                    }
                                };
                                new AlertDialog.Builder(ShoppingtrolleyActivity.this).setMessage(entity.getProducts_name()+"该商品促销活动已结束,————是否删除？？？")
                                        .setPositiveButton("确定", dialogOnclicListener)
                                        .show();
                                return;
                            }
                        }
                        // The stock check uses store_nums only, even for restricted lines.
                        if(Integer.parseInt(indexNum) > Integer.parseInt(entity.getStore_nums())){
                            new AlertDialog.Builder(ShoppingtrolleyActivity.this).setMessage(entity.getProducts_name()+"商品库存不足"+entity.getStore_nums()+",请重新输入").setPositiveButton("确定", null).show();
                            return;
                        }
                        if(Integer.parseInt(indexNum) > 999){
                            new AlertDialog.Builder(ShoppingtrolleyActivity.this).setMessage("您输入的数目过大，请重新输入").setPositiveButton("确定", null).show();
                            return;
                        }
                        if(ordertotalMoney.isEmpty() || "".equals(ordertotalMoney)){
                            new AlertDialog.Builder(ShoppingtrolleyActivity.this).setMessage("价格错误").setPositiveButton("确定", null).show();
                            return;
                        }
                        if(Double.parseDouble(ordertotalMoney) == 0){
                            new AlertDialog.Builder(ShoppingtrolleyActivity.this).setMessage("价格错误").setPositiveButton("确定", null).show();
                            return;
                        }
                    }

                    PreferenceHelper.getInstance().getString("isGlobal","false");
                    Intent intent=new Intent();
                    intent.setClass(getApplicationContext(), SubmitOrderActivity.class);
                    // The whole block's list goes to SubmitOrderActivity with istrolley set to
                    // "istrolleytrue", and the first line's vendor id stands for the block.
                    intent.putExtra("goodsTrolleyEntities",mAdapter.getList());
                    intent.putExtra("UserEntity", userEntity);
                    intent.putExtra("totalprice", ordertotalMoney);
                    intent.putExtra("istrolley", "istrolleytrue");
                    intent.putExtra("vendor_id", ((GoodsTrolleyEntity) mAdapter.getList().get(0)).getVendor_id());
                    startActivity(intent);

                }else{
                    startActivity(new Intent(ShoppingtrolleyActivity.this, WXEntryActivity.class).putExtra("isTourist",true));
                }
            }
        });
        // Inserting at index keeps the child order equal to the shop order in the reply.
        addlinearLayout.addView(view, index);
    }


	/**
	 * Sends every line in changeNumList as {id, num} under "car" with orderAction update_cart.
	 * Without a mobile or Wi-Fi connection it returns null; getChangeNumTaskTask then only logs
	 * the parse failure, so the screen stays open.
	 */
	public class UpdateCartTask extends AsyncTask<String, Integer,String>{
		@Override
		protected String doInBackground(String... params) {
			return getAdress(params);
		}
		
		@Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        getChangeNumTaskTask(result);
	    }

		protected String getAdress(String...params ){
			String re=null;
			try {
				 boolean isMobile=NetworkUtil.isMobileConnected();
	    		 boolean isWifi=NetworkUtil.isWifiConnected();
	    		 
	    		 if(isMobile || isWifi){
	    			JSONObject param = new JSONObject();
	    			param.put("orderAction", "update_cart");
	    			param.put("user_id", userEntity.getSeller_id());
	    			JSONArray array=new JSONArray();
	    			for (int i = 0; i < changeNumList.size(); i++) {
	    				GoodsTrolleyEntity entity=changeNumList.get(i);
	    				JSONObject o=new JSONObject();
	    				o.put("id", entity.getId());
	    				o.put("num", entity.getNumber());
	    				array.put(o);
					}
	    			param.put("car", array);
	    			String jsonParam = param.toString();
	    			SoapClient soapClient = new SoapClient();
	    			re = soapClient.postSoap(jsonParam, ApiConfig.orderActionMainMethod, ApiConfig.orderServiceUrlAlt);
	    		 }else {
	    			 showToast("亲，没网络哦");
	    		 }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return re;
		}
		
	}
	
	/**
	 * On success, Data holds the new cart count, which is broadcast as num before the activity
	 * finishes. Any other Message is shown as a toast and the activity stays open.
	 */
	private void getChangeNumTaskTask(String result){
		try {
			JSONObject object = new JSONObject(result);
			if (object.has("Message") && object.getString("Message").equals("成功")) {
				int num = Integer.parseInt(object.getString("Data"));
				Intent intent = new Intent("com.u3c4u.b2bapp.ACTION_BUYNUM");
				intent.putExtra("num", num);
				sendBroadcast(intent);
				finish();
			} else if (object.has("Message") && object.getString("Message").equals("数据错误")) {
				showToast(object.getString("Message"));
			} else{
				showToast(object.getString("Message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the server's current purchase count, using 0 when Data is empty. Failure messages are
	 * posted to the application's handler with what 0 instead of being shown directly.
	 */
	private void getCurrentBuyNumTask(String result){
		try {
			JSONObject object = new JSONObject(result);
			if (object.has("Message") && object.getString("Message").equals("成功")) {
				String currentBuyNUm =object.getString("Data");
				if(!TextUtils.isEmpty(currentBuyNUm)){
					this.currentBuyNum =Integer.parseInt(currentBuyNUm);
				}else{
					this.currentBuyNum = 0;
				}
			} else if (object.has("Message") && object.getString("Message").equals("数据错误")) {
				String message =object.getString("Message");
				MaisidiApplication.getInstance().handler.obtainMessage(0, message).sendToTarget();
			} else{
				String message = object.getString("Message");
				MaisidiApplication.getInstance().handler.obtainMessage(0, message).sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * viewIndex and entity are filled only by findCartEntity. A task started from delete leaves
	  * entity null, so the shared fields that delete set stay in effect.
	  */
	 public class DeleteCartTask extends AsyncTask<String, Integer,String>{
	    	int viewIndex;
	    	GoodsTrolleyEntity entity;

	    	@Override
			protected String doInBackground(String... params) {
				return deleteCart(params);
			}
			
			@Override
		    protected void onPostExecute(String result) {
		        super.onPostExecute(result);
		        if (entity != null) {
		            // Copies this task's own target into the shared fields just before
		            // getUndercarriageTask reads them.
		            Viewindex = viewIndex;
		            goodsTrolleyEntity = entity;
		        }
		        getUndercarriageTask(result);
		    }

			protected String deleteCart(String...params ){
				String re=null;
				try {
					 boolean isMobile=NetworkUtil.isMobileConnected();
		    		 boolean isWifi=NetworkUtil.isWifiConnected();
		    		 
		    		 if(isMobile || isWifi){
		    			JSONObject param = new JSONObject();
		    			param.put("orderAction", "delcart_info");
		    			param.put("user_id", userEntity.getSeller_id());
		    			JSONArray array=new JSONArray();
		    			// The id goes as a one-element array.
		    			array.put(params[0]);
		    			param.put("id", array);
		    			String jsonParam = param.toString();
		    		
		    			SoapClient soapClient = new SoapClient();
		    			re = soapClient.postSoap(jsonParam, ApiConfig.shoppingCartInfoMethod, ApiConfig.orderServiceUrlAlt);
		    		 }else {
		    			 showToast("亲，没网络哦");
		    		 }
				} catch (Exception e) {
					e.printStackTrace();
				}
				return re;
			}
	    }
	 
	 /**
	  * Posts getcart_info with the user's seller id. A null result, from no network or a failed
	  * call, makes getRequestData log the failure and dismiss the dialog.
	  */
	 public class LoadCartTask extends AsyncTask<Integer,Integer,String>{
	    	@Override
			protected String doInBackground(Integer... params) {
				return getAdress(params);
			}
			
			@Override
		    protected void onPostExecute(String result) {
		        super.onPostExecute(result);
		        getRequestData(result);
		    }

			protected String getAdress(Integer...params ){
				String re=null;
				try {
					 boolean isMobile=NetworkUtil.isMobileConnected();
		    		 boolean isWifi=NetworkUtil.isWifiConnected();
		    		 
		    		 if(isMobile || isWifi){
		    			JSONObject param = new JSONObject();
		    			param.put("orderAction", "getcart_info");
		    			param.put("user_id", userEntity.getSeller_id());
		    			String jsonParam = param.toString();
		    		
		    			SoapClient soapClient = new SoapClient();
		    			re = soapClient.postSoap(jsonParam, ApiConfig.shoppingCartInfoMethod, ApiConfig.orderServiceUrlAlt);
		    		 }else {
		    			 showToast("亲，没网络哦");
		    		 }
				} catch (Exception e) {
					e.printStackTrace();
				}
				return re;
			}
	    }
}
