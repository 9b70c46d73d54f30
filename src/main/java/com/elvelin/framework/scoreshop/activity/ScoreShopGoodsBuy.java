/*
 * Shows a points-shop product, lets the user pick one option per specification row, a quantity and
 * a payment mode, then hands a one-item order to SubmitActivity. On creation the activity reads
 * the product and user from the intent, starts SpecFetchTask, and parses the server reply on the
 * main thread in getDataTask. getDataTask fills Productslist and priceObject and builds one radio
 * row per specification through addsku. Each row change records the choice in selects and
 * skuNameEntityList2, looks up prices in priceObject and recomputes totals in showTotal_price. The
 * buy handler then reads those same fields, together with the vendor and postage values that
 * setSalesService copied from the matched product.
 */
package com.elvelin.framework.scoreshop.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.entity.GoodsEntity;
import com.elvelin.framework.pickshopping.entity.ProductsSkuDetailEntity;
import com.elvelin.framework.pickshopping.entity.ShowEntity;
import com.elvelin.framework.pickshopping.entity.SkuTypeEntity;
import com.elvelin.framework.pickshopping.entity.SkuValueEntity;
import com.elvelin.framework.pickshopping.ui.v2.SubmitActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.PostageInfoEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.ProductCartInfoEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.TrolleyV2Entity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.scoreshop.entry.ScoreShopGoodsEntry;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.widget.FlowRadioGroup;
import com.google.gson.reflect.TypeToken;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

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
 * Also serves as the click listener for the action-bar back button and the title row.
 */
public class ScoreShopGoodsBuy extends SuperActivity implements OnClickListener{
	private String tag = this.getClass().getSimpleName();
	ScoreShopGoodsEntry shopGoodsEntry;
	Button reduceBtn,addButton,buyBtn;
	EditText numEdt;
	RadioButton lottery_price1,lottery_price2,lottery_price3;
	RadioGroup lottery_price;
	ImageView goodsImg;
	TextView goodsName,goodsStore,zis_special_priceTv,unit_priceTv,total_priceTv,sellPolicy,my_score_tv,hint_tv;
	private double total_price;
	private double free_amount;
	private String postage_desc;
	private double postage_amount;
	private String vendor_name;
	private String vendor_logo;
	private String name;
	private String img;
	private String goodid;
	/**
	 * Copied from the product matched in setSalesService and passed unchanged into the cart entity
	 * on purchase.
	 */
	public double zmoney;
	public double zmoney_integral;
	public int zintegral;
	public int zintegral_money;
	/**
	 * One entry per specification row, holding the 1-based id of the checked button as a string.
	 * Concatenated, the entries form the key into priceObject.
	 */
	private String[] selects;
	/**
	 * Price table from the "show" data. Keys are concatenated option ids and values are
	 * semicolon-separated price strings.
	 */
	private JSONObject priceObject;
	LinearLayout addskull;
	RelativeLayout titleRl;
	LinearLayout sellpolicy_ll;
	UserEntity userEntity;
	String url;
	ImageButton clearBtn;
	/**
	 * Maximum number of characters the quantity field keeps; onTextChanged cuts any longer input.
	 */
	private int maxLen = 3;
	int currentSize = 0;
	/**
	 * Current quantity. It starts at 1, becomes 0 when the field is emptied, and is capped at 999
	 * by the watcher and the add button.
	 */
	int goodsNum = 1;
	int goodsStoreNum;
	/**
	 * Payment mode set by showTotal_price: 1 means points only, 2 points plus cash, 3 cash only.
	 * It stays 0 until an option has been evaluated, and the buy handler refuses 0.
	 */
	int integral_type = 0;
	/**
	 * The user's available points from the server reply; options 1 and 2 compare their required
	 * points against it.
	 */
	long integral_num;
	ProductsSkuDetailEntity submitProductsSkuDetailEntity;
	String unit_price;
	/**
	 * One entry per entry of "products" in the reply; it stays null until getDataTask runs.
	 */
	ArrayList<ProductsSkuDetailEntity> Productslist;
	/**
	 * Maps row index to the chosen value. Its size equals the number of rows only once every row
	 * has a choice, which is the "all selected" test used throughout.
	 */
	@SuppressLint("UseSparseArrays")
	Map<Integer, SkuValueEntity> skuNameEntityList2 = new HashMap<Integer,SkuValueEntity>();
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scoreshop_goodsbuy);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().show();
		
		ActionBar.LayoutParams params=new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View customviews = (View) getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(customviews, params);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView)findViewById(R.id.actionbar_title)).setText(R.string.pickshopping_goods_buy);
		// getData must run before initView, which reads shopGoodsEntry. addListener must come
		// after initView, which creates the views it wires. The task's result is posted to the
		// main thread, so getDataTask runs only after onCreate has returned.
		getData();
		initView();
		addListener();
	}

	private void getData() {
		Intent intent = getIntent();
		// Throws if the intent carries no extras; the caller must supply ScoreShopGoodsEntry,
		// UserEntity and producturl.
		shopGoodsEntry = (ScoreShopGoodsEntry)intent.getExtras().getSerializable("ScoreShopGoodsEntry");
		userEntity = (UserEntity) intent.getExtras().getSerializable("UserEntity");
		url = intent.getExtras().getString("producturl");
		// The loading dialog opened here is dismissed first thing in getDataTask, whether or not a
		// result arrived.
		new SpecFetchTask().execute();
		LoadingDialogUtil.show(this, "正在加载，请稍候...");
	}

	private void initView() {
		goodsImg=(ImageView)findViewById(R.id.goos_buy_activity_goods_image);
		titleRl=(RelativeLayout)findViewById(R.id.goos_buy_activity_introduce_rl);
		lottery_price = (RadioGroup)findViewById(R.id.lottery_price);
		lottery_price1 = (RadioButton)findViewById(R.id.lottery_price1);
		lottery_price2 = (RadioButton)findViewById(R.id.lottery_price2);
		lottery_price3 = (RadioButton)findViewById(R.id.lottery_price3);
		goodsName =(TextView)findViewById(R.id.goos_buy_activity_goods_title);
		goodsStore =(TextView)findViewById(R.id.goos_buy_activity_goods_resonNum);
		zis_special_priceTv =(TextView)findViewById(R.id.pickshopping_item_special_price);
		unit_priceTv =(TextView)findViewById(R.id.goos_buy_activity_unit_price);
		total_priceTv=(TextView)findViewById(R.id.goos_buy_activity_total_price2);
		buyBtn =(Button)findViewById(R.id.goos_buy_activity_sureBtn);
		// The buy and quantity buttons stay disabled until getDataTask or a specification choice
		// enables them.
		buyBtn.setEnabled(false);
		addskull =(LinearLayout)findViewById(R.id.goos_buy_activity_addsku_ll);
		addButton=(Button)findViewById(R.id.goos_buy_activity_shopnum_addbtn);
		reduceBtn=(Button)findViewById(R.id.goos_buy_activity_shopnum_reducebtn);
		addButton.setEnabled(false);
		reduceBtn.setEnabled(false);
		// Switching payment option recomputes the total and the points check for the current
		// quantity.
		lottery_price.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				showTotal_price(goodsNum);
				
			}
		});
		numEdt = (EditText)findViewById(R.id.goos_buy_activity_shopnum_EdtNum);
		numEdt.setText(String.valueOf(goodsNum));
		numEdt.setSelection(String.valueOf(goodsNum).length());
		// Colours only the last character of the total-price label.
		String str = ((TextView)findViewById(R.id.goos_buy_activity_total_priceTv)).getText().toString();
		if (!TextUtils.isEmpty(str)) {		
			SpannableString spanStr = new SpannableString(str);
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.gray_red));
			spanStr.setSpan(foregroundColorSpan, str.length()-1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView)findViewById(R.id.goos_buy_activity_total_priceTv)).setText(spanStr);
		}	
		goodsName.setText(shopGoodsEntry.good_name);
		goodsStore.setText(shopGoodsEntry.good_store);
		ImageLoaderUtil.displayImage(getApplicationContext(), shopGoodsEntry.img_url, goodsImg);
		sellpolicy_ll = (LinearLayout)findViewById(R.id.goos_buy_activity_sell_policy_ll);
		sellPolicy = (TextView)findViewById(R.id.goos_buy_activity_sell_policy);
		my_score_tv = (TextView)findViewById(R.id.goos_buy_activity_myscore);
		hint_tv = (TextView)findViewById(R.id.goos_buy_activity_sell_hint_policy);
	}


	/**
	 * Prompt shown whenever quantity or buy is used before every specification row has a choice.
	 */
	public void showDialog() {
		new AlertDialog.Builder(this).setMessage("请先选择类型").setPositiveButton("确定", null).show();
	}
	private void addListener() {
		titleRl.setOnClickListener(this);
		numEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Keeps at most maxLen characters. For example, typing "1234" becomes "123", with
				// the cursor pulled back inside the new text.
				Editable editable = numEdt.getText();
				currentSize  = editable.length();
				if (currentSize > maxLen) {
					int selEndindex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					String newStr = str.substring(0, maxLen);
					numEdt.setText(newStr);
					editable = numEdt.getText();
					int newLen = editable.length();
					if (selEndindex > newLen) {
						selEndindex = editable.length();
					}
					Selection.setSelection(editable, selEndindex);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				reduceBtn.setEnabled(true);
				addButton.setEnabled(true);
				buyBtn.setEnabled(true);
				// While any row is unselected, the edit is reverted to goodsNum instead of being
				// accepted.
				if (skuNameEntityList2.size()!= addskull.getChildCount()) {
					showDialog();
					if (TextUtils.isEmpty(s.toString())
							|| Integer.parseInt(s.toString()) != goodsNum) {
						numEdt.setText(String.valueOf(goodsNum));
						numEdt.setSelection(String.valueOf(goodsNum).length());
					}
				}else {
					
					if (TextUtils.isEmpty(numEdt.getText().toString())) {
						
						// An empty field is allowed while typing; it zeroes the quantity, and the
						// buy handler rejects it later.
						goodsNum = 0;
						total_priceTv.setText("0.00");
					}else {
						goodsNum = Integer.parseInt(numEdt.getText().toString());
						// Rewriting the text to 999 re-enters the watcher, which then computes the
						// total for 999.
						if (goodsNum>999) {
							goodsNum = 999;
							numEdt.setText(String.valueOf(goodsNum));
							numEdt.setSelection(String.valueOf(goodsNum).length());
							MaisidiApplication.getInstance().handler.obtainMessage(0,"您选择的数目过大,请重新输入").sendToTarget();
						}else {
							// unit_priceTv is empty only when no price has been shown. Otherwise
							// the total is recomputed from the checked payment option, not from
							// this text.
							String unit_price = unit_priceTv.getText().toString();
							if (!TextUtils.isEmpty(unit_price) && !"".equals(unit_price)) {
								if (unit_price.indexOf("￥")==0) {
									unit_price = unit_price.substring(1);
									
								}
								
								showTotal_price(goodsNum);
							}else {
								MaisidiApplication.getInstance().handler.obtainMessage(0,"数据错误").sendToTarget();
							}
						}
					}
				}
			}
		});
		addButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int addTemp = 1;
				// An empty field counts as 1, otherwise the field value plus one.
				if (skuNameEntityList2.size()!= addskull.getChildCount()) {
					showDialog();
				}else {
					if (TextUtils.isEmpty(numEdt.getText().toString())) {
						addTemp = 1;
					}else {
						addTemp = Integer.parseInt(numEdt.getText().toString());
						addTemp++;
					}
					// At the cap, goodsNum becomes 999 but the field text is left unchanged.
					if (addTemp>999) {
						addTemp = 999;
						goodsNum = addTemp;
						MaisidiApplication.getInstance().handler.obtainMessage(0, "您选择的数目过大,请重新输入").sendToTarget();
					}else {
						goodsNum = addTemp;
						// Setting the text fires the watcher, which recomputes the total.
						numEdt.setText(String.valueOf(goodsNum));
					}
				}
			}
		});
		reduceBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int reduceTemp = 1;
				if (skuNameEntityList2.size()!= addskull.getChildCount()) {
					showDialog();
				}else {
					if (TextUtils.isEmpty(numEdt.getText().toString())) {
						reduceTemp = 1;
					}else {
						reduceTemp = Integer.parseInt(numEdt.getText().toString());
						reduceTemp--;
					}
					// The quantity never goes below 1 through this button.
					if (reduceTemp <= 0) {
						reduceTemp = 1;
					}
					goodsNum = reduceTemp;
					numEdt.setText(String.valueOf(goodsNum));
				}
			}
		});
		buyBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitProductsSkuDetailEntity = new ProductsSkuDetailEntity();
				// Any row still without a choice only shows the selection prompt.
				if (skuNameEntityList2.size()== addskull.getChildCount()) {
					ArrayList<SkuValueEntity> list2 = new ArrayList<SkuValueEntity>();
					StringBuffer buffer = new StringBuffer();
					// The map's keys are the row indices 0..n-1, so list2 holds the chosen values
					// in row order.
					for (int i = 0; i < skuNameEntityList2.size(); i++) {
						list2.add(skuNameEntityList2.get(i));
						buffer.append(skuNameEntityList2.get(i).getValue());
						if (i != skuNameEntityList2.size()-1) {
							buffer.append(",");
						}
					}
					if (Productslist != null) {
						for (int i = 0; i < Productslist.size(); i++) {
							String spe = Productslist.get(i).getSpec_array();
							// spec_array was stored in getDataTask as the toString of a
							// SkuValueEntity list built in the same row order. If several products
							// match, the last one wins; with no match the empty entity created
							// above is used.
							if (list2.toString().equals(spe)) {
								submitProductsSkuDetailEntity = Productslist.get(i);
							}
						}
					}					
					String number = numEdt.getText().toString();
					if (TextUtils.isEmpty(number)) {
						MaisidiApplication.getInstance().handler.obtainMessage(0, "请输入您需要购买的数目").sendToTarget();
						return;
					}
					int nums = Integer.parseInt(number);
					if (nums == 0) {
						MaisidiApplication.getInstance().handler.obtainMessage(0, "数目不能为零，请重新输入").sendToTarget();
						return;
					}
					// total_price is the cash total from showTotal_price, 0 for points-only.
					String totalPrice = String.valueOf(total_price);
					if (totalPrice == null || "".equals(totalPrice)) {
						MaisidiApplication.getInstance().handler.obtainMessage(0, "请输入您需要购买的数目或类型").sendToTarget();
						return;
					}
						// 0 means no payment option has been evaluated yet.
						if (integral_type == 0) {
							MaisidiApplication.getInstance().handler.obtainMessage(0, "请选择您要购买的类型").sendToTarget();
							return;
						}
						int min_spec = 0;
						// A blank stock value is treated as 0, so the item reads as sold out.
						if (TextUtils.isEmpty(submitProductsSkuDetailEntity.getStore_nums()) || TextUtils.isEmpty(submitProductsSkuDetailEntity.getStore_nums().trim())) {
							min_spec = 0;
						}else {
							min_spec = Integer.parseInt(submitProductsSkuDetailEntity.getStore_nums());
						}
						if(min_spec<=0) {
							buyBtn.setEnabled(false);
							buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
		    				buyBtn.setText("商品已售罄");
		    				return;
		    			}
		    			// Compared with goodsNum, the value the watcher keeps, rather than nums.
		    			// With stock 5 and quantity 6, the button is disabled and shows the stock
		    			// count.
		    			if (goodsNum > min_spec) {
		    				buyBtn.setEnabled(false);
		    				buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
		    				buyBtn.setText("商品库存不足"+min_spec);
		    			}else{
								// Packs the single product into one TrolleyV2Entity with its
								// vendor postage info, the same shape a cart checkout passes.
								Intent intent = new Intent(ScoreShopGoodsBuy.this,SubmitActivity.class);
								List<TrolleyV2Entity> list = new ArrayList<TrolleyV2Entity>();
								TrolleyV2Entity o1 = new TrolleyV2Entity();
								PostageInfoEntity info2 = new PostageInfoEntity();
								info2.vendor_id = Long.parseLong(submitProductsSkuDetailEntity.getVendor_id());
								info2.free_postage = free_amount;
								info2.postage_desc = postage_desc;
								info2.vendor_name = vendor_name;
								info2.vendor_logo = vendor_logo;
								info2.vendor_postage = postage_amount;
								o1.PostageInfo = info2;
								List<ProductCartInfoEntity> listCart1 = new ArrayList<ProductCartInfoEntity>();
								ProductCartInfoEntity  entity1 = new ProductCartInfoEntity();
								entity1.Id = Long.parseLong(submitProductsSkuDetailEntity.getProductid());
								// The buyer id comes from the seller id of the UserEntity passed
								// in the intent.
								entity1.userid = Long.parseLong(userEntity.getSeller_id());
								entity1.usertype = 0;
								entity1.goods_id = Long.parseLong(goodid);
								entity1.products_id = Long.parseLong(submitProductsSkuDetailEntity.getProductid());
								entity1.number = nums;
								entity1.vendor_id = Long.parseLong(submitProductsSkuDetailEntity.getVendor_id());
								entity1.updatetime = "";
								entity1.products_no = submitProductsSkuDetailEntity.getProducts_no();
								entity1.zpostage_type = 1;
								entity1.virtual_amount = submitProductsSkuDetailEntity.getVirtual_amount();
								entity1.is_virtual = 0;
								entity1.market_price = Double.parseDouble(submitProductsSkuDetailEntity.getMarket_price());
								entity1.sell_price = Double.parseDouble(submitProductsSkuDetailEntity.getSell_price());
								entity1.store_nums = Integer.parseInt(submitProductsSkuDetailEntity.getStore_nums());
								entity1.cost_price = Double.parseDouble(submitProductsSkuDetailEntity.getCost_price());
								entity1.spec_array = submitProductsSkuDetailEntity.getSpec_array();
								entity1.zis_special_price = 0;
								entity1.zbegin_date = null;
								entity1.zend_date = null;
								entity1.xgnum = TextUtils.isEmpty(submitProductsSkuDetailEntity.getXgnum()) ? 0 :Integer.parseInt(submitProductsSkuDetailEntity.getXgnum());
								entity1.is_xg = 0;
								entity1.xg_begindate = null;
								entity1.xg_enddate = null;
								entity1.name = name;
								entity1.img = img;
								entity1.logo = vendor_logo;
								entity1.nick_name = vendor_name;
								entity1.product_postage = postage_amount;
								entity1.zmoney = zmoney;
								entity1.zmoney_integral = zmoney_integral;
								entity1.zintegral = zintegral;
								entity1.zintegral_money = zintegral_money;
								listCart1.add(entity1);
								o1.ProductCartInfo = listCart1;
								list.add(o1);
								// istrolley and isglobal are false, and integral_type tells
								// SubmitActivity which payment mode was chosen.
								intent.putExtra("list", (Serializable) list);
								intent.putExtra("istrolley", false);
								intent.putExtra("isglobal", false);
								intent.putExtra("integral_type", integral_type);
								startActivity(intent);
							
						}
				}else {
					showDialog();
				}
				
				
			}
				
		});
	}
	
	/**
	 * Reads the tag of the checked payment radio button, which addsku set, and computes the cash
	 * total and required points for number items. It also restores the buy button, then disables
	 * buy and add when points fall short. With nothing checked, only the button state is reset and
	 * the total text is cleared.
	 */
	private void showTotal_price(int number){
		reduceBtn.setEnabled(true);
		addButton.setEnabled(true);
		buyBtn.setEnabled(true);
		buyBtn.setTextColor(getResources().getColor(R.color.white));
		buyBtn.setText(getResources().getString(R.string.pickshopping_sure));
		StringBuffer buffer = new StringBuffer();
		// Points only: the tag holds the points per item. For example, tag "150" with number 3
		// needs 450 points, and integral_num 400 shows the shortage text.
		if (lottery_price.getCheckedRadioButtonId() == R.id.lottery_price1) {
			total_price = 0;
			long needIntegral = number * (long)Double.parseDouble((String) lottery_price1.getTag());
			buffer.append("积分：").append(number * (long)Double.parseDouble((String) lottery_price1.getTag())); 
			integral_type = 1;
			
				if (integral_num <needIntegral) {
				buyBtn.setEnabled(false);
				addButton.setEnabled(false);
				buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
				buyBtn.setText("积分不足");
				}
		}else if (lottery_price.getCheckedRadioButtonId() ==R.id.lottery_price2) {
			// The tag is "cash,points". For example, "9.9,100" with number 2 gives total_price
			// 19.8 and 200 points.
			String[] str2 = ((String) lottery_price2.getTag()).split(",");
			total_price = number * Double.parseDouble(str2[0]);
			buffer.append("人民币：￥").append(ClipboardUtil.formatPrice(total_price)).append("\r\n");
			buffer.append("积分：").append(number * (long)Double.parseDouble(str2[1]));
			integral_type = 2;
			long needIntegral = (long)(number * Double.parseDouble(str2[1]));
			if (integral_num < needIntegral) {
				buyBtn.setEnabled(false);
				addButton.setEnabled(false);
				buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
				buyBtn.setText("积分不足");
			}

		}else if (lottery_price.getCheckedRadioButtonId() ==R.id.lottery_price3) {
			// Cash only: the tag is the unit price, and no points check applies.
			total_price = number  * Double.parseDouble((String) lottery_price3.getTag());
			buffer.append("人民币：").append(ClipboardUtil.formatPrice(total_price)).append("元");
			integral_type = 3;

		}
		total_priceTv.setText(buffer.toString());
	}
	/**
	 * For each row other than adapterPosition, enables a button only if picking it, together with
	 * the current choices in the other rows, agrees with at least one key of jsonobj. Rows with no
	 * choice (-1) are ignored. For example, with keys {"11","21"} and row 0 on 1, button 2 of row
	 * 1 forms [1,2]; neither key has '2' in position 1, so it is disabled.
	 */
	private void validateExists(int adapterPosition,JSONObject jsonobj){
		int[] ids = new int[addskull.getChildCount()];
		for (int i = 0; i < addskull.getChildCount(); i++) { //循环LinearLayout的行
			//row
			if(i != adapterPosition){
				FlowRadioGroup flowRadioGroup = ((FlowRadioGroup)addskull.getChildAt(i).findViewById(R.id.new_goodsbuy_item_flowRadioGroup));
	        	for (int j = 0; j < flowRadioGroup.getChildCount(); j++) {  //循环flow的列
	        		//cell
		        	final RadioButton rb = (RadioButton) flowRadioGroup.getChildAt(j);
		        	// ids is one array reused for every button, and each call overwrites all its
		        	// slots.
		        	int[] selectIds = getCheckedRadioButtonIds(i,rb.getId(),ids);
		        	boolean validate = false;		        	
		        	Iterator<?> it = jsonobj.keys(); //json object的key
		        	while(it.hasNext()){ //一个key
		        		String key = (String) it.next();  //拿到key
		                for (int k = 0; k < selectIds.length; k++) {	//对应一个json key循环flow row的对应的列
		                	if(selectIds[k] == -1){ //忽略未选择行
		                		continue;
		                	}		                	
		                	// Key character k is compared with the id chosen in row k, one
		                	// character per row.
		                	String key_sub = key.substring(k, k+1);
		                	if(String.valueOf(selectIds[k]).equals(key_sub)){
		                		validate = true;
		                	}else{
		                		validate = false;
		                		break; //验证不通过，跳出并遍历下一个json key
		                	}
						}
		                if(validate){ //如果当前json key 验证通过,跳出key的遍历
		                	break;
		                }
		        	}
		        	LogUtil.log(tag, JsonUtil.toJson(selectIds)+"/"+validate);
		        	// Stays false when jsonobj has no keys.
		        	rb.setEnabled(validate);
	        	}				
			}
		}
	}
	
	/**
	 * Fills ids with buttonId for row adapterPosition and with each other row's checked id (-1 if
	 * none), then returns the same array.
	 */
	private int[] getCheckedRadioButtonIds(int adapterPosition, int buttonId, int[] ids) {
		ids[adapterPosition] = buttonId;
		for (int i = 0; i < addskull.getChildCount(); i++) { //循环LinearLayout的行	
			if(i != adapterPosition){
				FlowRadioGroup flowRadioGroup = ((FlowRadioGroup)addskull.getChildAt(i).findViewById(R.id.new_goodsbuy_item_flowRadioGroup));
				ids[i] = flowRadioGroup.getCheckedRadioButtonId();
			}
		}
		return ids;
	}

	/**
	 * Inflates one specification row with a radio button per value and appends it to addskull. The
	 * group's tag holds the specification name that setSalesService reads back. Exceptions during
	 * inflation are printed and the row is skipped.
	 */
	private void addsku(Activity activity,final ArrayList<SkuValueEntity> entityLlist,String name,final int index,final JSONObject jsonobj){
		try {
			View view = View.inflate(activity, R.layout.new_goodsbuy_item, null);
			TextView standardTv = (TextView)view.findViewById(R.id.new_goodsbuy_item_standard);
			FlowRadioGroup flowRadioGroup = (FlowRadioGroup)view.findViewById(R.id.new_goodsbuy_item_flowRadioGroup);
			flowRadioGroup.setTag(name);
			RadioButton radioButton = null;
			for (int i = 0; i < entityLlist.size(); i++) {
				SkuValueEntity SkuEntity = entityLlist.get(i);
				radioButton = (RadioButton)getLayoutInflater().inflate(R.layout.new_goodsbuy_item_item, null);
				// Ids are 1-based positions, so checkedId - 1 indexes entityLlist, and checkedId
				// doubles as the digit in the price key.
				radioButton.setId(i+1);
				radioButton.setText(SkuEntity.getValue());
				flowRadioGroup.addView(radioButton);
			}
			
			
			flowRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Runs before this row's choice is recorded in selects and the map; it reads
					// the checked state directly from the radio groups.
					setSalesService();
					buyBtn.setEnabled(true);
					addButton.setEnabled(true);
					reduceBtn.setEnabled(true);
					buyBtn.setTextColor(getResources().getColor(R.color.white));
					buyBtn.setText(getResources().getString(R.string.pickshopping_sure));
					// For example, two rows with the second value in row 0 and the third in row 1
					// give selects ["2","3"] and key "23".
					selects[index] = String.valueOf(checkedId);
					StringBuffer buffer = new StringBuffer();
					for (int m = 0; m < selects.length; m++) {
						buffer.append(selects[m]);
					}
					SkuValueEntity ValueEntity = entityLlist.get(checkedId-1);
					// Overwrites this row's previous value, so the map holds at most one value per
					// row.
					skuNameEntityList2.put(index, ValueEntity);
						// When the key exists, its price string is shown and written into the
						// three payment options' labels and tags.
						if (jsonobj.has(buffer.toString())) {
							try {
								unit_priceTv.setText(jsonobj.get(buffer.toString()).toString());
								String unit_priceString = unit_priceTv.getText().toString();
								String str = new String(unit_priceString);
								// Part 0 is the cash price; parts 1 and 3 are the cash and points
								// of the mixed option; part 2 is the points-only price.
								String[] str2 = str.split(";");
								for (int i = 0; i < str.length(); i++) {
									//获取积分兑换
									if (i == 2) {
										
										// The tag keeps the raw points string, which
										// showTotal_price parses again.
										lottery_price1.setText("积分直兑："+ (long)Double.parseDouble(str2[2]) + "积分");
										lottery_price1.setTag(str2[2]);
									}
									//获取积分加现金换购
									if (i == 1 || i == 3) {
										// Tag format "cash,points" is the one showTotal_price
										// splits on a comma.
										lottery_price2.setText("换购：" + (long)Double.parseDouble(str2[3]) + "积分+"+str2[1]+"元");
										lottery_price2.setTag(str2[1]+","+str2[3]);
									}
									//获取人民币购买
									if (i == 0) {
										// The cash-only tag is the unit price string.
										lottery_price3.setText("直购价：￥"+str2[0]);
										lottery_price3.setTag(str2[0]);
									}
								}
								showTotal_price(goodsNum);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
						}else{
							// The combination has no price entry, so buying is blocked with a
							// no-such-specification message.
							buyBtn.setEnabled(false);
		    				buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
		    				buyBtn.setText("暂无该产品规格");
		    				
						}
					// Either keyword sets the same hint text; other values leave the hint
					// unchanged.
					String typeName = ValueEntity.getValue();
					if (typeName.contains("平台自营")) {
						hint_tv.setText(R.string.score_goods_buy_sellpolicy_self_support_hint);
					}
					if (typeName.contains("第三方")) {
						hint_tv.setText(R.string.score_goods_buy_sellpolicy_self_support_hint);
					}
					
				}

				
			});			
			standardTv.setText(name+"：");
			addskull.addView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Once every row has a choice, finds the first product whose specification values equal the
	 * chosen texts. It copies that product's sales service, postage, vendor and z* values into the
	 * fields the buy handler sends.
	 */
	private void setSalesService() {
		List<String> spes = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < addskull.getChildCount(); i++) {
			FlowRadioGroup flowRadioGroup = ((FlowRadioGroup)addskull.getChildAt(i).findViewById(R.id.new_goodsbuy_item_flowRadioGroup));
			
			// An unchecked group reports -1, and ids start at 1, so only real choices pass.
			if(flowRadioGroup.getCheckedRadioButtonId() > 0){
				spes.add(flowRadioGroup.getTag().toString());
				String value = ((RadioButton)flowRadioGroup.getChildAt(flowRadioGroup.getCheckedRadioButtonId()-1)).getText().toString();
				values.add(value);
			}
		}
		// Partial selections leave the previously copied product values in place.
		if(spes.size()>= addskull.getChildCount()){
			for (int i = 0; i < Productslist.size(); i++) {
				ProductsSkuDetailEntity product = Productslist.get(i);
								
				// A product without parsed specifications ends the whole search, not just this
				// product.
				if(product.spec_list == null || product.spec_list.size() == 0){	
					break;
				}
				boolean match = true;
				// Only positions whose spec name matches the row name are compared; others do not
				// affect match.
				for (int j = 0; j < product.spec_list.size(); j++) {	
					//找到匹配的规格
					if(spes.get(j).equals(product.spec_list.get(j).name)){
						if(!values.get(j).equals(product.spec_list.get(j).value)){
							match = false;
							break;
						}
					}
				}
				// The first matching product wins and shows its sales-service section.
				if(match){
					sellpolicy_ll.setVisibility(View.VISIBLE);
					sellPolicy.setText(product.sales_service);
					postage_amount = product.postage_amount;
					free_amount = product.free_amount;
					postage_desc = product.postage_desc;
					vendor_name = product.vendor_name;
					vendor_logo = product.vendor_logo;
					zmoney = product.zmoney;
					zmoney_integral = product.zmoney_integral;
					zintegral = product.zintegral;
					zintegral_money = product.zintegral_money;
					break;
				}
			}
		}
	}




	/**
	 * Handles the reply of SpecFetchTask on the main thread. A null result only closes the loading
	 * dialog. Otherwise the reply must carry the success message, then Data.good, Data.show,
	 * Data.products and integral_num are read, the specification rows are built and the first
	 * option of each is pre-selected. JSON errors are printed and leave the screen as parsed so
	 * far.
	 */
	private void getDataTask(String result) {
		LoadingDialogUtil.dismiss();
		if (result != null) {
			try {
				JSONObject object = null;
				buyBtn.setEnabled(true);
				addButton.setEnabled(true);
				reduceBtn.setEnabled(true);
				object = new JSONObject(result);
				String message = object.getString("Message");
				// Any message other than the success text is toasted and parsing stops; both
				// branches behave the same.
				if (!object.has("Message") || !object.getString("Message").equals("成功")) {
					if (object.has("Message") && object.getString("Message").equals("数据错误")) {
						showToast(message);
						return;
					}else {
						showToast(message);
						return;
					}
				}
				// goodid, img and name are kept in fields because the buy handler puts them into
				// the cart entity.
				JSONObject json = object.getJSONObject("Data");
				JSONObject json1 = json.getJSONObject("good");
				try {
					GoodsEntity goodsEntity = new GoodsEntity();
					goodid = json1.getString("goodid");
					goodsEntity.setGoods_id(json1.getString("goodid"));
					goodsEntity.setGoods_no(json1.getString("goods_no"));
					img = json1.getString("img");
					goodsEntity.setImgUrl(json1.getString("img"));
					name = json1.getString("name");
					goodsEntity.setName(json1.getString("name"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				String showdata = null;
				try {
					// priceObject stays null if "show" is missing or has no "price"; the later
					// has() call then fails inside the enclosing catch.
					showdata = json.getString("show");
					priceObject = new JSONObject(showdata).getJSONObject("price");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				JSONArray jsonArray = null;
				try {
					jsonArray = json.getJSONArray("products");

					// A non-empty products array shows a min~max cost range; otherwise only the
					// minimum.
					if (jsonArray != null && jsonArray.length() != 0) {
						unit_priceTv.setText(json.getInt("min_cost_price") + "~" + json.getInt("max_cost_price"));
					}else {
						unit_priceTv.setText(String.valueOf(json.getInt("min_cost_price")));
					}
					Productslist = new ArrayList<ProductsSkuDetailEntity>();
					for (int i=0; i < jsonArray.length(); i++) {
						JSONObject obj = new JSONObject(jsonArray.get(i).toString());
						try {
							ProductsSkuDetailEntity skuDetailEntity = new ProductsSkuDetailEntity();
							skuDetailEntity.setCost_price(obj.getString("cost_price"));
							skuDetailEntity.setMarket_price(obj.getString("market_price"));
							skuDetailEntity.setProductid(obj.getString("id"));
							skuDetailEntity.setProducts_no(obj.getString("products_no"));
							skuDetailEntity.setSell_price(obj.getString("sell_price"));
							skuDetailEntity.setVendor_id(obj.getString("vendor_id"));
							skuDetailEntity.setStore_nums(obj.getString("store_nums"));
							if (obj.has("xgnum")) {
								skuDetailEntity.setXgnum(obj.getString("xgnum"));
							}
							skuDetailEntity.sales_service = obj.getString("sales_service");
							skuDetailEntity.postage_amount = obj.getDouble("postage_amount");
							skuDetailEntity.free_amount = obj.getDouble("free_amount");
							skuDetailEntity.postage_desc = obj.getString("postage_desc");
							skuDetailEntity.vendor_name = obj.getString("vendor_name");
							skuDetailEntity.vendor_logo = obj.getString("vendor_logo");
							skuDetailEntity.zmoney = obj.getDouble("zmoney");
							skuDetailEntity.zmoney_integral = obj.getDouble("zmoney_integral");
							skuDetailEntity.zintegral = obj.getInt("zintegral");
							skuDetailEntity.zintegral_money = obj.getInt("zintegral_money");
							// The same spec_array string is parsed twice: into typed name/value
							// pairs for setSalesService, and into a value list for matching in the
							// buy handler.
							String str = obj.getString("spec_array");
							List<SkuTypeEntity> list = (List<SkuTypeEntity>) JsonUtil.fromJson(str, new TypeToken<List<SkuTypeEntity>>(){}.getType());
							skuDetailEntity.spec_list = list;
							//列表数据赋值完成，开始拼串规格名字
							JSONArray arraySpec = null;
							arraySpec = new JSONArray(str);
							ArrayList<SkuValueEntity> skulist = new ArrayList<SkuValueEntity>();
							for (int n = 0; n < arraySpec.length(); n++) {
								JSONObject json3 = new JSONObject(arraySpec.get(n).toString());
								try {
									SkuValueEntity skuValueEntity = new SkuValueEntity();
									skuValueEntity.setValue(json3.getString("value"));
									skulist.add(skuValueEntity);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// spec_array is replaced by the list's string form so it can be
							// compared with the buy handler's list2.toString().
							String strr = skulist.toString();
							skuDetailEntity.setSpec_array(strr);
							skuDetailEntity.setStore_nums(obj.getString("store_nums"));
							Productslist.add(skuDetailEntity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Read after the products loop; if it is missing, the throw skips building the
					// specification rows.
					integral_num = json.getLong("integral_num");
					my_score_tv.setText(""+integral_num);
					ShowEntity showEntiy = JsonUtil.fromJson(showdata, ShowEntity.class);
					// Every row starts at "1", matching the first buttons checked below.
					selects = new String[showEntiy.spec.size()];
					for (int j = 0; j < showEntiy.spec.size(); j++) {
						selects[j] = "1";
						final ShowEntity.SpecEntity specEntity = showEntiy.spec.get(j);
						final String name = specEntity.name;
						final ArrayList<SkuValueEntity> entityLlist = new ArrayList<SkuValueEntity>();
						for (int k = 0; k < specEntity.value.size(); k++) {
							try {
								SkuValueEntity entity = new SkuValueEntity();
								entity.setValue(specEntity.value.get(k));
								entityLlist.add(entity);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Row j gets index j, so selects and skuNameEntityList2 are indexed by the
						// same row number.
						addsku(this,entityLlist,name,j,priceObject);
					}
					StringBuffer initBuffer = new StringBuffer();
					for (int n = 0; n < showEntiy.spec.size(); n++) {
						FlowRadioGroup flowRadioGroup = ((FlowRadioGroup)addskull.getChildAt(n).findViewById(R.id.new_goodsbuy_item_flowRadioGroup));
						// check() fires each row's listener, recording the choice and looking up
						// prices. setSalesService only matches a product once the last row has
						// been checked.
						flowRadioGroup.check(flowRadioGroup.getChildAt(0).getId());
						initBuffer.append("1");
					}
					// For example, two rows give key "11". If the table lacks it, buying is
					// disabled until another combination is chosen.
					if (priceObject.has(initBuffer.toString())) {
						buyBtn.setEnabled(true);
						buyBtn.setTextColor(getResources().getColor(R.color.white));
						buyBtn.setText(getResources().getString(R.string.pickshopping_sure));
					}else {
						buyBtn.setEnabled(false);
						buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
						buyBtn.setText("暂无该产品规格");
					}
					
					// Checking the first payment option fires the group listener, so totals and
					// the points check are shown immediately.
					lottery_price1.setChecked(true);
						
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	
	
	}

	/**
	 * doInBackground runs the network request off the main thread; onPostExecute hands the reply
	 * to getDataTask on the main thread.
	 */
	public class SpecFetchTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... param) {
			return fetchSpec(param);
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		/**
		 * Returns the raw reply string, or null when there is no connection or the request throws.
		 */
		protected String fetchSpec(Integer... param) {
			String result = null;
			try {
				boolean iswifi = NetworkUtil.isWifi();
	            boolean flag = NetworkUtil.isConnected();
	            // Requests only when some connection exists. Otherwise the result stays null and
	            // getDataTask only dismisses the loading dialog.
	            if (!iswifi && !flag) { //如果无网络连结 不请求后台
	            	showToast("亲，没网络哦");
				} else {
					JSONObject object = new JSONObject();
					// The request names the action, the product id from shopGoodsEntry and the
					// user's seller id.
					object.put("goodAction", "get_integralgoods_spec");
					object.put("goodid", shopGoodsEntry.good_id);
					object.put("seller_id", userEntity.getSeller_id());
					String s = object.toString();
			        SoapClient c = new SoapClient();
			        result = c.postSoap(s, ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl);					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;

		}
		protected void handleResult(String result) {
			getDataTask(result);
		}

	}
	/**
	 * Only the back button has an action; clicks on the title row fall through to the default
	 * branch and do nothing.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.actionbar_back:
			finish();
			break;

		default:
			break;
		}
	}
}
