/*
 * An Android screen where a seller prices each variant (spec) of one goods item and adds the goods
 * to their shop. onCreate reads the goods and user from the launching Intent and starts
 * SpecsFetchTask, whose reply addData parses into list and into one inflated row per spec inside
 * addproduct_category_ll. Row i and list.get(i) must stay in the same order, because putaway and
 * both bulk-profit dialogs read a row's views and that entry's prices by the same index. In every
 * row the seek bar's progress is the profit, and the sale price is cost plus progress; the bar,
 * the +/- buttons, showDialogHint and the bulk dialog reached through SellerInfoTask all change
 * it. putaway checks each row's price against the entry's min and max, collects productsList and
 * runs SubmitGoodsTask, whose reply submitResult turns into broadcasts and finishes the screen.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.db.AppDatabase;
import com.elvelin.framework.guide.NewTaskGuide;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.entity.MyShopEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.entity.PickShoppingDetailEntity;
import com.elvelin.framework.pickshopping.entity.PutawayProductEntity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.ImageLoadUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class NewPutawayMoreActivity extends SuperActivity implements OnClickListener {
	
	/**
	 * Filled by getData(String) from the seller reply; showDialog reads its profit type and value,
	 * so it must be set before the dialog opens.
	 */
	MyShopEntity myShopEntity;
	PickShoppingDetailEntity pickshoppingDetailEntity;
	/**
	 * One entry per spec in reply order, matching the row order in addproduct_category_ll; it is
	 * null until addData runs.
	 */
	ArrayList<PickShoppingDetailEntity> list;
	/**
	 * Rebuilt by each putaway call and read by SubmitGoodsTask on its background thread.
	 */
	ArrayList<PutawayProductEntity> productsList;
	
	Button setProfitBtn,addmyShopBtn;
	/**
	 * Last sale price written by any row's bar, buttons or handler; it is shared by all rows, so
	 * it holds whichever row changed last.
	 */
	int sellPrice;
	String str;
	/**
	 * Prefill text for the percentage and money inputs of the bulk dialog, taken from the shop's
	 * profit setting in showDialog.
	 */
	String percentageStr = null;
	String moneyStr = null;
	ImageView imageView;
	TextView product_nameTv,sellingPersonTv;
	LinearLayout addproduct_category_ll;
	RelativeLayout introduce_rl;
	GlobalEnty merchandiseEntity;
	UserEntity userEntity;
	String url;
	
	@SuppressLint("InflateParams")
	AlertDialog aBuilder;
	
	/**
	 * Sets a custom action bar whose back view finishes the screen, then loads the extras and
	 * builds the rows.
	 */
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_pickshopping_putaway_more);
		
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		this.getSupportActionBar().show();
		
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
		    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT , Gravity.CENTER);
		
		View barView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		
		getSupportActionBar().setCustomView(barView, layoutParams);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		TextView tv_title = (TextView) this.findViewById(R.id.actionbar_title);
		tv_title.setText(R.string.pickshopping_addshop);
		
		// Must come before initView, which reads merchandiseEntity right away.
		getData();	
		
		initView();
		addListener();
	}
	
	/**
	 * Reads the three extras that onClick later forwards unchanged to the detail screen; the
	 * launching Intent must carry an extras bundle, or getExtras() returns null here.
	 */
	private void getData() {
		Intent intent = getIntent();
		merchandiseEntity = (GlobalEnty) intent.getSerializableExtra("MerchandiseEntity");
		userEntity = (UserEntity) intent.getSerializableExtra("UserEntity");
		url = intent.getExtras().getString("producturl");
	}

	private void initView() {
		imageView = (ImageView) findViewById(R.id.new_pickshopping_putaway_image);
		product_nameTv = (TextView) findViewById(R.id.new_pickshopping_putaway_product_name);
		sellingPersonTv = (TextView) findViewById(R.id.new_pickshopping_putaway_sellingPerson);
		addproduct_category_ll = (LinearLayout) findViewById(R.id.new_pickshopping_putaway_product_category_ll);
		introduce_rl = (RelativeLayout) findViewById(R.id.new_pickshopping_putaway_introduce_rl);	
		setProfitBtn = (Button) findViewById(R.id.new_pickshopping_putaway_setProfitBtn);
		addmyShopBtn = (Button) findViewById(R.id.new_pickshopping_putaway_addmyShopBtn);	
		
		// Both buttons stay off until addData parses a spec reply, so neither pricing nor
		// submitting can run while list is still null.
		setProfitBtn.setEnabled(false);
		addmyShopBtn.setEnabled(false);
		
		productsList = new ArrayList<PutawayProductEntity>();
		
		ImageLoadUtil.loadImage(getApplicationContext(), merchandiseEntity.getPath(), imageView);
		product_nameTv.setText(merchandiseEntity.getShopTitle());
		sellingPersonTv.setText(merchandiseEntity.getSell_person() + "人正在分销");
		
		// The request runs off the main thread, and its reply reaches addData back on the main
		// thread.
		new SpecsFetchTask().execute();
	}
	
	/**
	 * Routes taps on the back view, the introduction row and the two buttons registered in
	 * onCreate and addListener.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back:
				finish();
				break;
			case R.id.new_pickshopping_putaway_introduce_rl:
				Intent intent = new Intent(NewPutawayMoreActivity.this, PickShoppingPutawayDetailActivity.class);
				intent.putExtra("UserEntity", userEntity);
				intent.putExtra("MerchandiseEntity", merchandiseEntity);
				intent.putExtra("producturl", url);
				startActivity(intent);
				break;
			case R.id.new_pickshopping_putaway_setProfitBtn:
				// The button stays disabled until onSellerInfoLoaded re-enables it, so a second
				// tap cannot start another seller request while one is pending.
				new SellerInfoTask().execute();
				setProfitBtn.setEnabled(false);
				break;
			case R.id.new_pickshopping_putaway_addmyShopBtn:
				putaway();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Checks every row in order and submits only when each row passes. A row whose price text is
	 * empty or "null" opens showDialogHint offering the market price; a price outside [min, max]
	 * opens it with the violated bound; either case returns before anything is submitted. For
	 * example, "￥129.90" becomes 129, which with min 100 and max 150 is accepted. A row that
	 * throws is logged and left out of productsList, but the loop goes on.
	 */
	private void putaway(){
		productsList.clear();
		for(int i = 0 ; i < addproduct_category_ll.getChildCount();i++){
			try{
				View productLayout = addproduct_category_ll.getChildAt(i);
				final TextView varietyTv = (TextView) productLayout.findViewById(R.id.new_pickshopping_putaway_more_varietyContent);
				final TextView profitTv = (TextView) productLayout.findViewById(R.id.new_pickshopping_putaway_more_profit);
				final TextView salesPriceTv = (TextView) productLayout.findViewById(R.id.new_pickshopping_putaway_more_sales_price);
				final SeekBar bar = (SeekBar) productLayout.findViewById(R.id.new_pickshopping_putaway_more_set_sales_price_seekBar);
				PutawayProductEntity putawayProduct = new PutawayProductEntity();
				// The int cast truncates, so a cost of "59.8" counts as 59; the prices in the row
				// texts are cut the same way.
				int costPrice = (int) Double.parseDouble(list.get(i).getCost_price());
				int min = (int) Double.parseDouble(list.get(i).getZtag_price_min());
				int max = (int) Double.parseDouble(list.get(i).getZtag_price_max());
				
				String varietyContent = varietyTv.getText().toString();
				String sell_priceStr =  salesPriceTv.getText().toString();
				
				if(sell_priceStr.isEmpty() || "".equals(sell_priceStr) || "null".equals(sell_priceStr)){
					showDialogHint(salesPriceTv,profitTv, bar,(int) Double.parseDouble(list.get(i).getMarket_price()),costPrice);
					return;
				}else{
					// Removes the currency sign that addView and the row handlers put in front of
					// every price.
					if(sell_priceStr.contains("￥")){
						sell_priceStr = sell_priceStr.substring(sell_priceStr.indexOf("￥") + 1);
					}
					int price = (int) Double.parseDouble(sell_priceStr);
					if(price < min){
						showDialogHint(salesPriceTv,profitTv,bar, min, costPrice);
						return;
					}else if(price > max){
						showDialogHint(salesPriceTv,profitTv,bar, max, costPrice);
						return;
					}else{
						putawayProduct.setPrice(price+"");
						// The product id and number are matched by spec text, not by index. When
						// several entries share a spec, the last one wins; when none matches, both
						// stay unset and SubmitGoodsTask sends them as empty strings.
						for(int j = 0 ; j<list.size() ;j++){
							PickShoppingDetailEntity entity = list.get(j);
							if(entity.getSpec().equals(varietyContent)){
								putawayProduct.setProducts_id(entity.getProduct_id());
								putawayProduct.setProducts_no(entity.getProduct_no());
							}
						}
						productsList.add(putawayProduct);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Reached only when no row returned early; the loading dialog and disabled button are
		// undone in SubmitGoodsTask.onPostExecute.
		new SubmitGoodsTask().execute();
		addmyShopBtn.setEnabled(false);
		LoadingDialogUtil.show(this, "正在加载，请稍候...");
	}
	
	private void addListener(){
		setProfitBtn.setOnClickListener(this);
		addmyShopBtn.setOnClickListener(this);
		introduce_rl.setOnClickListener(this);
	}
	
	/**
	 * Shows a full-screen guide popup with a square "press" marker laid over the real add button,
	 * so tapping the marker behaves like tapping the button.
	 */
	private void showPopupGuide() {
		View view = getLayoutInflater().inflate(R.layout.popup_guide, null);
        final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        
        View v = findViewById(R.id.new_pickshopping_putaway_addmyShopBtn);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        
		int w = v.getWidth();
		int h = v.getHeight();
		
		// Only measured on API 22 and above; on older releases it stays 0, and the marker uses the
		// raw on-screen y position.
		int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= 22) {
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // state bar height
            statusBarHeight = frame.top;
        }
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Puts the tip text 50dp below the top; at density 3.0 that is a 150px margin.
		params.setMargins(0, (int) (50 * dm.density), 0, 0);
		view.findViewById(R.id.tip).setLayoutParams(params);
		
		// The marker is square, with its side set to the button's shorter side; for a 300x120
		// button it is 120, with a left margin of (300 - 120) / 2 = 90 plus the button's x, which
		// centers it horizontally.
		int press = Math.min(w, h);
		
		params = new RelativeLayout.LayoutParams(press, press);
		
		params.setMargins((w - press) / 2 + location[0], location[1] - statusBarHeight, 0, 0);
		
		view.findViewById(R.id.press).setLayoutParams(params);
		
		((TextView)view.findViewById(R.id.guide_text)).setText(R.string.guide_1_3_text);
		
		// Skipping needs a second confirmation, and only the positive answer closes the guide and
		// stores the skip state.
		view.findViewById(R.id.btn_break).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(NewPutawayMoreActivity.this).setCancelable(false).setMessage(R.string.guide_dialog_msg)
				.setPositiveButton(R.string.guide_btn1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						popupWindow.dismiss();
						// addData shows this guide only while findGuideState(2, 1) is 0, and each
						// exit path writes a different third value.
						AppDatabase.getInstance().updateGuideByStep(2,1,-1);
					}
				}).setNegativeButton(R.string.cancel, null).show();
			}
		});
		
		view.findViewById(R.id.press).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				AppDatabase.getInstance().updateGuideByStep(2,1,2);
				// Submitting right away skips the user's own tap on the real button; prices are
				// whatever the rows show at this moment.
				putaway();
			}
		});
        
        popupWindow.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Parses the spec reply into list and rows. list is replaced before parsing, and the buttons
	 * are enabled only after the reply parses as JSON, so a null or malformed reply is logged and
	 * leaves them disabled. A success reply whose Data is empty or "null" enables the buttons but
	 * adds no rows; putaway then submits an empty product list.
	 */
	private void addData(String response){
		try {
			list = new ArrayList<PickShoppingDetailEntity>();
			JSONObject object = new JSONObject(response);
			setProfitBtn.setEnabled(true);
			addmyShopBtn.setEnabled(true);
			if(object.has("Message") && object.getString("Message").equals("成功")){
				// The guide opens before the rows exist; its marker only depends on the add
				// button's position.
				if (!NewTaskGuide.isNewTaskFinished() && AppDatabase.getInstance().findGuideState(2, 1) == 0) {
					showPopupGuide();
				}
				String data = object.getString("Data");
				if(!TextUtils.isEmpty(data) && !"".equals(data) && !"null".equals(data)){
					JSONArray array = new JSONArray(data);
					for(int i = 0;i< array.length() ;i++){
						JSONObject	obj = array.getJSONObject(i);
						pickshoppingDetailEntity = new PickShoppingDetailEntity();
						pickshoppingDetailEntity.setProduct_id(obj.getString("product_id"));
						pickshoppingDetailEntity.setProduct_no(obj.getString("product_no"));
						pickshoppingDetailEntity.setSpec(obj.getString("spec"));
						pickshoppingDetailEntity.setSell_price(obj.getString("sell_price"));
						pickshoppingDetailEntity.setCost_price(obj.getString("cost_price"));
						pickshoppingDetailEntity.setGood_store(obj.getString("good_store"));
						pickshoppingDetailEntity.setMarket_price(obj.getString("market_price"));
						pickshoppingDetailEntity.setZtag_price_min(obj.getString("ztag_price_min"));
						pickshoppingDetailEntity.setZtag_price_max(obj.getString("ztag_price_max"));
						list.add(pickshoppingDetailEntity);
						// Inserting at index i keeps row order equal to list order, which putaway
						// and the bulk dialogs depend on.
						addView(pickshoppingDetailEntity,i);
					}
				}else{
					showToast("后台数据错误,请退出重新加载...");
				}
			}else if(object.has("Message") && object.getString("Message").equals("数据错误")){
				showToast(object.getString("Message"));
			}else {
				showToast(object.getString("Message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inflates one spec row that starts at the market price. The bar spans profits from 0 to max -
	 * cost. For example, with cost 60, market 99 and max 120, the bar max is 60 and the progress
	 * is 39, and the row shows ￥99 and a ￥39 profit. If the max string is empty, the bar keeps its
	 * layout defaults.
	 */
	private void addView(PickShoppingDetailEntity entity, int position){
		try{
			View view = View.inflate(getApplicationContext(), R.layout.new_pickshopping_putaway_item, null);
			TextView varietyTv = (TextView) view.findViewById(R.id.new_pickshopping_putaway_more_varietyContent);// 规格
			TextView suggestionsTv = (TextView) view.findViewById(R.id.new_pickshopping_putaway_more_suggestions_price);// 建议零售价
			TextView profitTv = (TextView) view.findViewById(R.id.new_pickshopping_putaway_more_profit);// 预计利润
			TextView salesPriceTv = (TextView) view.findViewById(R.id.new_pickshopping_putaway_more_sales_price);// 预计售价
			SeekBar bar = (SeekBar) view.findViewById(R.id.new_pickshopping_putaway_more_set_sales_price_seekBar);
			int costPrice = (int) Double.parseDouble(entity.getCost_price()); //进价
			int markerPrice = (int) Double.parseDouble(entity.getMarket_price()); //市场价
			
			varietyTv.setText(entity.getSpec());
			suggestionsTv.setText("￥" + entity.getZtag_price_min() + "-" + entity.getZtag_price_max());
			
			salesPriceTv.setText("￥" + ClipboardUtil.formatPrice(markerPrice));
			profitTv.setText("￥" + ClipboardUtil.formatPrice(markerPrice - costPrice));
			
			String max = entity.getZtag_price_max();
			if(!TextUtils.isEmpty(max)){
				bar.setMax((int) Double.parseDouble(max) - costPrice);
				bar.setProgress(markerPrice - costPrice);
			}
			
			addproduct_category_ll.addView(view,position);
			
			// Runs after the row is attached, because addViewListener finds the row by its
			// position in addproduct_category_ll.
			addViewListener(position,costPrice);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Wires one row so its bar, minus and plus buttons all keep the texts equal to sale price =
	 * cost_price + progress and profit = progress.
	 */
	@SuppressLint({ "ShowToast", "HandlerLeak" })
	private void addViewListener(int position,final int cost_price){
		View	productLayout = addproduct_category_ll.getChildAt(position);
		final SeekBar bar = (SeekBar) productLayout.findViewById(R.id.new_pickshopping_putaway_more_set_sales_price_seekBar);
		final	TextView profitTv = (TextView) productLayout.findViewById(R.id.new_pickshopping_putaway_more_profit);
		final	TextView salesPriceTv = (TextView) productLayout.findViewById(R.id.new_pickshopping_putaway_more_sales_price);
		final Button reduce_btn = (Button)productLayout.findViewById(R.id.new_pickshopping_putaway_more_set_sales_price_reducebtn);
		final Button add_btn = (Button)productLayout.findViewById(R.id.new_pickshopping_putaway_more_set_sales_price_addbtn);
		
		// Created on the main thread, so handleMessage refreshes this row's texts on the main
		// looper after each progress change.
		final Handler handler = new Handler(){ 
			   public void handleMessage(Message msg){ 
					   sellPrice = msg.getData().getInt("key", 0);
					   salesPriceTv.setText("￥" + ClipboardUtil.formatPrice(sellPrice));
					   profitTv.setText("￥" + ClipboardUtil.formatPrice(msg.getData().getInt("profit", 0)));
			   } 
		};
		
		bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Any progress change re-enables both buttons, including changes from setProgress
				// by the buttons, the dialogs or showDialogHint; the texts then follow the bar's
				// clamped progress.
				add_btn.setEnabled(true);
				reduce_btn.setEnabled(true);
				Message msgs = new Message();
				Bundle bundle = new Bundle();
				int	p = seekBar.getProgress();
				bundle.putInt("key", cost_price + p);
				bundle.putInt("profit", p);
				msgs.setData(bundle);
				msgs.what = 0;
				handler.sendMessage(msgs);
			}
		});
		
		reduce_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				add_btn.setEnabled(true);
				// Steps the profit down by 1 and stops at 0, which is the cost price, disabling
				// minus there.
				int progress = bar.getProgress() - 1;
				if(progress <= 0){
					progress = 0;
					reduce_btn.setEnabled(false);
				}
				bar.setProgress(progress);
				int result = cost_price + progress;
				sellPrice = result;
				salesPriceTv.setText("￥" + ClipboardUtil.formatPrice(sellPrice));
				profitTv.setText("￥" + ClipboardUtil.formatPrice(progress));
			}
		});
		
		add_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reduce_btn.setEnabled(true);
				int progress = bar.getProgress() + 1;
				// Steps the profit up by 1 and stops at the bar max; with max 60 and progress 59,
				// a tap gives 60 and disables plus.
				if(progress >= bar.getMax()){
					progress = bar.getMax();
					add_btn.setEnabled(false);
				}
				bar.setProgress(progress);
				int result = cost_price + progress;
				sellPrice = result;
				salesPriceTv.setText("￥" + ClipboardUtil.formatPrice(sellPrice));
				profitTv.setText("￥" + ClipboardUtil.formatPrice(progress));
			}
		});
	}
	
	/**
	 * 对话框
	 */
	@SuppressLint("ResourceAsColor") 
	public void showDialog(){
		// Opens the bulk-profit dialog from myShopEntity. profit_type "1" opens the money tab
		// prefilled with profit_value, "2" opens the percentage tab prefilled with it, and any
		// other or empty type opens the money tab blank. The two tab labels swap the input view
		// underneath while keeping the prefill strings.
		View v=LayoutInflater.from(this).inflate(R.layout.pickshopping_dialog_modify_price, null);
		final TextView percentageTv = (TextView) v.findViewById(R.id.pickshopping_dialog_modify_price_percentageTv);// 百分比
		final TextView moneyTv = (TextView) v.findViewById(R.id.pickshopping_dialog_modify_price_moneyTv);// 金额
		final LinearLayout opinionLayout = (LinearLayout) v.findViewById(R.id.pickshopping_dialog_modify_price_opinion_addll);
		
		String profit_type = myShopEntity.getProfit_type();
		String profit_value = myShopEntity.getProfit_value();
		if(!TextUtils.isEmpty(profit_type)){
			if(profit_type.equals("1")){
				moneyStr = profit_value;
				moneyTv.setTextColor(getResources().getColor(R.color.orange_red));
				moneyTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				percentageTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
				percentageTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				opinionLayout.removeAllViews();
				opinionLayout.addView(addMoneyView(moneyStr));
			}else if(profit_type.equals("2")){
				percentageStr = profit_value;
				percentageTv.setTextColor(getResources().getColor(R.color.orange_red));
				percentageTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				moneyTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
				moneyTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				opinionLayout.removeAllViews();
				opinionLayout.addView(addpercentageView(percentageStr));
			}else{
				moneyStr = "";
				moneyTv.setTextColor(getResources().getColor(R.color.orange_red));
				moneyTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				percentageTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
				percentageTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				opinionLayout.removeAllViews();
				opinionLayout.addView(addMoneyView(moneyStr));
			}
		}else{
			moneyStr = "";
			moneyTv.setTextColor(getResources().getColor(R.color.orange_red));
			moneyTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
			percentageTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
			percentageTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
			opinionLayout.removeAllViews();
			opinionLayout.addView(addMoneyView(moneyStr));
		}
		
		percentageTv.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				percentageTv.setTextColor(getResources().getColor(R.color.orange_red));
				percentageTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				moneyTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
				moneyTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				opinionLayout.removeAllViews();
				opinionLayout.addView(addpercentageView(percentageStr));
			}
		});
		
		moneyTv.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				moneyTv.setTextColor(getResources().getColor(R.color.orange_red));
				moneyTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
				percentageTv.setTextColor(getResources().getColor(R.color.order_item_textSize));
				percentageTv.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);
				opinionLayout.removeAllViews();
				opinionLayout.addView(addMoneyView(moneyStr));
			}
		});
		
		// Outside touches are ignored, so only the confirm and cancel buttons of the input view
		// close the dialog.
		aBuilder = new AlertDialog.Builder(this).create();
    	aBuilder.setView(v);
    	aBuilder.setCanceledOnTouchOutside(false);
    	aBuilder.show();
	}
	
	/**
	 * 添加百分比输入框
	 */
	private View addpercentageView(String sp){
		// Builds the percentage input. On confirm, every row gets a price of cost * (100 + pct) /
		// 100, truncated and clamped to that entry's [min, max], and a profit of price - cost.
		// With cost 80 and 25%, the price is 100 and the profit 20 when min is 90 and max is 120.
		// At 60% the price would be 128, so it becomes 120 with a profit of 40, and a range toast
		// follows.
		View view=LayoutInflater.from(this).inflate(R.layout.pickshopping_dialog_modify_price_percentage, null);
		final EditText percentageEv = (EditText) view.findViewById(R.id.pickshopping_dialog_modify_price_opinion_percentageEv);// 百分比
		final Button sure_btn = (Button) view.findViewById(R.id.pickshopping_dialog_modify_price_opinion_percentage_sureBtn);
		final Button cancel_btn = (Button) view.findViewById(R.id.pickshopping_dialog_modify_price_opinion_percentage_cancelBtn);
		percentageEv.setText(sp);
		
		sure_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String p = percentageEv.getText().toString();//利润百分比
				// Empty or unparsable input is reported through the application handler, and the
				// dialog stays open for another try.
				if(TextUtils.isEmpty(p) || "".equals(p) || "null".equals(p)){
					MaisidiApplication.getInstance().handler.obtainMessage(0, "利润百分比不能为空").sendToTarget();
				}else{
					double percentage;
					try {
						percentage = Double.parseDouble(p);
					} catch (NumberFormatException e) {
						MaisidiApplication.getInstance().handler.obtainMessage(0, "利润百分比格式不正确").sendToTarget();
						return;
					}
					boolean flag = false;
					for(int i = 0 ; i < addproduct_category_ll.getChildCount();i++){
						View productLayout = addproduct_category_ll.getChildAt(i);
						SeekBar bar = (SeekBar) productLayout.findViewById(R.id.new_pickshopping_putaway_more_set_sales_price_seekBar);
						TextView profitTv = (TextView) productLayout.findViewById(R.id.new_pickshopping_putaway_more_profit);
						TextView salesPriceTv = (TextView) productLayout.findViewById(R.id.new_pickshopping_putaway_more_sales_price);
						
						int min = (int) Double.parseDouble(list.get(i).getZtag_price_min());
						int max = (int) Double.parseDouble(list.get(i).getZtag_price_max());
						int cost_price = (int) Double.parseDouble(list.get(i).getCost_price());
						
						// Integer cost times the factor, cut toward zero; a negative percentage
						// lowers the price below cost before clamping.
						int progress_price = (int) (cost_price*(100.0+percentage)/100.0);
						
						if(progress_price < min){
							progress_price = min;
							bar.setProgress(0);
							salesPriceTv.setText("￥" + ClipboardUtil.formatPrice(progress_price));
							flag = true;
						}else if(progress_price > max){
							progress_price = max;
							bar.setProgress(bar.getMax());
							salesPriceTv.setText("￥" + ClipboardUtil.formatPrice(progress_price));
							flag = true;
						}
						int progress = progress_price - cost_price;
						profitTv.setText("￥" + ClipboardUtil.formatPrice(progress));
						bar.setProgress(progress);
						salesPriceTv.setText("￥" + ClipboardUtil.formatPrice(progress_price));
					}
					
					if(flag){
						showToast("价格只能在建议零售价区间内");
					}
					// Closed only after a valid value has been applied to all rows.
					aBuilder.dismiss();
					aBuilder.setCanceledOnTouchOutside(true);
				}
			}
		});
		cancel_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				aBuilder.dismiss();
				aBuilder.setCanceledOnTouchOutside(true);
			}
		});
		return view;
	}
	
	/**
	 * Warns that a row's price is out of range. Confirming sets that row to limitPrice with a
	 * profit of limitPrice - costPrice; dismissing the dialog any other way leaves the row as it
	 * was.
	 */
	public void showDialogHint(final TextView salesPriceTv, final TextView profitTv, final SeekBar bar,final int limitPrice,final int costPrice){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				int progress = limitPrice - costPrice;
				bar.setProgress(progress);
				salesPriceTv.setText("￥" + ClipboardUtil.formatPrice(limitPrice));
				profitTv.setText("￥" + ClipboardUtil.formatPrice(progress));
			}
		};
		new AlertDialog.Builder(this).setMessage("亲，价格只能在建议零售价区间内哦").setPositiveButton("确定", listener).show();
	}
	
	
	/**
	 * 添加钱数输入框
	 */
	private View addMoneyView(String sm){
		// Builds the money input. On confirm, every row gets a price of cost + amount, truncated
		// and clamped to [min, max]; for example, cost 80 plus 15.5 gives 95 before clamping.
		// Otherwise it mirrors the percentage view.
		View view=LayoutInflater.from(this).inflate(R.layout.pickshopping_dialog_modify_price_money, null);
		final EditText moneyEv = (EditText) view.findViewById(R.id.pickshopping_dialog_modify_price_opinion_moneyEv);// 钱数
		final Button sure_btn = (Button) view.findViewById(R.id.pickshopping_dialog_modify_price_opinion_money_sureBtn);
		final Button cancel_btn = (Button) view.findViewById(R.id.pickshopping_dialog_modify_price_opinion_money_cancelBtn);
		moneyEv.setText(sm);
		
		sure_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String p = moneyEv.getText().toString();//利润
				if(TextUtils.isEmpty(p) || "".equals(p) || "null".equals(p)){
					MaisidiApplication.getInstance().handler.obtainMessage(0, "利润不能为空").sendToTarget();
				}else{
					double money;
					try {
						money = Double.parseDouble(p);
					} catch (NumberFormatException e) {
						MaisidiApplication.getInstance().handler.obtainMessage(0, "利润格式不正确").sendToTarget();
						return;
					}
					boolean flag = false;
					for(int i = 0 ; i < addproduct_category_ll.getChildCount();i++){
						View productLayout = addproduct_category_ll.getChildAt(i);
						SeekBar bar = (SeekBar) productLayout.findViewById(R.id.new_pickshopping_putaway_more_set_sales_price_seekBar);
						TextView profitTv = (TextView) productLayout.findViewById(R.id.new_pickshopping_putaway_more_profit);
						TextView salesPriceTv = (TextView) productLayout.findViewById(R.id.new_pickshopping_putaway_more_sales_price);
						
						int min = (int) Double.parseDouble(list.get(i).getZtag_price_min());
						int max = (int) Double.parseDouble(list.get(i).getZtag_price_max());
						int cost_price = (int) Double.parseDouble(list.get(i).getCost_price());
						
						int progress_price = (int) (cost_price+money);
						
						if(progress_price < min){
							progress_price = min;
							bar.setProgress(0);
							salesPriceTv.setText("￥" + ClipboardUtil.formatPrice(progress_price));
							flag = true;
						}else if(progress_price > max){
							progress_price = max;
							bar.setProgress(bar.getMax());
							salesPriceTv.setText("￥" + ClipboardUtil.formatPrice(progress_price));
							flag = true;
						}
						int progress = progress_price - cost_price;
						profitTv.setText("￥" + ClipboardUtil.formatPrice(progress));
						bar.setProgress(progress);
						salesPriceTv.setText("￥" + ClipboardUtil.formatPrice(progress_price));
					}
					
					if(flag){
						showToast("价格只能在建议零售价区间内");
					}
					aBuilder.dismiss();
					aBuilder.setCanceledOnTouchOutside(true);
				}
			}
		});
		cancel_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				aBuilder.dismiss();
				aBuilder.setCanceledOnTouchOutside(true);
			}
		});
		return view;
	}
	
	/**
	 * 添加到我的推荐
	 */
	private void submitResult(String response) {
		// Handles the submit reply. On success, the returned Data becomes the goods' new id, the
		// guide step is recorded, three broadcasts go out with the second carrying the updated
		// entity, and the screen finishes. Any other message is shown as a toast. A null reply,
		// from no network or a failed call, does nothing; Message is read before the has check, so
		// a reply without it only logs.
		if(response != null){
			try {
				JSONObject submit_object = new JSONObject(response);
				String message = submit_object.getString("Message");
				if(submit_object.has("Message") && submit_object.getString("Message").equals("成功")){
					String data = submit_object.getString("Data");
					merchandiseEntity.setBGooods_id(data);
					
					AppDatabase.getInstance().updateGuideByStep(2, 1, 1);
					
					sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TAB_CURRENTITEM").putExtra("item", 0));
					sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS").putExtra("entity", merchandiseEntity));
					sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_GUIDE_START2"));
					finish();
					showToastCustom("上架成功");
				}else if(submit_object.has("Message") && submit_object.getString("Message").equals("数据错误")){
					showToast(message);
				}else {
					showToast(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 解析店铺利润设置并弹出改价对话框
	 */
	private void getData(String response) {
		// Reads the seller's first record from Data. The four profit fields are copied only when
		// the record has is_default; otherwise myShopEntity stays empty, and showDialog opens a
		// blank money tab. An empty array throws, is logged, and no dialog opens.
		if(response != null){
			try {
				JSONObject adr_object = new JSONObject(response);
				if(adr_object.has("Message") && adr_object.getString("Message").equals("成功")){
					String message = adr_object.getString("Data");
					JSONArray array = new JSONArray(message);
					JSONObject obj = array.getJSONObject(0);
					myShopEntity = new MyShopEntity();
					if(obj.has("is_default")){
						myShopEntity.setIs_default(obj.getString("is_default"));
						myShopEntity.setProfit_type(obj.getString("profit_type"));
						myShopEntity.setProfit_value(obj.getString("profit_value"));
						myShopEntity.setPricing_strategy(obj.getString("pricing_strategy"));
					}
					showDialog();
				}else if(adr_object.has("Message") && adr_object.getString("Message").equals("数据错误")){
					showToast(adr_object.getString("Message"));
				}else {
					showToast(adr_object.getString("Message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts the chosen prices for the whole goods item; without Wi-Fi or mobile data it returns
	 * null, which submitResult ignores.
	 */
	class SubmitGoodsTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				boolean wifi = NetworkUtil.isWifiConnected();
				boolean gprs = NetworkUtil.isMobileConnected();
				if(wifi || gprs){
					JSONArray array = new JSONArray();
					for(int j = 0 ; j < productsList.size() ; j++){
						PutawayProductEntity pEntity = productsList.get(j);
						String products_id = pEntity.getProducts_id();
						String products_no = pEntity.getProducts_no();//products_no
						String price = pEntity.getPrice();
						
						// TextUtils.isEmpty also covers null; swapping null for "" keeps every key
						// in the JSON object, because JSONObject.put with a null value removes the
						// key.
						if(TextUtils.isEmpty(price) || "".equals(price)){
							price = "";
						}
						if(TextUtils.isEmpty(products_id) || "".equals(products_id)){
							products_id = "";
						}
						if(TextUtils.isEmpty(products_no) || "".equals(products_no)){
							products_no = "";
						}
						
						JSONObject object = new JSONObject();
						object.put("products_id", products_id);
						object.put("products_no", products_no);
						object.put("price", price);
						array.put(object);
					}
					
					JSONObject obj = new JSONObject();
					obj.put("goodAction", "addgood_seller");
					// The goods and seller ids come from the goods entity, while the spec and
					// seller requests use the user's seller id.
					obj.put("goods_id", merchandiseEntity.getGoods_id());
					obj.put("seller_id",merchandiseEntity.getSeller_id());
					// Each product carries its own id, number and integer price string, in row
					// order.
					obj.put("com_id",0);
					obj.put("products",array);
					String httpUrl = ApiConfig.mainShowGoodsMethod;
					String soap = obj.toString();
					SoapClient sc = new SoapClient();
					result = sc.postSoap(soap,
							httpUrl, ApiConfig.goodsWebServiceUrl);
				}else{
					showToast("亲，没网络哦");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs even when the post failed, so the add button is always usable again before the
			// reply is handled.
			LoadingDialogUtil.dismiss();
			addmyShopBtn.setEnabled(true);
			submitResult(result);
		}
		
	}
	
	/**
	 * 调用http请求，获得规格
	 */
	public class SpecsFetchTask extends
			AsyncTask<String, Void, String> {

		/**
		 * Fetches the spec list in the background; its reply, null when offline or on error, is
		 * handed to addData on the main thread.
		 */
		@Override
		protected String doInBackground(String... params) {
			return fetchGoodSpecs(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onGoodSpecsLoaded(result);
		}

		protected String fetchGoodSpecs(String... params) {
			String result = null;
			try {
				boolean wifi = NetworkUtil.isWifiConnected();
				boolean gprs = NetworkUtil.isMobileConnected();
				if (wifi || gprs) {
					JSONObject object = new JSONObject();
					object.put("goodAction", "getgood_specs");
					// The goods id comes from the launching goods entity and the seller id from
					// the user entity.
					object.put("good_id", merchandiseEntity.getGoods_id());
					object.put("seller_id", userEntity.getSeller_id());
					String httpUrl = ApiConfig.mainShowGoodsMethod;
					String soap = object.toString();
					SoapClient sc = new SoapClient();
					result = sc.postSoap(soap,
							httpUrl, ApiConfig.goodsWebServiceUrl);
				} else {
					showToast("亲，没网络哦");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onGoodSpecsLoaded(String result) {
			addData(result);
		}
	}
	
	/**
	 * 获取个人信息
	 */
	public class SellerInfoTask extends
			AsyncTask<String, Void, String> {

		/**
		 * Fetches the seller's shop profit setting from the alternate endpoint for the bulk-profit
		 * dialog.
		 */
		@Override
		protected String doInBackground(String... params) {
			return fetchSellerInfo(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onSellerInfoLoaded(result);
		}

		protected String fetchSellerInfo(String... params) {
			String result = null;
			try {
				boolean wifi = NetworkUtil.isWifiConnected();
				boolean gprs = NetworkUtil.isMobileConnected();
				if (wifi || gprs) {
					JSONObject object = new JSONObject();
					object.put("goodAction", "get_seller");
					object.put("seller_id", userEntity.getSeller_id());
					String httpUrl = ApiConfig.mainShowGoodsAltMethod;
					String soap = object.toString();
					SoapClient sc = new SoapClient();
					result = sc.postSoap(soap,
							httpUrl, ApiConfig.goodsWebServiceUrlB);
				} else {
					showToast("亲，没网络哦");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onSellerInfoLoaded(String result) {
			// The set-profit button is re-enabled before parsing, so it recovers even when the
			// reply is null or malformed.
			LoadingDialogUtil.dismiss();
			setProfitBtn.setEnabled(true);
			getData(result);
		}
	}
}
