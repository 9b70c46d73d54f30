/*
 * Lets the user edit the selling price of each spec of one product, then saves the new prices. The
 * product and user come in through the launching intent. SpecsFetchTask loads the specs, and
 * addData and addView turn each spec into a row whose seek bar holds the profit above cost price.
 * The rows can be changed one at a time with the bar and the plus and minus buttons, or all at
 * once through the shop profit dialog, which SellerFetchTask fills from the seller record. The
 * finish button checks every row against its suggested retail range, collects the prices into
 * productsList and posts them with SaveProductsTask; submitResult then goes back to shop
 * management.
 */
package com.elvelin.framework.myshop.shopping.manage.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.entity.MyShopEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.entity.PickShoppingDetailEntity;
import com.elvelin.framework.pickshopping.entity.PutawayProductEntity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改商品的多规格
 */
public class GoodsEdtMoreActivity extends SuperActivity implements OnClickListener{
	ImageView imageView;
	TextView product_nameTv,sellingPersonTv;
	/**
	 * Spec records in the order addData received them; row i of addproduct_category_ll is built
	 * from entry i, and the finish check and both dialog confirm handlers read list.get(i) for row
	 * i on that basis.
	 */
	ArrayList<PickShoppingDetailEntity> list;
	LinearLayout addproduct_category_ll;
	/**
	 * Serialized product from the intent; its id is sent by both the spec fetch and the save
	 * request.
	 */
	GlobalEnty merchandiseEntity;
	PickShoppingDetailEntity pickshoppingDetailEntity;
	Button setProfitBtn,finishBtn;
	RelativeLayout titleRLayout;
	/**
	 * Shared by every row's listeners, so it only holds the sale price of whichever row changed
	 * last.
	 */
	int sellPrice; 	//当前售价
	@SuppressLint("InflateParams")
	AlertDialog aBuilder; //根据利润改商品价格
	/**
	 * Kept across dialog openings: showDialog overwrites only the one matching the seller's profit
	 * type, so the other tab shows the value it held before.
	 */
	String percentageStr = null,moneyStr = null; //利润的百分比或金额
	/**
	 * Rebuilt on each finish press and read by SaveProductsTask on its background thread.
	 */
	ArrayList<PutawayProductEntity> productsList;
	/**
	 * Filled by getData(String) from the seller record; showDialog reads its profit type and
	 * value.
	 */
	MyShopEntity myShopEntity;
	UserEntity userEntity;
	String str;
	String state;
	
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_pickshopping_putaway_more);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be set as the support action bar before getSupportActionBar() below can
        // return it.
        setSupportActionBar(mToolbar);
        getSupportActionBar().show();//显示主题
		
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,Gravity.CENTER);
        View actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(actionbarView,layoutParams);
		// DISPLAY_SHOW_CUSTOM alone hides the default title and home views, leaving only the
		// inflated custom view.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		View backView = findViewById(R.id.actionbar_back);
		backView.setOnClickListener(this);
		final TextView titleView = (TextView) findViewById(R.id.actionbar_title);
		titleView.setText(R.string.goods_edt);
        
		// Views must be bound before addListener attaches listeners and before getData fills them.
		initView();
		addListener();
		getData(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reuses the launch path, so an instance that is brought back with a new intent clears its
		// rows and fetches specs for the new product.
		this.getData(intent);
	}
	
	private void getData(Intent intent) {
		// Both extras are read without null checks; the header lines below and the background
		// tasks dereference them.
		merchandiseEntity = (GlobalEnty) intent.getSerializableExtra("MerchandiseEntity");
		userEntity = (UserEntity) intent.getSerializableExtra("UserEntity");
		
		if(intent.hasExtra("state")){
			// The state extra decides which detail screen the header row opens; when it is absent
			// the header click does nothing.
			state = intent.getStringExtra("state");
		}else{
			state = null;
		}
		
		// Old rows and entities are dropped first so a second intent never mixes two products'
		// specs.
		productsList = new ArrayList<PutawayProductEntity>();
		addproduct_category_ll.removeAllViews();
		ImageLoaderUtil.displayImage(getApplicationContext(), merchandiseEntity.getPath(),
				imageView);
		product_nameTv.setText(merchandiseEntity.getShopTitle());
		String sell_personStr = merchandiseEntity.getSell_person();
		if(TextUtils.isEmpty(sell_personStr) || "".equals(sell_personStr)){
			// An empty or null seller count is shown as "0人正在分销".
			sell_personStr = "0";
		}
		sellingPersonTv.setText(sell_personStr+"人正在分销");
		// Runs in the background; the buttons stay disabled until addData sees a non-empty reply.
		new SpecsFetchTask().execute();//获取后台存在的商品规格
	}

	private void initView() {
		imageView = (ImageView) findViewById(R.id.new_pickshopping_putaway_image);
		product_nameTv = (TextView) findViewById(R.id.new_pickshopping_putaway_product_name);
		sellingPersonTv = (TextView) findViewById(R.id.new_pickshopping_putaway_sellingPerson);
		addproduct_category_ll = (LinearLayout) findViewById(R.id.new_pickshopping_putaway_product_category_ll);
		setProfitBtn = (Button) findViewById(R.id.new_pickshopping_putaway_setProfitBtn);
		finishBtn = (Button) findViewById(R.id.new_pickshopping_putaway_addmyShopBtn);
		// The layout is shared with the put-on-shelf screen, so the label is replaced here.
		finishBtn.setText("完成");
		// Both buttons start disabled so no action can read list or rows before the specs arrive.
		setProfitBtn.setEnabled(false);
		finishBtn.setEnabled(false);
		titleRLayout = (RelativeLayout) findViewById(R.id.new_pickshopping_putaway_introduce_rl);
	}

	/**
	 * Despite its name, maxProfit is a sale price (a range bound or the market price). Confirming
	 * the dialog sets the row to that price and its profit to price minus cost, e.g. cost 50 and
	 * bound 120 give ¥120 and a bar at 70.
	 */
	public void showDialogHint(TextView tv_sales__price,TextView tv_profit,SeekBar seekPrice,final int maxProfit,final int theCostPrice){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int theProfit = maxProfit - theCostPrice;
				seekPrice.setProgress(theProfit);//利润
				tv_sales__price.setText("￥"+ClipboardUtil.formatPrice(maxProfit));//售价
				tv_profit.setText("￥"+ClipboardUtil.formatPrice(theProfit));
			}
		};
		new AlertDialog.Builder(this).setMessage("亲，价格只能在建议零售价区间内哦").setPositiveButton("确定", listener).show();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		//跳转商品详情
		case R.id.new_pickshopping_putaway_introduce_rl:
			if(!TextUtils.isEmpty(state)){
				Intent intent = new Intent();
				// Only state "0" and "2" pick a target screen; the extras are attached the same
				// way for both.
				if(state.equals("0")){
					intent.setClass(GoodsEdtMoreActivity.this, GoodsDetailActivity.class);
				}else if(state.equals("2")){
					intent.setClass(GoodsEdtMoreActivity.this, SoldoutGoodsDetailActivity.class);
				}
				intent.putExtra("UserEntity", userEntity);
				intent.putExtra("MerchandiseEntity", merchandiseEntity);
				intent.putExtra("state", state);
				startActivity(intent);
			}
			break;
		case R.id.new_pickshopping_putaway_setProfitBtn:
			//获取商铺信息
			new SellerFetchTask().execute();	
			// Stays disabled until SellerFetchTask.onPostExecute enables it again, so repeated
			// taps cannot start overlapping fetches.
			setProfitBtn.setEnabled(false);
			break;
		case R.id.new_pickshopping_putaway_addmyShopBtn:
			// Rebuilt on every press, so a press that stops at an out-of-range row leaves nothing
			// stale for the next attempt.
			productsList = new ArrayList<PutawayProductEntity>();
			for (int i = 0; i < addproduct_category_ll.getChildCount(); i++) {
				try {
					View layout = addproduct_category_ll.getChildAt(i);
					TextView tv_varietyContent = (TextView) layout.findViewById(R.id.new_pickshopping_putaway_more_varietyContent);
					TextView tv_profit = (TextView) layout.findViewById(R.id.new_pickshopping_putaway_more_profit);//利润
					TextView tv_sales__price = (TextView) layout.findViewById(R.id.new_pickshopping_putaway_more_sales_price); //售价
					SeekBar seekPrice = (SeekBar) layout.findViewById(R.id.new_pickshopping_putaway_more_set_sales_price_seekBar);
					
					PutawayProductEntity entity = new PutawayProductEntity(); //一个产品实例
					
					// Cost and range strings are truncated to whole units, e.g. "79.9" becomes 79,
					// so a bound check can pass a price a little above the real upper bound.
					int baseCost_Price =  (int)Double.parseDouble(list.get(i).getCostPrice());//成本价
					int pLow_Price =  (int)Double.parseDouble(list.get(i).getZtagPriceMin()); //建议零售价下限
					int pHigh_Price =  (int)Double.parseDouble(list.get(i).getZtagPriceMax());	//建议零售价上限
					String str_varietyContent = tv_varietyContent.getText().toString();//规格内容
					String str_sales_price = tv_sales__price.getText().toString(); //售价
					// A row with no price text falls back to its market price, and the hint dialog
					// writes that price into the row.
					if(str_sales_price.isEmpty() || "".equals(str_sales_price)  || "null".equals(str_sales_price)){
						String str = list.get(i).getMarketPrice(); //市场价
						int markePrice =  (int)Double.parseDouble(str);
						showDialogHint(tv_sales__price,tv_profit,seekPrice,markePrice,baseCost_Price);
						// Returning here skips the save for all rows; the user must press finish
						// again after the hint has fixed the row.
						return;
					}else{
						if(str_sales_price.contains("￥")){
							// The displayed text is "￥" plus a formatted price, so everything
							// after the symbol is parsed.
							str_sales_price = str_sales_price.substring(str_sales_price.indexOf("￥")+1);
						}
						int theRetailPrice = (int)Double.parseDouble(str_sales_price);
						// Prices must lie within the suggested retail range inclusive; e.g. with
						// range 60-120, a price of 130 is reset to 120.
						if(theRetailPrice<pLow_Price){
							showDialogHint(tv_sales__price,tv_profit,seekPrice,pLow_Price,baseCost_Price);
							return;
						}else if(theRetailPrice>pHigh_Price){
							showDialogHint(tv_sales__price,tv_profit,seekPrice,pHigh_Price,baseCost_Price);
							return;
						}else{
							entity.setPrice(""+theRetailPrice);//每个规格的当前售价
							//遍历产品商品规格实例，命中规格内容
							for (int j = 0; j < list.size(); j++) {
								PickShoppingDetailEntity item = list.get(j);
								String varietyContent  = item.getSpec();
								if(varietyContent.equals(str_varietyContent)){
									entity.setProductsId(item.getProductId());//商品ID
									entity.setProductsNo(item.getProductNo());//货号
								}
							}
							productsList.add(entity); //productsList集合里面的数据保存到后台
						}
					}
				} catch (Exception e) {
					// A row that fails to parse is left out of productsList while the other rows
					// are still saved.
					e.printStackTrace();
				}
			}
			// Starts even when productsList is empty, for example when every row threw.
			new SaveProductsTask().execute();
			// Stays on screen until SaveProductsTask.onPostExecute dismisses it.
			LoadingDialogUtil.show(this, "正在加载，请稍候...");
			finishBtn.setEnabled(false);
			break;
		default:
			break;
		}
	}

	private void addListener() {
		setProfitBtn.setOnClickListener(this);
		finishBtn.setOnClickListener(this);
		titleRLayout.setOnClickListener(this);
	}
	
	/**
	 * Turns the spec reply into list entries and rows. Empty input disables both buttons;
	 * otherwise they are enabled before the JSON is read, and disabled again only when Data is
	 * empty.
	 */
	private void addData(String msg) {
		try {
			int itemNum = 0;
			list = new ArrayList<PickShoppingDetailEntity>();
			// 1.判断后台返回数据是否为空
			if (TextUtils.isEmpty(msg)) {
				setProfitBtn.setEnabled(false);
				finishBtn.setEnabled(false);
				showToast("后台数据错误");
			} else{
				setProfitBtn.setEnabled(true);
				finishBtn.setEnabled(true);
				//2.获取data的数据，拼接成JSONArrays,再去取值
				JSONObject json = new JSONObject(msg);
				// Only the Message value "成功" counts as success; both other branches just toast
				// the server message.
				if (json.has("Message") && json.getString("Message").equals("成功")) {
					String json_data = json.getString("Data");
					if (TextUtils.isEmpty(json_data) || "".equals(json_data) || "null".equals(json_data)) {
						showToast("后台数据错误,请退出重新加载...");
						setProfitBtn.setEnabled(false);
						finishBtn.setEnabled(false);
					} else {
						JSONArray infos = new JSONArray(json_data);
						//遍历数组，获取每一样
						for (int i = 0; i < infos.length(); i++, itemNum++) {
							JSONObject jsonArray = infos.getJSONObject(i);
							//一个规格集合
							pickshoppingDetailEntity = new PickShoppingDetailEntity();
							pickshoppingDetailEntity.setProductId(jsonArray.getString("product_id"));//id
							pickshoppingDetailEntity.setProductNo(jsonArray.getString("product_no"));//货号
							//规格标题
							pickshoppingDetailEntity.setSpec(jsonArray.getString("spec"));//规格
							pickshoppingDetailEntity.setSellPrice(jsonArray.getString("sell_price"));//售价
							pickshoppingDetailEntity.setCostPrice(jsonArray.getString("cost_price"));//成本价 
							pickshoppingDetailEntity.setGoodStore(jsonArray.getString("good_store"));//库存
							pickshoppingDetailEntity.setMarketPrice(jsonArray.getString("market_price"));//市场价
							pickshoppingDetailEntity.setZtagPriceMin(jsonArray.getString("ztag_price_min"));//建议零售价下限
							pickshoppingDetailEntity.setZtagPriceMax(jsonArray.getString("ztag_price_max"));//建议零售价上限
							list.add(pickshoppingDetailEntity);
							addView(pickshoppingDetailEntity, itemNum);
						}
					}
				} else if (json.has("Message")&& json.getString("Message").equals("数据错误")) {
					// A reply without a Message key throws here, and the catch below only logs it.
					showToast(json.getString("Message"));
				} else {
					showToast(json.getString("Message"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one spec row: the price text starts at the market price and the profit at market
	 * minus cost. The seek bar range is the suggested maximum minus cost, e.g. cost 50, market 80,
	 * max 120 give a bar of 0-70 set at 30, showing ¥80 and ¥30.
	 */
	private void addView(PickShoppingDetailEntity entity,int itemNum) {
		try {
			View categoryLL = View.inflate(getApplicationContext(),R.layout.new_pickshopping_putaway_item, null);
			TextView tv_varietyContent = (TextView) categoryLL.findViewById(R.id.new_pickshopping_putaway_more_varietyContent);
			TextView tv_suggestions = (TextView) categoryLL.findViewById(R.id.new_pickshopping_putaway_more_suggestions_price);
			TextView tv_profit = (TextView) categoryLL.findViewById(R.id.new_pickshopping_putaway_more_profit);
			TextView tv_sales__price = (TextView) categoryLL.findViewById(R.id.new_pickshopping_putaway_more_sales_price);
			SeekBar seekPrice = (SeekBar) categoryLL.findViewById(R.id.new_pickshopping_putaway_more_set_sales_price_seekBar);
			
			int  baseCost_Price = (int)Double.parseDouble(entity.getCostPrice());//成本价
			int  baseSell_price = (int)Double.parseDouble(entity.getMarketPrice()); //市场价
			tv_varietyContent.setText(entity.getSpec());//规格内容
			
			// The suggested range is shown as the raw strings, not truncated or formatted like the
			// prices.
			tv_suggestions.setText("￥"+entity.getZtagPriceMin()+"-"+entity.getZtagPriceMax());
			tv_sales__price.setText("￥"+ClipboardUtil.formatPrice(baseSell_price));  //售价
			tv_profit.setText("￥"+ClipboardUtil.formatPrice(baseSell_price-baseCost_Price)); //利润
			
			String maxSell_price = entity.getZtagPriceMax();
			// Without a maximum price the bar keeps its layout defaults and does not reflect the
			// market price.
			if(!TextUtils.isEmpty(maxSell_price)){
				int maxPrice = (int)Double.parseDouble(maxSell_price);
				int theMaxProfit = maxPrice - baseCost_Price;
				seekPrice.setMax(theMaxProfit);
				seekPrice.setProgress(baseSell_price-baseCost_Price);
			}
			// Must come before addViewListener, which finds the row again by this index.
			addproduct_category_ll.addView(categoryLL,itemNum); //动态添加规格item
			//给规格item添加改价监听
			addViewListener(itemNum,baseCost_Price);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("ShowToast")
	private void addViewListener(final int itemNum,final int baseCost_Price) {
		View layout = addproduct_category_ll.getChildAt(itemNum);
		final SeekBar seekPrice = (SeekBar) layout.findViewById(R.id.new_pickshopping_putaway_more_set_sales_price_seekBar);
		final TextView tv_profit = (TextView) layout.findViewById(R.id.new_pickshopping_putaway_more_profit);//利润
		final TextView tv_sales__price = (TextView) layout.findViewById(R.id.new_pickshopping_putaway_more_sales_price); //售价
		final Button reduce_btn = (Button) layout.findViewById(R.id.new_pickshopping_putaway_more_set_sales_price_reducebtn);
		final Button add_btn = (Button) layout.findViewById(R.id.new_pickshopping_putaway_more_set_sales_price_addbtn);
		
		//改价,显示当前的售价
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int totalSellPrice = msg.getData().getInt("key",0); //售价
				sellPrice = totalSellPrice;
				tv_sales__price.setText("￥"+ClipboardUtil.formatPrice(sellPrice)); //售价
				tv_profit.setText("￥"+ClipboardUtil.formatPrice(msg.getData().getInt("profit",0))); //利润
			}
		};
		
		//监听seek the change
		seekPrice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Any bar move enables both buttons again, undoing a disable made at either end of
				// the range.
				add_btn.setEnabled(true);
				reduce_btn.setEnabled(true);
				Message msg = new Message();
				int profit = seekBar.getProgress();  //利润
				Bundle bun = new Bundle();
				bun.putInt("key", baseCost_Price+profit); //销售价格
				bun.putInt("profit", profit); //利润
				msg.setData(bun);
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
		
		//减
		reduce_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int profit = 0;
				add_btn.setEnabled(true);
				// Steps the profit down by one whole unit; the floor is 0, so the bar never prices
				// a spec below its cost.
				profit =  seekPrice.getProgress() - 1; //利润
				// At 0 the minus button is disabled until the next bar move enables it again.
				if(profit<=0){
					profit = 0;
					reduce_btn.setEnabled(false);
				}
				seekPrice.setProgress(profit);
				
				int totalSellPrice = baseCost_Price + profit; //售价
				sellPrice = totalSellPrice; 
				tv_sales__price.setText("￥"+ClipboardUtil.formatPrice(sellPrice)); //售价
				tv_profit.setText("￥"+ClipboardUtil.formatPrice(profit)); //利润
			}
		});
		
		//加
		add_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reduce_btn.setEnabled(true);
				// Steps up by one unit and clamps at the bar maximum; e.g. cost 50, max 70,
				// progress 70 stays at 70 (¥120) and the plus button is disabled.
				int profit = seekPrice.getProgress() + 1; //利润
				int max = seekPrice.getMax();
				if(profit>=max){
					profit = seekPrice.getMax(); 
					add_btn.setEnabled(false);
				}
				seekPrice.setProgress(profit);
				
				int totalSellPrice = baseCost_Price + profit; //售价
				sellPrice = totalSellPrice; 
				tv_sales__price.setText("￥"+ClipboardUtil.formatPrice(sellPrice)); //售价
				tv_profit.setText("￥"+ClipboardUtil.formatPrice(profit)); //利润
			}
		});
	}
	
	@SuppressLint("ResourceAsColor")
	public void showDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.pickshopping_dialog_modify_price, null);
		final TextView percentageTv = (TextView) view.findViewById(R.id.pickshopping_dialog_modify_price_percentageTv);
		final TextView moneyTv = (TextView) view.findViewById(R.id.pickshopping_dialog_modify_price_moneyTv);
		final LinearLayout addll = (LinearLayout) view.findViewById(R.id.pickshopping_dialog_modify_price_opinion_addll);
		
		// Both values come from myShopEntity, so getData(String) must have created it first.
		String profit_typeStr = myShopEntity.getProfit_type();	 //利润类型(1:金额；2：比例)	
		String profit_ratioStr = myShopEntity.getProfit_value(); //利润值	

		if(!TextUtils.isEmpty(profit_typeStr)){
			if(profit_typeStr.equals("1")){ //判断利润类型
				moneyStr = profit_ratioStr;
				moneyTv.setTextColor(getResources().getColor(R.color.orange_red));
				moneyTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				percentageTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
				percentageTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				addll.removeAllViews();
				addll.addView(addMoneyView(moneyStr));
			}else if(profit_typeStr.equals("2")){ //2：比例
				percentageStr = profit_ratioStr;
				percentageTv.setTextColor(getResources().getColor(R.color.orange_red));
				percentageTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				moneyTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
				moneyTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				addll.removeAllViews();
				addll.addView(addpercentageView(percentageStr));
			}else{
				moneyStr = "";
				moneyTv.setTextColor(getResources().getColor(R.color.orange_red));
				moneyTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				percentageTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
				percentageTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				addll.removeAllViews();
				addll.addView(addMoneyView(moneyStr));
			}
		}else{
			moneyStr = "";
			moneyTv.setTextColor(getResources().getColor(R.color.orange_red));
			moneyTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
			percentageTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
			percentageTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
			addll.removeAllViews();
			addll.addView(addMoneyView(moneyStr));
		}
		
		//百分比
		percentageTv.setOnClickListener(new OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				percentageTv.setTextColor(getResources().getColor(R.color.orange_red));
				percentageTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				moneyTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
				moneyTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				addll.removeAllViews();
				addll.addView(addpercentageView(percentageStr));
			}
		});
		
		//金额
		moneyTv.setOnClickListener(new OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				moneyTv.setTextColor(getResources().getColor(R.color.orange_red));
				moneyTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				percentageTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
				percentageTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				addll.removeAllViews();
				addll.addView(addMoneyView(moneyStr));
			}
		});
		
		// The dialog is kept in a field so the confirm and cancel buttons of either input view can
		// dismiss it.
		aBuilder = new AlertDialog.Builder(this).create();
		aBuilder.setView(view);
		// Outside taps cannot close it; only the confirm and cancel buttons can.
		aBuilder.setCanceledOnTouchOutside(false);
		aBuilder.show();
	}

	//百分比
	private View addpercentageView(String data_two) {
		View view = LayoutInflater.from(this).inflate(R.layout.pickshopping_dialog_modify_price_percentage, null);
		final EditText percentageEt = (EditText) view.findViewById(R.id.pickshopping_dialog_modify_price_opinion_percentageEv);
		Button sureBtn = (Button) view.findViewById(R.id.pickshopping_dialog_modify_price_opinion_percentage_sureBtn);
		Button cancelBtn = (Button) view.findViewById(R.id.pickshopping_dialog_modify_price_opinion_percentage_cancelBtn);
		percentageEt.setText(data_two);
		
		sureBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = percentageEt.getText().toString(); //用户填的那个利润比例
				if(TextUtils.isEmpty(str) || "".equals(str) || "null".equals(str)){
					// Empty input only posts message 0 with the text to the application's handler;
					// the dialog stays open.
					MaisidiApplication.getInstance().handler.obtainMessage(0, "利润百分比不能为空").sendToTarget();
				}else{
					double percent;
					try {
						percent = Double.parseDouble(str); //利润百分比
					} catch (NumberFormatException e) {
						MaisidiApplication.getInstance().handler.obtainMessage(0, "利润百分比格式不正确").sendToTarget();
						return;
					}
					boolean isReset = false;
					// Loops over rows, not list, and reads list.get(i) for row i, so it depends on
					// the matching order set up in addData.
					for (int i = 0; i < addproduct_category_ll.getChildCount(); i++) {
						View layout = addproduct_category_ll.getChildAt(i);
						SeekBar seekPrice = (SeekBar) layout.findViewById(R.id.new_pickshopping_putaway_more_set_sales_price_seekBar);
						TextView tv_profit = (TextView) layout.findViewById(R.id.new_pickshopping_putaway_more_profit);//利润
						TextView tv_sales__price = (TextView) layout.findViewById(R.id.new_pickshopping_putaway_more_sales_price); //售价

						int pMin_price = (int)Double.parseDouble(list.get(i).getZtagPriceMin());//零售下线
						int pMax_price = (int)Double.parseDouble(list.get(i).getZtagPriceMax());//零售上线
						int baseCost_price = (int)Double.parseDouble(list.get(i).getCostPrice());//成本价
						
						// A negative percent lowers the price, e.g. cost 50 and -10 give 45, which
						// is then raised to the range minimum if below it.
						int theResultPrice = (int) (baseCost_price * (100.0+percent) / 100.0); //计算利润百分比价格
						if(theResultPrice<pMin_price){
							theResultPrice = pMin_price;
							seekPrice.setProgress(0);
							tv_sales__price.setText("￥"+ClipboardUtil.formatPrice(theResultPrice)); //售价
							isReset = true;
						}else if(theResultPrice>pMax_price){
							theResultPrice = pMax_price;
							seekPrice.setProgress(seekPrice.getMax());
							tv_sales__price.setText("￥"+ClipboardUtil.formatPrice(theResultPrice)); //售价
							isReset = true;
						}
						// These last lines run for every row, clamped or not; setProgress updates
						// the row's text again through its seek bar listener.
						int finalPrice = theResultPrice-baseCost_price;
						tv_profit.setText("￥"+ClipboardUtil.formatPrice(finalPrice));   
						seekPrice.setProgress(finalPrice);
						tv_sales__price.setText("￥"+ClipboardUtil.formatPrice(theResultPrice));
					}
					// One toast for the whole batch when any row had to be clamped.
					if(isReset){
						showToast("价格只能在建议零售价区间内");
					}
					aBuilder.dismiss();
					aBuilder.setCanceledOnTouchOutside(true);
				}
			}
		});
		
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				aBuilder.dismiss();
				aBuilder.setCanceledOnTouchOutside(true);
			}
		});
		return view;
	}
	
	//金额
	private View addMoneyView(String data_two) {
		View view = LayoutInflater.from(this).inflate(R.layout.pickshopping_dialog_modify_price_money, null);
		final EditText moneyEt = (EditText) view.findViewById(R.id.pickshopping_dialog_modify_price_opinion_moneyEv);
		Button sureBtn = (Button) view.findViewById(R.id.pickshopping_dialog_modify_price_opinion_money_sureBtn);
		Button cancelBtn = (Button) view.findViewById(R.id.pickshopping_dialog_modify_price_opinion_money_cancelBtn);
		moneyEt.setText(data_two);
		
		sureBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = moneyEt.getText().toString(); //用户填的金额
				if(TextUtils.isEmpty(str) || "".equals(str) || "null".equals(str)){
					// An empty value keeps the dialog open and leaves all rows unchanged.
					MaisidiApplication.getInstance().handler.obtainMessage(0, "利润不能为空").sendToTarget();
				}else{
					double profit_money;
					try {
						profit_money = Double.parseDouble(str); //利润
					} catch (NumberFormatException e) {
						MaisidiApplication.getInstance().handler.obtainMessage(0, "利润格式不正确").sendToTarget();
						return;
					}
					boolean isReset = false;
					for (int i = 0; i < addproduct_category_ll.getChildCount(); i++) {
						View layout = addproduct_category_ll.getChildAt(i);
						SeekBar seekPrice = (SeekBar) layout.findViewById(R.id.new_pickshopping_putaway_more_set_sales_price_seekBar);
						TextView tv_profit = (TextView) layout.findViewById(R.id.new_pickshopping_putaway_more_profit);//利润
						TextView tv_sales__price = (TextView) layout.findViewById(R.id.new_pickshopping_putaway_more_sales_price); //售价

						int pMin_price = (int)Double.parseDouble(list.get(i).getZtagPriceMin());//零售下线
						int pMax_price = (int)Double.parseDouble(list.get(i).getZtagPriceMax());//零售上线
						int baseCost_price = (int)Double.parseDouble(list.get(i).getCostPrice());//成本价
						
						// The truncation happens after the addition, so the fraction of the amount
						// is dropped.
						int theResultPrice = (int) (baseCost_price + profit_money); //利润金额价格
						if(theResultPrice<pMin_price){
							theResultPrice = pMin_price;
							seekPrice.setProgress(0);
							tv_sales__price.setText("￥"+ClipboardUtil.formatPrice(theResultPrice)); //售价
							isReset = true;
						}else if(theResultPrice>pMax_price){
							theResultPrice = pMax_price;
							seekPrice.setProgress(seekPrice.getMax());
							tv_sales__price.setText("￥"+ClipboardUtil.formatPrice(theResultPrice)); //售价
							isReset = true;
						}
						int finalPrice = theResultPrice-baseCost_price;
						tv_profit.setText("￥"+ClipboardUtil.formatPrice(finalPrice));   
						seekPrice.setProgress(finalPrice);
						tv_sales__price.setText("￥"+ClipboardUtil.formatPrice(theResultPrice));
					}
					if(isReset){
						showToast("价格只能在建议零售价区间内");
					}
					aBuilder.dismiss();
					aBuilder.setCanceledOnTouchOutside(true);
				}
			}
		});
		
		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				aBuilder.dismiss();
				aBuilder.setCanceledOnTouchOutside(true);
			}
		});
		return view;
	}

	// 获取商品规格信息和库存异步任务
	public class SpecsFetchTask extends AsyncTask<String, Integer, String> {
		protected String doInBackground(String... params) {
			String result = null;
			try {
				boolean isWifi = NetworkUtil.isWifiConnected();
				boolean isGPRS = NetworkUtil.isMobileConnected();
				// The request is sent only when Wi-Fi or mobile data reports a connection.
				if (isWifi || isGPRS) {
					JSONObject jsonSpecs = new JSONObject();
					jsonSpecs.put("goodAction", "getgood_specs");
					jsonSpecs.put("good_id", merchandiseEntity.getGoods_id()); // 商品id
					jsonSpecs.put("seller_id", userEntity.getSeller_id());
					String json = jsonSpecs.toString();
					SoapClient client = new SoapClient();
					// The request JSON is passed as a string and the raw reply string is returned
					// for onPostExecute.
					result = client.postSoap(json, ApiConfig.mainShowGoodsMethod,ApiConfig.goodsWebServiceUrl);
				} else {
					showToast("亲，没网络哦");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, which is why the parsing and row building are
			// done there.
			addData(result);
		}
	}
	
	// 获取商铺信息异步任务
	public class SellerFetchTask extends AsyncTask<String, Integer, String> {
		protected String doInBackground(String... params) {
			String result = null;
			try {
				boolean isWifi = NetworkUtil.isWifiConnected();
				boolean isGPRS = NetworkUtil.isMobileConnected();
				if (isWifi || isGPRS) {
					JSONObject sellerEntity = new JSONObject();
					sellerEntity.put("goodAction", "get_seller");
					sellerEntity.put("seller_id", userEntity.getSeller_id());
					String json = sellerEntity.toString();
					SoapClient client = new SoapClient();
					result = client.postSoap(json,
							ApiConfig.mainShowGoodsAltMethod,
							ApiConfig.goodsWebServiceUrlB);
				} else {
					showToast("亲，没网络哦");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		protected void onPostExecute(String result) {
			LoadingDialogUtil.dismiss();
			setProfitBtn.setEnabled(true);
			// Resolves to the String overload, not getData(Intent); a null result does nothing
			// beyond enabling the button again.
			getData(result);
		}
	}

	/**
	 * Parses the seller reply and opens the profit dialog. Only the first Data element is read,
	 * and the profit fields are copied only when it has "is_default"; without it the dialog opens
	 * with the amount tab empty.
	 */
	private void getData(String str_data){
		if(str_data!=null){
		try {
			JSONObject json = new JSONObject(str_data);
			if(json.has("Message")&&json.getString("Message").equals("成功")){
				String json_data = json.getString("Data");
				JSONArray json_array = new JSONArray(json_data);
				JSONObject str=json_array.getJSONObject(0);
				myShopEntity = new MyShopEntity();
				if(str.has("is_default")){
					myShopEntity.setIs_default(str.getString("is_default"));
					myShopEntity.setProfit_type(str.getString("profit_type"));
					myShopEntity.setProfit_value(str.getString("profit_value"));
					myShopEntity.setPricing_strategy(str.getString("pricing_strategy"));
				}
				// Called only on success, so myShopEntity is always set before showDialog reads
				// it.
				showDialog();
			}else if(json.has("Message")&&json.getString("Message").equals("数据错误")){
				showToast(json.getString("Message"));
			}else{
				showToast(json.getString("Message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	
	//完成异步任务
	class SaveProductsTask extends AsyncTask<String, Integer, String>{
		private String className =  getClass().getSimpleName();
		protected String doInBackground(String... params) {
			String result = null;
			try {
				boolean isWifi = NetworkUtil.isWifiConnected();
				boolean isGPRS = NetworkUtil.isMobileConnected();
				if (isWifi || isGPRS) {
					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < productsList.size(); i++) {
						PutawayProductEntity productEntity  = productsList.get(i);
						String products_id = productEntity.getProductsId();
						String product_no  = productEntity.getProductsNo();
						String str_price  = productEntity.getPrice();
						// Null and empty fields are both sent as empty strings, so the request
						// never carries JSON nulls.
						if(TextUtils.isEmpty(str_price)||"".equals(str_price)){
							str_price = "";
						} 
						if(TextUtils.isEmpty(products_id)||"".equals(products_id)){
							products_id = "";
						} 
						if(TextUtils.isEmpty(product_no)||"".equals(product_no)){
							product_no = "";
						}
						
						JSONObject jsonGoods = new JSONObject();
						jsonGoods.put("products_id", products_id);
						jsonGoods.put("price", str_price); //改后价格
						jsonGoods.put("products_no", product_no);
						jsonArray.put(jsonGoods);
					}
					
					JSONObject jsonSpecs = new JSONObject();
					// Uses the same method and endpoint as the spec fetch, with a different
					// goodAction and the edited prices under "products".
					jsonSpecs.put("goodAction", "setgood_pricestate");
					jsonSpecs.put("goods_id", merchandiseEntity.getGoods_id()); // 商品id
					jsonSpecs.put("state", "");
					jsonSpecs.put("com_id", 0);
					jsonSpecs.put("seller_id", userEntity.getSeller_id());
					jsonSpecs.put("products", jsonArray); //各规格修改后的价格
					String json = jsonSpecs.toString();
					SoapClient client = new SoapClient();
					result = client.postSoap(json, ApiConfig.mainShowGoodsMethod,ApiConfig.goodsWebServiceUrl);
				} else {
					showToast("亲，没网络哦");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		protected void onPostExecute(String result) {
			LoadingDialogUtil.dismiss();
			// Re-enabled before the result is handled, so a failed save can be retried.
			finishBtn.setEnabled(true);
			submitResult(result);
		};
	}
	//处理提交结果
	private void submitResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String  msgStr = json.getString("Message");
			if(json.has("Message")&&json.getString("Message").equals("成功")){
				//修改商品成功，跳转到ShoppingManageActivity
				Intent intent = new Intent();
				intent.putExtra("UserEntity", userEntity);
				intent.setClass(getApplicationContext(), ShoppingManageActivity.class);
				startActivity(intent);
				// The broadcast tells other receivers in the app that product prices changed.
				sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_MODIFICATION"));
				GoodsEdtMoreActivity.this.finish();
				showToastCustom("修改成功");
			}else if(json.has("Message")&&json.getString("Message").equals("数据错误")){
				showToast(msgStr);
			}else{
				showToast(msgStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
