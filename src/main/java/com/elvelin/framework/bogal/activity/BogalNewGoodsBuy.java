/*
 * Runs a purchase screen for one item that has selectable variants. onCreate reads the item, the
 * user and a link from the intent, then starts SellerInfoTask; its reply reaches getDataTask,
 * which fills Productslist and priceObject and builds one radio group per spec through addsku.
 * Each option change runs setSalesService and the listener in addsku, which pick the matching
 * variant and refresh price, tax, stock and quota limits, sometimes starting QuotaNumTask. Every
 * edit of the quantity field goes through buyNum, which clamps the count and recomputes the
 * totals. The buy button leads to DialogBuy, which rechecks the state and hands one cart entry to
 * SubmitActivity, while a broadcast receiver registered in onCreate reloads the user or closes the
 * screen.
 */
package com.elvelin.framework.bogal.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.entity.GoodsEntity;
import com.elvelin.framework.pickshopping.entity.ProductsSkuDetailEntity;
import com.elvelin.framework.pickshopping.entity.ShowEntity;
import com.elvelin.framework.pickshopping.entity.SkuTypeEntity;
import com.elvelin.framework.pickshopping.entity.SkuValueEntity;
import com.elvelin.framework.pickshopping.ui.PickShoppingPutawayDetailActivity;
import com.elvelin.framework.pickshopping.ui.v2.SubmitActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.PostageInfoEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.ProductCartInfoEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.TrolleyV2Entity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.DateUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SellerUtils;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.widget.FlowRadioGroup;
import com.google.gson.reflect.TypeToken;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BogalNewGoodsBuy extends SuperActivity implements OnClickListener{

    /**
     * Log tag used by validateExists, where an int parameter also named tag hides it, so that
     * method must write this.tag.
     */
    private String tag=getClass().getSimpleName();
    ImageView goodsImg;
    TextView goodsName;
    TextView sellPolicy;
    TextView goodsStore;
    Button reduceBtn,addButton,buyBtn;
    EditText numEdt;
    ImageButton clearBtn;
    /**
     * Quantity used as the multiplier for every total. It starts at 1, buyNum sets it to 0 when
     * the field is empty, and the add and reduce buttons write it back into numEdt.
     */
    int goodsNum = 1;
    TextView total_priceTv;
    TextView goos_buy_activity_hintTv;
    TextView zis_special_priceTv;
    LinearLayout sellpolicy_ll;
    TextView unit_priceTv;
    LinearLayout addskull;

    GlobalEnty merchandiseEntity;
    RelativeLayout titleRl;
    ProductsSkuDetailEntity currentProductsSkuDetailEntity;
    int goodsStoreNum;
    /**
     * Keyed by spec group index (0..n-1) to the option chosen in that group. Its size equals
     * addskull's child count only once every group has a choice, and that equality gates the add,
     * reduce, quantity and buy paths. DialogBuy reads it with get(i) for i from 0, so the keys
     * must stay contiguous.
     */
    @SuppressLint("UseSparseArrays")
    Map<Integer,SkuValueEntity> skuNameEntityList2 =new HashMap<Integer,SkuValueEntity>();
    /**
     * One entry per variant parsed in getDataTask; each spec_array holds the toString of a list of
     * that variant's option values, so it can be compared with the toString of the currently
     * chosen options.
     */
    ArrayList<ProductsSkuDetailEntity> Productslist;

    //存储secelt勾选状态的数组
    private String[] selects;
    /**
     * Price map from the show JSON. Each key joins the 1-based checked radio id of every group,
     * and each value is a unit price. For example, "21" means option 2 of group 0 and option 1 of
     * group 1.
     */
    private JSONObject priceObject;
    UserEntity userEntity;
    TextView bogal_show;
    private String postage_desc;
    private String vendor_name;
    private String vendor_logo;
    /**
     * Postage figures copied from the variant matched in setSalesService and passed into the
     * PostageInfoEntity built by DialogBuy.
     */
    private double postage_amount;
    private double free_amount;
    /**
     * Per-unit tax that DialogBuy adds to cost_price. It is 0 when setSalesService or buyNum find
     * the tax for the current count within the threshold of 50.
     */
    private double rate;

    /**
     * goodid, img and name are set from the reply in getDataTask and copied into the cart entry by
     * DialogBuy.
     */
    private String goodid;
    private String img;
    private String name;
    String unit_price;

    /**
     * onTextChanged cuts the quantity text to this many characters, so a typed count is at most
     * 999.
     */
    private int maxLen=3;
    int currentSize=0;
    /**
     * Count before the latest edit, captured in beforeTextChanged. buyNum restores it when a new
     * count exceeds restrictions_num.
     */
    int beforeNum=1;
    /**
     * Units this user has already bought, as reported by QuotaNumTask. It stays 0 until that reply
     * arrives and picks the message shown when the limit is passed.
     */
    int currentBuyNum;
    /**
     * Upper bound on goodsNum. It holds the variant's stock when no quota applies, otherwise
     * xgnum, and after QuotaNumTask answers it becomes xgnum minus currentBuyNum (for example 5 -
     * 2 = 3).
     */
    int restrictions_num;
    TextView restrictions_numtv;
    /**
     * Rebuilt on each DialogBuy call and replaced by the variant whose spec string matches the
     * chosen options.
     */
    ProductsSkuDetailEntity submitProductsSkuDetailEntity;
    LinearLayout llyt_prompt;

    TextView taxation_show;
    TextView rate_monery;
    TextView goods_accountall;
    LinearLayout llyt_rate_show;
    LinearLayout virtual_amount_layout;
    TextView virtual_amount;
    TextView virtual_flag;
    LinearLayout virtual_ll;
    LinearLayout goos_buy_activit_gold;
    TextView virtual_gold;
    String url;
    PopupWindow popupWindow;
    /**
     * Quota flag copied from the item. addsku and getDataTask treat any value other than "0" as a
     * possible quota, while DialogBuy and buyNum react only to "1".
     */
    String is_xg;
    /**
     * Builds the screen. The receiver is registered here and must stay paired with the unregister
     * in onDestroy.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bogal_buy_activity);
        // The window resizes for the keyboard and does not show it on entry.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        // The custom action bar view fills the bar, and only DISPLAY_SHOW_CUSTOM is kept, so the
        // default title is replaced by that view.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View v = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(v, layoutParams);
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.actionbar_title)).setText(R.string.pickshopping_goods_buy);

        // Listens for two actions: one reloads the user after a tourist login, the other closes
        // this screen.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.touristLoginAction);
        filter.addAction("com.u3c4u.b2bapp.ACTION_GET_CLOSEPAGE");
        this.registerReceiver(receiver, filter);

        // getData must run before initView because initView reads merchandiseEntity. The task it
        // starts can use views bound later because onPostExecute runs on the main thread after
        // onCreate returns.
        getData();
        initView();
        addListener();
    }

    /**
     * Requires the "GlobalEnty" and "UserEntity" serializable extras; "producturl" is only passed
     * on to the detail screen. The loading dialog shown here is dismissed in getDataTask.
     */
    private void getData() {
        Intent intent=getIntent();
        merchandiseEntity=(GlobalEnty) intent.getExtras().getSerializable("GlobalEnty");
        userEntity= (UserEntity) intent.getExtras().getSerializable("UserEntity");
        url=intent.getExtras().getString("producturl");
        is_xg = merchandiseEntity.is_xg;
        new SellerInfoTask().execute();
        LoadingDialogUtil.show(BogalNewGoodsBuy.this, "\u6b63\u5728\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u5019...");
    }

    /**
     * Binds views and fills in what the item already carries; prices and options wait for
     * getDataTask.
     */
    private void initView() {
        bogal_show = (TextView) findViewById(R.id.goos_buy_activity_sell_show);
        goodsImg=(ImageView) findViewById(R.id.goos_buy_activity_goods_image);
        titleRl=(RelativeLayout) findViewById(R.id.goos_buy_activity_introduce_rl);
        goodsName= (TextView) findViewById(R.id.goos_buy_activity_goods_title);
        goodsStore= (TextView) findViewById(R.id.goos_buy_activity_goods_resonNum);
        zis_special_priceTv= (TextView) findViewById(R.id.pickshopping_item_special_price);
        unit_priceTv = (TextView)findViewById(R.id.goos_buy_activity_unit_price);
        total_priceTv = (TextView)findViewById(R.id.goos_buy_activity_total_price);

        buyBtn = (Button)findViewById(R.id.goos_buy_activity_sureBtn);
        // The buy, add and reduce buttons stay disabled until getDataTask enables them, so nothing
        // can be ordered before the variant data arrives.
        buyBtn.setEnabled(false);
        addskull = (LinearLayout)findViewById(R.id.goos_buy_activity_addsku_ll);


        addButton = (Button)findViewById(R.id.goos_buy_activity_shopnum_addbtn);
        reduceBtn= (Button)findViewById(R.id.goos_buy_activity_shopnum_reducebtn);
        addButton.setEnabled(false);
        reduceBtn.setEnabled(false);
        numEdt= (EditText)findViewById(R.id.goos_buy_activity_shopnum_EdtNum);
        numEdt.setText(String.valueOf(goodsNum));
        // Puts the caret after the initial "1".
        numEdt.setSelection(String.valueOf(goodsNum).length());
        TextView priceTv = (TextView) findViewById(R.id.goos_buy_activity_total_priceTv);
        String str = priceTv.getText().toString();
        // Colours only the last character of the label. The empty check matters because an empty
        // string would give a span start of -1.
        if (!TextUtils.isEmpty(str)) {
            SpannableString spannableString = new SpannableString(str);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_red)), str.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceTv.setText(spannableString);
        }

        goodsName.setText(merchandiseEntity.good_name);
        // One particular stock text from the item is replaced by a shorter fixed text; any other
        // value is shown unchanged.
        if (merchandiseEntity.good_store.equals("\u6709\u5e93\u5b58")) {
            goodsStore.setText("\u6709\u8d27");
        } else {
            goodsStore.setText(merchandiseEntity.good_store);
        }
        goos_buy_activity_hintTv=(TextView) findViewById(R.id.goos_buy_activity_hint);
        goos_buy_activity_hintTv.setVisibility(View.GONE);

        String zis_special_price=merchandiseEntity.zis_special_price;
        // Values "1" and "2" show two different badges on the same view; any other value hides it.
        if (zis_special_price.equals("1")) {
            zis_special_priceTv.setVisibility(View.VISIBLE);
            zis_special_priceTv.setText("\u7279\u4ef7");
        }else if (zis_special_price.equals("2")) {
            zis_special_priceTv.setVisibility(View.VISIBLE);
            zis_special_priceTv.setText("\u4fc3\u9500");
        }else {
            zis_special_priceTv.setVisibility(View.GONE);
        }
        ImageLoaderUtil.displayImage(getApplicationContext(),
                merchandiseEntity.img_url, goodsImg);
        virtual_flag=(TextView) findViewById(R.id.goos_buy_activity_virtual_flag);
        virtual_amount_layout=(LinearLayout) findViewById(R.id.goos_buy_activity_virtual_amount_layout);
        virtual_amount=(TextView) findViewById(R.id.goos_buy_activity_virtual_amount);
        virtual_ll=(LinearLayout) findViewById(R.id.goos_buy_activity_virtual_good_ll);

        sellpolicy_ll = (LinearLayout) findViewById(R.id.goos_buy_activity_sell_policy_ll);
        sellPolicy = (TextView) findViewById(R.id.goos_buy_activity_sell_policy);
        restrictions_numtv = (TextView) findViewById(R.id.goos_buy_activity_restrictions_numtv);

        // For is_virtual "2", the balance stored under the preference "all_virtual_amount"
        // (default "0") is parsed and shown with two decimals. For "1", only the flag appears.
        if(!TextUtils.isEmpty(merchandiseEntity.is_virtual)&&merchandiseEntity.is_virtual.equals("2")){
            virtual_flag.setVisibility(View.VISIBLE);
            virtual_amount_layout.setVisibility(View.VISIBLE);
            virtual_ll.setVisibility(View.VISIBLE);

            String a=PreferenceHelper.getInstance().getPreferences().getString("all_virtual_amount", "0");
            double b=Double.parseDouble(a);
            virtual_amount.setText(NetworkUtil.formatDecimal(""+b,2));
        }
        if(!TextUtils.isEmpty(merchandiseEntity.is_virtual)&&merchandiseEntity.is_virtual.equals("1")){
            virtual_flag.setVisibility(View.VISIBLE);
        }

        goods_accountall = (TextView) findViewById(R.id.goos_buy_activity_account_price);
        rate_monery = (TextView) findViewById(R.id.goos_buy_activity_taxation);
        llyt_rate_show =(LinearLayout) findViewById(R.id.llyt_rate_show);
        goos_buy_activit_gold=(LinearLayout)findViewById(R.id.goos_buy_activity_virtual_gold_layout);
        virtual_gold=(TextView) findViewById(R.id.goos_buy_activity_virtual_gold);
        llyt_prompt = (LinearLayout)findViewById(R.id.llyt_prompt);
        taxation_show = (TextView)findViewById(R.id.goos_buy_activity_taxation_show);
    }

    /**
     * Shown whenever an action needs every spec group chosen and at least one group still has no
     * choice.
     */
    public void showDialog() {
        new AlertDialog.Builder(this).setMessage("\u8bf7\u5148\u9009\u62e9\u7c7b\u578b")
                .setPositiveButton("\u786e\u5b9a", null)
                .show();
    }

    /**
     * Wires the quantity field and the three buttons; all of them funnel into buyNum or DialogBuy.
     */
    private void addListener() {
        titleRl.setOnClickListener(this);

        // The watcher fires before, during and after each change, including the setText calls made
        // by buyNum and the buttons, so those calls re-enter buyNum.
        numEdt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Editable temp=numEdt.getText();
                currentSize=temp.length();
                // Input over maxLen is cut to its first characters, for example "1234" to "123".
                // The caret is clamped to the new length, and this setText triggers a nested round
                // of the watcher on the shortened text.
                if(currentSize>maxLen){
                    int selEndIndex = Selection.getSelectionEnd(temp);
                    String limitNum=temp.toString().substring(0, maxLen);
                    numEdt.setText(limitNum);
                    temp=numEdt.getText();
                    Selection.setSelection(temp, selEndIndex>temp.length()?temp.length():selEndIndex);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // An empty field leaves beforeNum unchanged, so a later revert restores the last
                // non-empty count.
                if (!TextUtils.isEmpty(s)) {
                    beforeNum=Integer.parseInt(s.toString());
                }
            }

            // Every text change, typed or set in code, is validated and priced here.
            public void afterTextChanged(Editable s) {
                String num=s.toString();
                buyNum(num);
            }
        });

        addButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Increments are refused until every spec group has a choice.
                if(skuNameEntityList2.size()!=addskull.getChildCount()){
                    showDialog();
                }else {
                    // A unit cost of 1000 or more blocks any increase. Otherwise the count may
                    // only grow while it is below floor(1000 / cost); with a cost of 300 the cap
                    // is 3, so this button never takes the total above 1000.
                    if(Double.parseDouble(currentProductsSkuDetailEntity.getCost_price())>= 1000){
                        showToast(R.string.global_toast);
                    }else if(goodsNum>=(int)(1000/Double.parseDouble(currentProductsSkuDetailEntity.getCost_price()))){
                        showToast(R.string.global_toast);
                    }else{
                        // An empty field restarts at 1 instead of adding to nothing.
                        if (TextUtils.isEmpty(numEdt.getText().toString())) {
                            goodsNum=1;
                        }else {
                            goodsNum=Integer.parseInt(numEdt.getText().toString());
                            goodsNum++;
                        }
                        // Writing the text triggers buyNum, which checks the limits again and
                        // recomputes the totals.
                        numEdt.setText(String.valueOf(goodsNum));
                    }
                }
            }
        });

        // Decrements the count and never goes below 1.
        reduceBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-enabled first because buyNum may have disabled add after an over-limit entry.
                addButton.setEnabled(true);

                if(skuNameEntityList2.size()!=addskull.getChildCount()){
                    showDialog();
                }else {
                    if (TextUtils.isEmpty(numEdt.getText().toString())) {
                        goodsNum=1;
                    }else {
                        goodsNum=Integer.parseInt(numEdt.getText().toString());
                        goodsNum--;
                    }
                    // Both the empty case and a decrement from 1 end at 1.
                    if (goodsNum<=0) {
                        goodsNum=1;
                    }
                    numEdt.setText(String.valueOf(goodsNum));

                }
            }
        });

        // When SellerUtils.isSeller() is true, no order is built and WXEntryActivity opens with
        // isTourist set. Items with is_virtual "2" pass through the popup first, and all other
        // items go straight to DialogBuy.
        buyBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SellerUtils.isSeller()) {
                    startActivity(new Intent(BogalNewGoodsBuy.this,WXEntryActivity.class).putExtra("isTourist",true));
                }else{
                    if(!TextUtils.isEmpty(merchandiseEntity.is_virtual)&&merchandiseEntity.is_virtual.equals("2")){
                        popuWindowDialog();
                    }else{
                        DialogBuy();
                    }



                }
            }
        });
    }

    /**
     * Rechecks the selection, count, price, stock, quota and sale window, then packs one cart
     * entry and opens SubmitActivity. Every failed check only updates the button or posts a
     * message through the application handler.
     */
    private void DialogBuy(){
        submitProductsSkuDetailEntity = new ProductsSkuDetailEntity();
        // Proceeds only when every spec group has a choice; otherwise the choose-first dialog is
        // shown.
        if(skuNameEntityList2.size()==addskull.getChildCount()){
            ArrayList<SkuValueEntity> list = new ArrayList<SkuValueEntity>();
            StringBuffer buffer = new StringBuffer();
            // Collects the chosen values in group order; the matching below depends on that order.
            for (int i = 0; i < skuNameEntityList2.size(); i++) {
                list.add(skuNameEntityList2.get(i));
                buffer.append(skuNameEntityList2.get(i).getValue());
                if(i!=skuNameEntityList2.size()-1)
                    buffer.append(",");
            }
            // A variant matches when its stored spec_array string equals the string of the chosen
            // list; both come from ArrayList.toString over SkuValueEntity lists. The last match
            // wins, and with no match the fresh empty entity stays.
            if(Productslist!=null){
                for (int i = 0; i < Productslist.size(); i++) {
                    String str = Productslist.get(i).getSpec_array();
                    if(list.toString().equals(str)){
                        submitProductsSkuDetailEntity = Productslist.get(i);
                    }
                }
            }
            // An empty field and a count of 0 are rejected with messages before any price is read.
            String str=numEdt.getText().toString();
            if (TextUtils.isEmpty(str)) {
                MaisidiApplication.getInstance().handler.obtainMessage(0, "\u8bf7\u8f93\u5165\u60a8\u9700\u8981\u8d2d\u4e70\u7684\u6570\u76ee").sendToTarget();
            }else {
                int buyNum=Integer.parseInt(str);
                if(buyNum == 0){
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "\u6570\u76ee\u4e0d\u80fd\u4e3a\u96f6\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165").sendToTarget();
                    return;
                }

                // The total text must parse as a number; it was written by buyNum or by the option
                // listener.
                String price=total_priceTv.getText().toString();
                String str1=rate_monery.getText().toString();
                if (price==null || "".equals(price)) {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "\u8bf7\u8f93\u5165\u60a8\u9700\u8981\u8d2d\u4e70\u7684\u6570\u76ee\u6216\u7c7b\u578b").sendToTarget();
                }else{
                    double unitPriceNum=Double.parseDouble(price);
                    if (unitPriceNum == 0) {
                        MaisidiApplication.getInstance().handler.obtainMessage(0, "\u4ef7\u683c\u9519\u8bef").sendToTarget();
                    }else {
                        // With zero stock the button turns into a disabled sold-out state and no
                        // order is made.
                        int num = Integer.parseInt(submitProductsSkuDetailEntity.getStore_nums());
                        if (num == 0) {
                            buyBtn.setEnabled(false);
                            buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                            buyBtn.setText("\u5546\u54c1\u5df2\u552e\u7f44");
                        }else {
                            // Counts above restrictions_num are blocked. The label shows the quota
                            // number when nothing was bought yet, a quota-reached text when some
                            // units were, or the stock figure when no quota applies (is_xg not "1"
                            // or xgnum "0").
                            if (goodsNum>restrictions_num) {
                                if (is_xg.equals("1")&&!submitProductsSkuDetailEntity.getXgnum().equals("0")) {
                                    buyBtn.setEnabled(false);
                                    buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                                    if (currentBuyNum==0) {
                                        buyBtn.setText("\u5546\u54c1\u9650\u8d2d"+submitProductsSkuDetailEntity.getXgnum()+"\u53f0");
                                    }else {
                                        buyBtn.setText("\u9650\u8d2d\u6570\u91cf\u5df2\u6ee1");
                                    }
                                }else {
                                    buyBtn.setEnabled(false);
                                    buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                                    buyBtn.setText("\u5546\u54c1\u5e93\u5b58\u4e0d\u8db3"+num+"\u53f0");
                                }
                            }else{
                                // Sale type "1" and "2" both block ordering before zbegin_date or
                                // after zend_date. Only type "1" also disables the add and reduce
                                // buttons, and the early case shows the begin date in the hint.
                                String zis_special_price=merchandiseEntity.zis_special_price;
                                if (zis_special_price.equals("1")) {
                                    long currentTime = DateUtil.toMillis(DateUtil.getCurrentDate());
                                    String zbegin_date = merchandiseEntity.zbegin_date;
                                    if (currentTime<DateUtil.toMillis(zbegin_date)) {
                                        buyBtn.setEnabled(false);
                                        addButton.setEnabled(false);
                                        reduceBtn.setEnabled(false);
                                        buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                                        buyBtn.setText("\u7279\u4ef7\u6d3b\u52a8\u5373\u5c06\u5f00\u59cb");
                                        goos_buy_activity_hintTv.setVisibility(View.VISIBLE);
                                        goos_buy_activity_hintTv.setText("\u672c\u5546\u54c1\u5c06\u4e8e"+zbegin_date+"\u5f00\u59cb\u552e\u5356");
                                        return;
                                    }else if (currentTime>DateUtil.toMillis(merchandiseEntity.zend_date)) {
                                        buyBtn.setEnabled(false);
                                        addButton.setEnabled(false);
                                        reduceBtn.setEnabled(false);
                                        buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                                        buyBtn.setText("\u7279\u4ef7\u6d3b\u52a8\u5df2\u7ed3\u675f");
                                        return;
                                    }
                                } else if (zis_special_price.equals("2")) {
                                    long currentTime = DateUtil.toMillis(DateUtil.getCurrentDate());
                                    String zbegin_date = merchandiseEntity.zbegin_date;
                                    if (currentTime<DateUtil.toMillis(zbegin_date)) {
                                        buyBtn.setEnabled(false);
                                        buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                                        buyBtn.setText("\u4fc3\u9500\u6d3b\u52a8\u5373\u5c06\u5f00\u59cb");
                                        goos_buy_activity_hintTv.setVisibility(View.VISIBLE);
                                        goos_buy_activity_hintTv.setText("\u672c\u5546\u54c1\u5c06\u4e8e"+zbegin_date+"\u5f00\u59cb\u552e\u5356");
                                        return;
                                    }else if (currentTime>DateUtil.toMillis(merchandiseEntity.zend_date)) {
                                        buyBtn.setEnabled(false);
                                        buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                                        buyBtn.setText("\u4fc3\u9500\u6d3b\u52a8\u5df2\u7ed3\u675f");
                                        return;
                                    }
                                }
                                // The "isGlobal" preference is set to "true" before the order
                                // screen opens.
                                PreferenceHelper.getInstance().putString("isGlobal", "true");
                                Intent intent= new Intent(this, SubmitActivity.class);
                                List<TrolleyV2Entity> listV2Entity = new ArrayList<TrolleyV2Entity>();
                                TrolleyV2Entity v2Entity = new TrolleyV2Entity();
                                // Postage data comes from fields filled by setSalesService, so
                                // that method must have matched a variant before this point.
                                PostageInfoEntity postageInfoEntity = new PostageInfoEntity();
                                postageInfoEntity.vendor_id = Long.parseLong(submitProductsSkuDetailEntity.getVendor_id());
                                postageInfoEntity.free_postage = free_amount;
                                postageInfoEntity.postage_desc = postage_desc;
                                postageInfoEntity.vendor_name = vendor_name;
                                postageInfoEntity.vendor_logo = vendor_logo;
                                postageInfoEntity.vendor_postage = postage_amount;
                                v2Entity.PostageInfo = postageInfoEntity;
                                List<ProductCartInfoEntity> productCartInfoEntities = new ArrayList<ProductCartInfoEntity>();
                                ProductCartInfoEntity cartInfoEntity = new ProductCartInfoEntity();
                                // Id and products_id both take the product id; the id strings must
                                // be numeric because Long.parseLong throws on anything else.
                                cartInfoEntity.Id = Long.parseLong(submitProductsSkuDetailEntity.getProductid());
                                cartInfoEntity.userid = Long.parseLong(userEntity.getSeller_id());
                                cartInfoEntity.usertype = 0;
                                cartInfoEntity.goods_id = Long.parseLong(goodid);
                                cartInfoEntity.products_id = Long.parseLong(submitProductsSkuDetailEntity.getProductid());
                                cartInfoEntity.number = buyNum;
                                cartInfoEntity.vendor_id = Long.parseLong(submitProductsSkuDetailEntity.getVendor_id());
                                cartInfoEntity.updatetime = "";
                                cartInfoEntity.products_no = submitProductsSkuDetailEntity.getProducts_no();
                                cartInfoEntity.zpostage_type = 1;
                                cartInfoEntity.virtual_amount = submitProductsSkuDetailEntity.getVirtual_amount();
                                // Empty flags become 0 rather than failing to parse.
                                cartInfoEntity.is_virtual=TextUtils.isEmpty(merchandiseEntity.is_virtual)? 0 :Integer.parseInt(merchandiseEntity.is_virtual);
                                cartInfoEntity.market_price = Double.parseDouble(submitProductsSkuDetailEntity.getMarket_price());
                                cartInfoEntity.sell_price = Double.parseDouble(submitProductsSkuDetailEntity.getSell_price());
                                cartInfoEntity.store_nums = Integer.parseInt(submitProductsSkuDetailEntity.getStore_nums());
                                // The stored cost includes the per-unit tax. For example, a cost
                                // of 120.00 with rate 15.0 gives 135.0, and with the tax waived
                                // rate is 0, so the cost is unchanged.
                                cartInfoEntity.cost_price = Double.parseDouble(submitProductsSkuDetailEntity.getCost_price())+rate;
                                cartInfoEntity.spec_array = submitProductsSkuDetailEntity.getSpec_array();
                                cartInfoEntity.zis_special_price = TextUtils.isEmpty(merchandiseEntity.zis_special_price)? 0 :Integer.parseInt(merchandiseEntity.zis_special_price);
                                cartInfoEntity.zbegin_date = merchandiseEntity.zbegin_date;
                                cartInfoEntity.zend_date=merchandiseEntity.zend_date;
                                cartInfoEntity.xgnum = TextUtils.isEmpty(submitProductsSkuDetailEntity.getXgnum())? 0 :Integer.parseInt(submitProductsSkuDetailEntity.getXgnum());
                                cartInfoEntity.is_xg = TextUtils.isEmpty(merchandiseEntity.is_xg)? 0 :Integer.parseInt(merchandiseEntity.is_xg);
                                cartInfoEntity.xg_begindate = merchandiseEntity.xg_begindate;
                                cartInfoEntity.xg_enddate = merchandiseEntity.xg_enddate;
                                cartInfoEntity.name = name;
                                cartInfoEntity.img = img;
                                cartInfoEntity.logo=vendor_logo;
                                cartInfoEntity.nick_name = vendor_name;
                                cartInfoEntity.product_postage = postage_amount;
                                productCartInfoEntities.add(cartInfoEntity);
                                v2Entity.ProductCartInfo = productCartInfoEntities;
                                listV2Entity.add(v2Entity);
                                // The single-element list is sent as the "list" extra with
                                // istrolley false and isglobal true.
                                intent.putExtra("list", (Serializable) listV2Entity);
                                intent.putExtra("istrolley",false);
                                intent.putExtra("isglobal",true);
                                startActivity(intent);
                            }
                        }
                    }}
            }
        }else{
            showDialog();
        }
    }

    /**
     * Adds one spec group row: a label, a FlowRadioGroup tagged with the group name, and one radio
     * per value with id i + 1. The 1-based ids let checkedId - 1 index both the value list and the
     * group's children, and indexTag is the slot in selects and skuNameEntityList2.
     */
    private void addsku(Activity context, final ArrayList<SkuValueEntity> SkuNameEntitylist, String SkuNameEntity, final int indexTag, final JSONObject priceObject) {
        try {
            View itemview = View.inflate(context, R.layout.new_goodsbuy_item, null);
            TextView skuTagTv = (TextView) itemview.findViewById(R.id.new_goodsbuy_item_standard);
            FlowRadioGroup flowRadioGroup = (FlowRadioGroup) itemview.findViewById(R.id.new_goodsbuy_item_flowRadioGroup);
            flowRadioGroup.setTag(SkuNameEntity);

            for (int i = 0; i < SkuNameEntitylist.size(); i++) {
                final SkuValueEntity s = SkuNameEntitylist.get(i);
                RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.new_goodsbuy_item_item, null);
                rb.setId(i + 1);
                rb.setText(s.getValue());
                flowRadioGroup.addView(rb);
            }
            // Also fires for the programmatic checks in getDataTask, so the first-option state is
            // computed by this same path.
            flowRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // setSalesService runs before anything else so the sales, postage and tax
                    // fields match the options already checked; after that, the buttons are reset
                    // to their enabled buy state.
                    setSalesService();
                    buyBtn.setEnabled(true);
                    addButton.setEnabled(true);
                    reduceBtn.setEnabled(true);
                    buyBtn.setTextColor(getResources().getColor(R.color.white));
                    buyBtn.setText(getResources().getString(R.string.pickshopping_sure));
                    // The price key joins every group's entry in selects. For example, ids 2 and 1
                    // give "21"; groups not yet touched still hold the initial "1".
                    selects[indexTag] = checkedId + "";
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < selects.length; i++) {
                        buffer.append(selects[i]);
                    }
                    SkuValueEntity s = SkuNameEntitylist.get(checkedId - 1);
                    skuNameEntityList2.put(indexTag, s);
                    // A key found in the price map gives the unit price, and the total is that
                    // price times goodsNum (12.5 × 3 passed to formatPrice as 37.5).
                    if(priceObject.has(buffer.toString())){
                        try {
                            unit_priceTv.setText(priceObject.get(buffer.toString()).toString());
                            String totalPrice=ClipboardUtil.formatPrice(Double.parseDouble(unit_priceTv.getText().toString())*goodsNum);
                            total_priceTv.setText(totalPrice);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Once all groups are chosen, the matching variant becomes
                        // currentProductsSkuDetailEntity, and its stock, quota and sale window
                        // decide the button state.
                        if(skuNameEntityList2.size()==addskull.getChildCount()){

                            ArrayList<SkuValueEntity> list = new ArrayList<SkuValueEntity>();
                            StringBuffer buffer1 = new StringBuffer();
                            for (int i = 0; i < skuNameEntityList2.size(); i++) {
                                list.add(skuNameEntityList2.get(i));
                                buffer1.append(skuNameEntityList2.get(i).getValue());
                                if(i!=skuNameEntityList2.size()-1)
                                    buffer1.append(",");
                            }

                            if(Productslist!=null){
                                for (int i = 0; i < Productslist.size(); i++) {
                                    String str = Productslist.get(i).getSpec_array();
                                    if(list.toString().equals(str)){
                                        currentProductsSkuDetailEntity=Productslist.get(i);
                                        if (Integer.parseInt(currentProductsSkuDetailEntity.getStore_nums()) == 0) {
                                            buyBtn.setEnabled(false);
                                            addButton.setEnabled(false);
                                            reduceBtn.setEnabled(false);
                                            buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                                            buyBtn.setText("\u5546\u54c1\u5df2\u552e\u7f44");
                                            return;
                                        }else {
                                            // With is_xg "0", or once xg_enddate has passed, the
                                            // limit is the stock. Otherwise the limit is xgnum; an
                                            // xgnum of 0 means no quota and falls back to stock,
                                            // while any other value asks QuotaNumTask for the
                                            // bought count, which tightens the limit later.
                                            if (is_xg.equals("0")) {
                                                restrictions_numtv.setVisibility(View.GONE);
                                                restrictions_num = Integer.parseInt(currentProductsSkuDetailEntity.getStore_nums());
                                            }else {
                                                String currentT = DateUtil.getCurrentDate();
                                                long endT = DateUtil.toMillis(merchandiseEntity.xg_enddate);
                                                long currentTime = DateUtil.toMillis(currentT);
                                                if (currentTime>endT) {
                                                    restrictions_numtv.setVisibility(View.GONE);
                                                    restrictions_num = Integer.parseInt(currentProductsSkuDetailEntity.getStore_nums());
                                                }else {
                                                    restrictions_num = Integer.parseInt(currentProductsSkuDetailEntity.getXgnum());
                                                    if (restrictions_num==0) {
                                                        restrictions_numtv.setVisibility(View.GONE);
                                                        restrictions_num = Integer.parseInt(currentProductsSkuDetailEntity.getStore_nums());
                                                    }else {
                                                        new QuotaNumTask().execute(currentProductsSkuDetailEntity.getProductid());
                                                    }
                                                }
                                            }

                                            // Same sale-window checks as DialogBuy, except that
                                            // only the buy button is disabled here.
                                            String zis_special_price=merchandiseEntity.zis_special_price;
                                            if (zis_special_price.equals("1")) {
                                                long currentTime = DateUtil.toMillis(DateUtil.getCurrentDate());
                                                String zbegin_date = merchandiseEntity.zbegin_date;
                                                if (currentTime<DateUtil.toMillis(zbegin_date)) {
                                                    buyBtn.setEnabled(false);
                                                    buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                                                    buyBtn.setText("\u7279\u4ef7\u6d3b\u52a8\u5373\u5c06\u5f00\u59cb");
                                                    goos_buy_activity_hintTv.setVisibility(View.VISIBLE);
                                                    goos_buy_activity_hintTv.setText("\u672c\u5546\u54c1\u5c06\u4e8e"+zbegin_date+"\u5f00\u59cb\u552e\u5356");
                                                    return;
                                                }else if (currentTime>DateUtil.toMillis(merchandiseEntity.zend_date)) {
                                                    buyBtn.setEnabled(false);
                                                    buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                                                    buyBtn.setText("\u7279\u4ef7\u6d3b\u52a8\u5df2\u7ed3\u675f");
                                                    return;
                                                }
                                            } else if (zis_special_price.equals("2")) {
                                                long currentTime = DateUtil.toMillis(DateUtil.getCurrentDate());
                                                String zbegin_date = merchandiseEntity.zbegin_date;
                                                if (currentTime<DateUtil.toMillis(zbegin_date)) {
                                                    buyBtn.setEnabled(false);
                                                    buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                                                    buyBtn.setText("\u4fc3\u9500\u6d3b\u52a8\u5373\u5c06\u5f00\u59cb");
                                                    goos_buy_activity_hintTv.setVisibility(View.VISIBLE);
                                                    goos_buy_activity_hintTv.setText("\u672c\u5546\u54c1\u5c06\u4e8e"+zbegin_date+"\u5f00\u59cb\u552e\u5356");
                                                    return;
                                                }else if (currentTime>DateUtil.toMillis(merchandiseEntity.zend_date)) {
                                                    buyBtn.setEnabled(false);
                                                    buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                                                    buyBtn.setText("\u4fc3\u9500\u6d3b\u52a8\u5df2\u7ed3\u675f");
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } else {
                        // A combination missing from the price map disables all three buttons and
                        // shows the no-such-variant label.
                        buyBtn.setEnabled(false);
                        addButton.setEnabled(false);
                        reduceBtn.setEnabled(false);
                        buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                        buyBtn.setText("\u6682\u65e0\u8be5\u4ea7\u54c1\u89c4\u683c");
                    }

                    // For is_virtual "2", the unit price on screen times the count must not exceed
                    // the user's balance; otherwise the buy button is disabled. This runs on both
                    // branches above.
                    if (!TextUtils.isEmpty(merchandiseEntity.is_virtual)&&merchandiseEntity.is_virtual.equals("2")) {
                        if (Double.parseDouble(unit_priceTv.getText().toString())*goodsNum>userEntity.getAll_virtual_amount()) {
                            buyBtn.setEnabled(false);
                            buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                            buyBtn.setText("\u79c1\u623f\u94b1\u4e0d\u8db3");
                        }
                    }
                }
            });

            // The group name with a separator becomes the row label, and the row is appended after
            // its radios are in place.
            skuTagTv.setText(SkuNameEntity + "\uff1a");
            addskull.addView(itemview);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // finds the product matching all checked spec values and shows its sales, postage and tax info
    private void setSalesService() {
        // Each checked group adds its tag (group name) and the text of its checked radio, found at
        // index id - 1 because ids are position + 1.
        List<String> list_keys = new ArrayList<String>();
        List<String> list_values = new ArrayList<String>();
        for (int i = 0; i < addskull.getChildCount(); i++) {
            FlowRadioGroup radioGroup=(FlowRadioGroup) addskull.getChildAt(i).findViewById(R.id.new_goodsbuy_item_flowRadioGroup);
            if (radioGroup.getCheckedRadioButtonId()>0) {
                list_keys.add(radioGroup.getTag().toString());
                list_values.add(((RadioButton)radioGroup.getChildAt(radioGroup.getCheckedRadioButtonId()-1)).getText().toString());
            }
        }

        // Runs only when every group has a checked option.
        if (list_keys.size()>=addskull.getChildCount()) {
            for (int i = 0; i < Productslist.size(); i++) {

                ProductsSkuDetailEntity entity=Productslist.get(i);
                // Scanning stops at the first variant that has no spec list.
                if (entity.spec_list==null||entity.spec_list.size()==0) {
                    break;
                }

                boolean flag = true;
                // Positions are compared pairwise, and a variant is rejected only when the names
                // at a position are equal and the values differ, so spec_list order must follow
                // group order.
                for(int index=0;index<entity.spec_list.size();index++){
                    if(list_keys.get(index).equals(entity.spec_list.get(index).name)&&!list_values.get(index).equals(entity.spec_list.get(index).value)){
                        flag = false;
                        break;
                    }
                }
                // The first accepted variant supplies the sales text, postage and vendor fields
                // that DialogBuy later reads.
                if(flag){
                    sellpolicy_ll.setVisibility(View.VISIBLE);
                    sellPolicy.setText(entity.sales_service);
                    postage_amount=entity.postage_amount;
                    free_amount=entity.free_amount;
                    postage_desc=entity.postage_desc;
                    vendor_name=entity.vendor_name;
                    vendor_logo=entity.vendor_logo;

                    if(TextUtils.isEmpty(entity.prompt)){
                        llyt_prompt.setVisibility(View.GONE);
                    }else{
                        llyt_prompt.setVisibility(View.VISIBLE);
                        bogal_show.setText(entity.prompt);
                    }
                    // The unit price and the per-unit tax are shown with two decimals before the
                    // threshold check below uses them.
                    unit_priceTv.setText(NetworkUtil.formatDecimal(entity.getCost_price(),2));
                    rate_monery.setText(NetworkUtil.formatDecimal(entity.getRate_price(),2));
                    double costprice=Double.parseDouble(entity.getCost_price());
                    double rateprice=Double.parseDouble(entity.getRate_price());

                    // Here the threshold of 50 is applied to tax times the current count, as in
                    // buyNum. rate keeps the per-unit tax actually charged (0
                    // when waived), and DialogBuy adds it to cost_price in the cart item.
                    if(rateprice*goodsNum<=50){
                        rate=0;
                        String tem=ClipboardUtil.formatPrice(costprice);
                        goods_accountall.setText(tem);
                        llyt_rate_show.setVisibility(View.VISIBLE);
                        // Striking the tax figure marks it as waived.
                        rate_monery.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }else{
                        rate=rateprice;
                        // Otherwise the total is cost plus tax, for example 100 + 60 shown as
                        // 160.00.
                        String tem=ClipboardUtil.formatPrice(costprice+rateprice);
                        goods_accountall.setText(tem);
                    }
                    // When is_gold parses to 1, the rebate row shows the variant's gold price,
                    // unless that price is the string "0"; is_gold must be numeric.
                    int is_gold=Integer.parseInt(merchandiseEntity.is_gold);
                    if(is_gold==1){
                        goos_buy_activit_gold.setVisibility(View.VISIBLE);
                        if (entity.getGold_price().equals("0")) {
                            goos_buy_activit_gold.setVisibility(View.GONE);
                        } else {
                            virtual_gold.setText("\u8fd4"+entity.getGold_price()+"\u5143");
                        }
                    }else{
                        goos_buy_activit_gold.setVisibility(View.GONE);
                    }
                    // Typing is turned off after a match. The add and reduce buttons still change
                    // the count through setText, and buyNum's delayed runnables can turn typing
                    // back on.
                    numEdt.setEnabled(false);
                    break;
                }
            }
        }
    }

    // enables only the options of the other groups that still lead to an existing price key
    private void validateExists(int tag,JSONObject skuSet) {
        // Scratch vector reused for every candidate; getCheckedRadioButtonIds overwrites it on
        // each call.
        int selectIds1[] = new int [addskull.getChildCount()];

        for (int i = 0; i < addskull.getChildCount(); i++) {
            if(i==tag){
                continue;
            }

            FlowRadioGroup radios=(FlowRadioGroup) addskull.getChildAt(i).findViewById(R.id.new_goodsbuy_item_flowRadioGroup);
            for(int j = 0;j<radios.getChildCount();j++){
                RadioButton radioButton=(RadioButton) radios.getChildAt(j);

                // Builds the selection this radio would produce: the radio in group i, and the
                // current check (or -1) in each other group.
                int groupSelectIds[] = this.getCheckedRadioButtonIds(i,radioButton.getId(),selectIds1);

                // A price key counts as reachable when, for every position k whose id is not -1,
                // the key's k-th character equals that id. For example, the vector [2, -1] matches
                // "21" but not "11". Ids are compared as single characters.
                Iterator<String>it=skuSet.keys();
                boolean flag = false;
                while(it.hasNext()){
                    String key = it.next();
                    flag = true;
                    for(int k = 0;k<groupSelectIds.length;k++){
                        if(groupSelectIds[k]!=-1&&!String.valueOf(groupSelectIds[k]).equals(key.substring(k, k+1))){
                            flag=false;
                            break;
                        }
                    }
                    if(flag){
                        break;
                    }
                }
                LogUtil.log(this.tag, JsonUtil.toJson2(groupSelectIds)+"/"+flag);
                // A radio stays enabled only when some key is reachable through it.
                if(flag){
                    radioButton.setEnabled(true);
                }else{
                    radioButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Writes into the array passed in and returns that same array. groupIndex gets the candidate
     * id, and every other group gets its checked id, which RadioGroup reports as -1 when nothing
     * is checked.
     */
    private int[] getCheckedRadioButtonIds(int groupIndex,int checkedRadioButtonId,int selectIds[]){
        selectIds[groupIndex]=checkedRadioButtonId;
        for(int i = 0;i<addskull.getChildCount();i++){
            if(i==groupIndex){
                continue;
            }
            selectIds[i]=((FlowRadioGroup) addskull.getChildAt(i).findViewById(R.id.new_goodsbuy_item_flowRadioGroup)).getCheckedRadioButtonId();
        }
        return selectIds;
    }

    /**
     * Handles the SellerInfoTask reply. On success it stores the item fields, parses the variants
     * and the show data, builds the spec rows and selects the first option of each group;
     * otherwise it shows the server message.
     */
    private void getDataTask(String result){
        try {
            // The buttons are enabled before parsing, and the catch at the end disables them again
            // if any step throws.
            LoadingDialogUtil.dismiss();
            buyBtn.setEnabled(true);
            addButton.setEnabled(true);
            reduceBtn.setEnabled(true);
            JSONObject jsonObject = new JSONObject(result);
            // Only one particular Message value counts as success; any other message is shown as a
            // toast.
            if(jsonObject.has("Message")&&jsonObject.getString("Message").equals("\u6210\u529f")){
                JSONObject jsonData = jsonObject.getJSONObject("Data");
                JSONObject good_json = jsonData.getJSONObject("good");
                GoodsEntity goodsEntity = null;
                // goodid, img and name are kept for DialogBuy. A failure here leaves goodsEntity
                // partly filled, and the next line then depends on rate having been read.
                try {
                    goodsEntity = new GoodsEntity();
                    goodid=good_json.getString("goodid");
                    goodsEntity.setGoods_id(good_json.getString("goodid"));
                    goodsEntity.setGoods_no(good_json.getString("goods_no"));
                    img=good_json.getString("img");
                    goodsEntity.setImgUrl(good_json.getString("img"));
                    name=good_json.getString("name");
                    goodsEntity.setName(good_json.getString("name"));
                    goodsEntity.setRate(good_json.getString("rate"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The rate is scaled by 100 and formatted with zero decimals.
                taxation_show.setText(NetworkUtil.formatDecimal(""+(Double.parseDouble(goodsEntity.getRate())*100),0));
                String showinfo = null;
                // The show object is kept as a string for ShowEntity below, and its "price" object
                // becomes the key map. If this fails, priceObject stays as it was.
                try {
                    showinfo=jsonData.getString("show");
                    JSONObject show=new JSONObject(showinfo);
                    priceObject = show.getJSONObject("price");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONArray productInfoArrayList = jsonData.getJSONArray("products");
                if (productInfoArrayList!=null && productInfoArrayList.length()==0) {
                }
                // The list is rebuilt on each reply, and a product that fails to parse is skipped
                // without stopping the loop.
                Productslist=new ArrayList<ProductsSkuDetailEntity>();
                for (int i = 0; i < productInfoArrayList.length(); i++) {
                    JSONObject json = new JSONObject(productInfoArrayList.get(i).toString());
                    try {
                        ProductsSkuDetailEntity productsSkuDetailEntity = new ProductsSkuDetailEntity();
                        productsSkuDetailEntity.setCost_price(json.getString("cost_price"));
                        productsSkuDetailEntity.setMarket_price(json.getString("market_price"));
                        productsSkuDetailEntity.setProductid(json.getString("id"));
                        productsSkuDetailEntity.setProducts_no(json.getString("products_no"));
                        productsSkuDetailEntity.setSell_price(json.getString("sell_price"));
                        productsSkuDetailEntity.setVendor_id(json.getString("vendor_id"));
                        productsSkuDetailEntity.setStore_nums(json.getString("store_nums"));
                        productsSkuDetailEntity.setRate_price(json.getString("rate_price"));
                        // xgnum is optional in the reply and left unset when absent.
                        if(json.has("xgnum"))
                            productsSkuDetailEntity.setXgnum(json.getString("xgnum"));
                        productsSkuDetailEntity.setVirtual_amount(json.getDouble("virtual_amount"));
                        productsSkuDetailEntity.sales_service=json.getString("sales_service");
                        productsSkuDetailEntity.postage_amount=json.getDouble("postage_amount");
                        productsSkuDetailEntity.free_amount=json.getDouble("free_amount");
                        productsSkuDetailEntity.postage_desc=json.getString("postage_desc");
                        productsSkuDetailEntity.vendor_name=json.getString("vendor_name");
                        productsSkuDetailEntity.vendor_logo=json.getString("vendor_logo");
                        productsSkuDetailEntity.prompt=json.getString("prompt");
                        // spec_array is read twice: Gson builds spec_list with names and values
                        // for setSalesService, and a value-only list provides the string that
                        // addsku and DialogBuy compare.
                        String spec_array=json.getString("spec_array");
                        productsSkuDetailEntity.spec_list=(List<SkuTypeEntity>) JsonUtil.fromJson2(spec_array,new TypeToken<List<SkuTypeEntity>>(){}.getType());
                        JSONArray spec_array_array = new JSONArray(spec_array);
                        ArrayList<SkuValueEntity> skuList = new ArrayList<SkuValueEntity>();
                        for (int j = 0; j < spec_array_array.length(); j++) {
                            JSONObject spec_array_array_object = new JSONObject(spec_array_array.get(j).toString());
                            try {
                                SkuValueEntity skuValueEntity = new SkuValueEntity();
                                skuValueEntity.setValue(spec_array_array_object.getString("value"));
                                skuList.add(skuValueEntity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        productsSkuDetailEntity.setSpec_array(skuList.toString());
                        productsSkuDetailEntity.setStore_nums(json.getString("store_nums"));
                        Productslist.add(productsSkuDetailEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The spec list of the show data supplies group names and option values. selects
                // gets one slot per group, each starting at "1" to match the first options checked
                // below.
                ShowEntity showEntity = JsonUtil.fromJson3(showinfo, ShowEntity.class);
                selects = new String[showEntity.spec.size()];
                for(int i = 0;i<showEntity.spec.size();i++){
                    selects[i]="1";
                    ShowEntity.SpecEntity entity = showEntity.spec.get(i);
                    String groupName = entity.name;
                    ArrayList<SkuValueEntity> nameList=new ArrayList<SkuValueEntity>();

                    for (int j = 0; j < entity.value.size(); j++) {
                        try {
                            SkuValueEntity skuValueEntity = new SkuValueEntity();
                            skuValueEntity.setValue(entity.value.get(j));
                            nameList.add(skuValueEntity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Group i becomes row i, so row order, selects and skuNameEntityList2 indexes
                    // all line up.
                    addsku(this, nameList, groupName,i,priceObject);
                }
                StringBuffer buffer1 = new StringBuffer();
                for (int j = 0; j < showEntity.spec.size(); j++) {
                    final FlowRadioGroup radioGroup = (FlowRadioGroup) addskull.getChildAt(j).findViewById(R.id.new_goodsbuy_item_flowRadioGroup);
                    // Checking the first radio fires the row's listener, and the key built
                    // alongside becomes "1" repeated once per group (for example "111" for three
                    // groups).
                    radioGroup.check(radioGroup.getChildAt(0).getId());
                    buffer1.append("1");

                }
                // If that all-first key has a price, the first parsed product becomes the current
                // variant. Its stock, sale window and quota then set the button, in the same order
                // as in the listener.
                if(priceObject.has(buffer1.toString())){
                    buyBtn.setEnabled(true);
                    buyBtn.setTextColor(getResources().getColor(R.color.white));
                    buyBtn.setText(getResources().getString(R.string.pickshopping_sure));
                    currentProductsSkuDetailEntity= Productslist.get(0);
                    if (Integer.parseInt(currentProductsSkuDetailEntity.getStore_nums()) == 0) {
                        buyBtn.setEnabled(false);
                        addButton.setEnabled(false);
                        reduceBtn.setEnabled(false);
                        buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                        buyBtn.setText("\u5546\u54c1\u5df2\u552e\u7f44");
                        return;
                    }else {
                        String zis_special_price=merchandiseEntity.zis_special_price;
                        if (zis_special_price.equals("1")) {
                            long currentTime = DateUtil.toMillis(DateUtil.getCurrentDate());
                            String zbegin_date = merchandiseEntity.zbegin_date;
                            if (currentTime<DateUtil.toMillis(zbegin_date)) {
                                buyBtn.setEnabled(false);
                                buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                                buyBtn.setText("\u7279\u4ef7\u6d3b\u52a8\u5373\u5c06\u5f00\u59cb");
                                goos_buy_activity_hintTv.setVisibility(View.VISIBLE);
                                goos_buy_activity_hintTv.setText("\u672c\u5546\u54c1\u5c06\u4e8e"+zbegin_date+"\u5f00\u59cb\u552e\u5356");
                                return;
                            }else if (currentTime>DateUtil.toMillis(merchandiseEntity.zend_date)) {
                                buyBtn.setEnabled(false);
                                buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                                buyBtn.setText("\u7279\u4ef7\u6d3b\u52a8\u5df2\u7ed3\u675f");
                                return;
                            }
                        } else if (zis_special_price.equals("2")) {
                            long currentTime = DateUtil.toMillis(DateUtil.getCurrentDate());
                            String zbegin_date = merchandiseEntity.zbegin_date;
                            if (currentTime<DateUtil.toMillis(zbegin_date)) {
                                buyBtn.setEnabled(false);
                                buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                                buyBtn.setText("\u4fc3\u9500\u6d3b\u52a8\u5373\u5c06\u5f00\u59cb");
                                goos_buy_activity_hintTv.setVisibility(View.VISIBLE);
                                goos_buy_activity_hintTv.setText("\u672c\u5546\u54c1\u5c06\u4e8e"+zbegin_date+"\u5f00\u59cb\u552e\u5356");
                                return;
                            }else if (currentTime>DateUtil.toMillis(merchandiseEntity.zend_date)) {
                                buyBtn.setEnabled(false);
                                buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                                buyBtn.setText("\u4fc3\u9500\u6d3b\u52a8\u5df2\u7ed3\u675f");
                                return;
                            }
                        }
                        if (is_xg.equals("0")) {
                            restrictions_numtv.setVisibility(View.GONE);
                            restrictions_num = Integer.parseInt(currentProductsSkuDetailEntity.getStore_nums());
                        }else {
                            String currentT = DateUtil.getCurrentDate();
                            long endT = DateUtil.toMillis(merchandiseEntity.xg_enddate);
                            long currentTime = DateUtil.toMillis(currentT);
                            if (currentTime>endT) {
                                restrictions_numtv.setVisibility(View.GONE);
                                restrictions_num = Integer.parseInt(currentProductsSkuDetailEntity.getStore_nums());
                            }else {
                                restrictions_num = Integer.parseInt(currentProductsSkuDetailEntity.getXgnum());
                                if (restrictions_num==0) {
                                    restrictions_numtv.setVisibility(View.GONE);
                                    restrictions_num = Integer.parseInt(currentProductsSkuDetailEntity.getStore_nums());
                                }else {
                                    new QuotaNumTask().execute(currentProductsSkuDetailEntity.getProductid());
                                }
                            }
                        }
                    }

                }else {
                    buyBtn.setEnabled(false);
                    buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                    buyBtn.setText("\u6682\u65e0\u8be5\u4ea7\u54c1\u89c4\u683c");
                }

                // The same balance check as in the listener, using the unit price now on screen.
                if (!TextUtils.isEmpty(merchandiseEntity.is_virtual)&&merchandiseEntity.is_virtual.equals("2")) {
                    if (Double.parseDouble(unit_priceTv.getText().toString())*goodsNum>userEntity.getAll_virtual_amount()) {
                        buyBtn.setEnabled(false);
                        buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                        buyBtn.setText("\u79c1\u623f\u94b1\u4e0d\u8db3");
                    }
                }

            }else{

                // Both branches show the server's message.
                if(jsonObject.has("Message")&&jsonObject.getString("Message").equals("\u6570\u636e\u9519\u8bef")){
                    showToast(jsonObject.getString("Message"));
                }else{
                    showToast(jsonObject.getString("Message"));
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            buyBtn.setEnabled(false);
            addButton.setEnabled(false);
            reduceBtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. The item row opens the detail screen with the user, the item and
        // the link passed through unchanged.
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.goos_buy_activity_introduce_rl:
                Intent intent = new Intent(this, PickShoppingPutawayDetailActivity.class);
                intent.putExtra("UserEntity", userEntity);
                intent.putExtra("MerchandiseEntity",merchandiseEntity);
                intent.putExtra("producturl",url);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches how many units of a product this user has bought. The product id is the first
     * parameter, and the result is null when there is no wifi or mobile connection or the call
     * throws.
     */
    public class QuotaNumTask extends AsyncTask<String, Integer, String>{

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                boolean isWifi= NetworkUtil.isWifiConnected();
                boolean isOther = NetworkUtil.isMobileConnected();
                if(!isWifi && !isOther){
                    showToast("\u4eb2\uff0c\u6ca1\u7f51\u7edc\u54e6");
                } else{
                    // The request JSON names the get_quota_num action and carries the goods id,
                    // product id, user id and user type "0".
                    JSONObject paraJson = new JSONObject();
                    paraJson.put("goodAction", "get_quota_num");
                    paraJson.put("goods_id", merchandiseEntity.good_id);
                    paraJson.put("products_id", params[0]);
                    paraJson.put("user_id", userEntity.getSeller_id());
                    paraJson.put("user_type", "0");

                    String postData = paraJson.toString();

                    SoapClient client= new SoapClient();
                    result= client.postSoap(postData, ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result){
            getCurrentBuyNumTask(result);
        }

    }

    /**
     * Turns the bought count into the remaining quota: restrictions_num = xgnum - bought, for
     * example 5 - 2 = 3. It shows the per-person limit and, when the remainder is exactly 0,
     * disables all buttons with a label showing the bought count.
     */
    private void getCurrentBuyNumTask(String result) {
        try {
            JSONObject json =new JSONObject(result);
            if (json.has("Message")&&json.getString("Message").equals("\u6210\u529f")) {
                String currentNum = json.getString("Data");
                // An empty Data field means nothing bought yet.
                if (!TextUtils.isEmpty(currentNum)) {
                    currentBuyNum = Integer.parseInt(currentNum);
                }else {
                    currentBuyNum = 0;
                }
                restrictions_num = Integer.parseInt(currentProductsSkuDetailEntity.getXgnum())-currentBuyNum;
                restrictions_numtv.setVisibility(View.VISIBLE);
                restrictions_numtv.setText("(\u6bcf\u4eba\u9650\u8d2d"+Integer.parseInt(currentProductsSkuDetailEntity.getXgnum())+"\u53f0)");
                if (restrictions_num==0) {
                    buyBtn.setEnabled(false);
                    addButton.setEnabled(false);
                    reduceBtn.setEnabled(false);
                    buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                    buyBtn.setText("\u60a8\u5df2\u8d2d"+currentBuyNum+"\u53f0");
                }

            }else {
                if (json.has("Message")&&json.getString("Message").equals("\u6570\u636e\u9519\u8bef")) {
                    showToast(json.getString("Message"));
                }else {
                    showToast(json.getString("Message"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the quantity text after every change and recomputes price, tax and total. Reverts
     * go through setText, which re-enters this method with the reverted value.
     */
    private void buyNum(String num) {
        // While a group has no choice, the text is reset to goodsNum only when it differs.
        // Skipping equal values keeps the nested call from resetting again.
        if(skuNameEntityList2.size()!=addskull.getChildCount()){
            showDialog();
            if (!TextUtils.isEmpty(num)) {
                if (Integer.parseInt(num)!=goodsNum) {
                    numEdt.setText(String.valueOf(goodsNum));
                    numEdt.setSelection(String.valueOf(goodsNum).length());
                }
            }else {
                numEdt.setText(String.valueOf(goodsNum));
                numEdt.setSelection(String.valueOf(goodsNum).length());
            }
        }else{
            buyBtn.setEnabled(true);
            buyBtn.setTextColor(getResources().getColor(R.color.white));
            buyBtn.setText(getResources().getString(R.string.pickshopping_sure));
            // An empty field counts as 0, shows a total of 0.00 and leaves tax untouched.
            if (TextUtils.isEmpty(numEdt.getText().toString())) {
                goodsNum=0;
                total_priceTv.setText("0.00");
            }else {
                goodsNum=Integer.parseInt(numEdt.getText().toString());

                // Over the limit: the message depends on whether a quota is active and whether
                // some units were already bought. The count reverts to beforeNum, and typing plus
                // the add button are locked for 2000 ms. For example, with a limit of 3, typing
                // "15" after "1" goes back to 1.
                if (goodsNum>restrictions_num) {

                    if (is_xg.equals("1")&&!currentProductsSkuDetailEntity.getXgnum().equals("0")) {
                        if (currentBuyNum==0) {
                            MaisidiApplication.getInstance().handler.obtainMessage(0, "\u6570\u91cf\u8d85\u51fa\u9650\u8d2d\u8303\u56f4").sendToTarget();
                        }else {
                            MaisidiApplication.getInstance().handler.obtainMessage(0, "\u60a8\u5df2\u8d2d\u4e70"+currentBuyNum+",\u6570\u91cf\u8d85\u51fa\u9650\u8d2d\u8303\u56f4").sendToTarget();
                        }
                    }else {
                        MaisidiApplication.getInstance().handler.obtainMessage(0, "\u6570\u91cf\u8d85\u51fa\u8303\u56f4,\u8bf7\u91cd\u65b0\u8f93\u5165").sendToTarget();
                    }

                    goodsNum=beforeNum;

                    numEdt.setText(String.valueOf(goodsNum));
                    numEdt.setSelection(String.valueOf(goodsNum).length());
                    numEdt.setEnabled(false);
                    addButton.setEnabled(false);

                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            numEdt.setEnabled(true);
                            addButton.setEnabled(true);
                        }
                    }, 2000);
                }
                else if(goodsNum>999){
                    goodsNum=999;
                    numEdt.setText(String.valueOf(goodsNum));
                    numEdt.setSelection(String.valueOf(goodsNum).length());
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "\u60a8\u9009\u62e9\u7684\u6570\u76ee\u8fc7\u5927,\u8bf7\u91cd\u65b0\u8f93\u5165").sendToTarget();
                    numEdt.setEnabled(false);
                    addButton.setEnabled(false);

                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            numEdt.setEnabled(true);
                            addButton.setEnabled(true);
                        }
                    }, 2000);
                }else{
                    // The unit price comes from the current variant's cost_price; an empty value
                    // only posts a message.
                    String priceStr = currentProductsSkuDetailEntity.getCost_price();
                    if (TextUtils.isEmpty(priceStr) || "".equals(priceStr)) {
                        MaisidiApplication.getInstance().handler.obtainMessage(0, "\u6570\u636e\u9519\u8bef").sendToTarget();
                    }else{

                        // A leading currency sign is removed before parsing.
                        if(priceStr.indexOf("\uffe5")==0){
                            priceStr=priceStr.substring(1);
                        }
                        double unitPriceNum=Double.parseDouble(priceStr);
                        String totalPrice=ClipboardUtil.formatPrice(unitPriceNum*goodsNum);
                        total_priceTv.setText(totalPrice);
                        // For is_virtual "2", a total above the user's balance disables buy after
                        // the label was reset above.
                        if (!TextUtils.isEmpty(merchandiseEntity.is_virtual)&&merchandiseEntity.is_virtual.equals("2")) {
                            if (unitPriceNum*goodsNum>userEntity.getAll_virtual_amount()) {
                                buyBtn.setEnabled(false);
                                buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                                buyBtn.setText("\u79c1\u623f\u94b1\u4e0d\u8db3");
                            }
                        }

                        // Tax is the per-unit rate_price times the count. For example, 12 × 5 = 60
                        // is over 50, so it is added to the total; 12 × 4 = 48 is waived.
                        String shipmentPriceStr = currentProductsSkuDetailEntity.getRate_price();
                        double shipmentPriceNum=Double.parseDouble(shipmentPriceStr);
                        String shipmentprice=ClipboardUtil.formatPrice(shipmentPriceNum*goodsNum);
                        rate_monery.setText(shipmentprice);

                        double unitPriceNum_sh=Double.parseDouble(totalPrice);
                        double shipmentPriceNum_sh=Double.parseDouble(shipmentprice);
                        // When waived, rate becomes 0, the total is the goods total alone and the
                        // tax is struck through.
                        if(shipmentPriceNum_sh<=50){
                            rate=0;
                            String tem=ClipboardUtil.formatPrice(unitPriceNum_sh);

                            goods_accountall.setText(tem);
                            llyt_rate_show.setVisibility(View.VISIBLE);
                            rate_monery.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        }else{
                            llyt_rate_show.setVisibility(View.GONE);
                            // Setting only SUBPIXEL_TEXT_FLAG replaces all paint flags, which
                            // clears the strike-through. rate keeps the per-unit tax for
                            // DialogBuy.
                            rate_monery.getPaint().setFlags(Paint.SUBPIXEL_TEXT_FLAG);
                            rate=shipmentPriceNum;
                            String tem=ClipboardUtil.formatPrice(unitPriceNum_sh+shipmentPriceNum_sh);
                            goods_accountall.setText(tem);
                        }
                    }
                }
            }
        }
    }

    /**
     * A tourist login reloads the user from UserEntityStore, and the close-page action finishes
     * this screen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                if(intent.getAction().equals(BroadcastActions.touristLoginAction)){
                    userEntity= UserEntityStore.loadUserEntity();
                }
                if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_GET_CLOSEPAGE")) {
                    finish();
                }
            }
        }
    };

    /**
     * Requests the seller and variant data for the item with the get_goodseller_info action. The
     * result is null when offline or when the call throws, and getDataTask handles it on the main
     * thread.
     */
    public class SellerInfoTask extends AsyncTask<Integer, Integer, String>{

        @Override
        protected String doInBackground(Integer... params) {
            String result = null;
            try {
                boolean isWifi= NetworkUtil.isWifiConnected();
                boolean isOther = NetworkUtil.isMobileConnected();
                if(!isWifi && !isOther){
                    showToast("\u4eb2\uff0c\u6ca1\u7f51\u7edc\u54e6");
                }else{
                    JSONObject paraJson = new JSONObject();
                    paraJson.put("goodAction", "get_goodseller_info");
                    paraJson.put("goodid", merchandiseEntity.good_id);
                    paraJson.put("seller_id", userEntity.getSeller_id());

                    String postData = paraJson.toString();

                    SoapClient client= new SoapClient();
                    result= client.postSoap(postData, ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result){
            getDataTask(result);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Shows a full-screen, focusable popup for is_virtual "2" items. Cancel only dismisses it; the
     * other image runs DialogBuy, shows a toast and dismisses.
     */
    private void popuWindowDialog() {
        LinearLayout viewpop=(LinearLayout) getLayoutInflater().inflate(R.layout.popup_yp, null);
        popupWindow = new PopupWindow(viewpop, LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, true);
        ImageView cancel=(ImageView) viewpop.findViewById(R.id.yp_cancel);
        ImageView btn=(ImageView) viewpop.findViewById(R.id.popup_yp_get);

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuy();
                showToast("\u5df2\u9886\u53d6\u7531\u7968");
                popupWindow.dismiss();
            }
        });

        // The order_submit view must exist in the current layout, because showAtLocation takes its
        // window token from that view.
        popupWindow.showAtLocation((View) findViewById(R.id.order_submit), Gravity.CENTER, 0, 0);


    }
}
