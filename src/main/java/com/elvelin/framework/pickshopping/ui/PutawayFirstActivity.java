/*
 * Lets the user put a picked product into their own shop at a price they choose. onCreate reads
 * the product and user from the launching Intent and starts SpecsTask to fetch the product's specs
 * and price limits. addData parses that reply into pickshoppingDetailEntity and enables the add
 * button. putaway checks the typed price against the min/max range and starts AddGoodTask.
 * submitResult then broadcasts the new goods and closes the screen on success. A text watcher
 * keeps the profit label equal to the typed price minus cost_price, and a one-time guide popup may
 * point at the add button.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bogal.enty.GlobalEnty;
import com.elvelin.framework.db.AppDatabase;
import com.elvelin.framework.guide.NewTaskGuide;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.entity.PickShoppingDetailEntity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.widget.UISwitchButton;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 捡货页面上架到我的店铺
 */
public class PutawayFirstActivity extends SuperActivity implements View.OnClickListener {
    ImageView imageView;
    TextView product_nameTv, sellingPersonTv, specification_characteristic_contentTv, cost_priceTv, suggestions_priceTv, StoreNumTv, profitTv;
    EditText setSellingPriceEv;
    Button addmyShopBtn;
    UserEntity userEntity;
    /**
     * Shared by setData and the price watcher: cost_price is fixed from the specs reply, while
     * sellPrice follows each parseable edit of the price box.
     */
    double cost_price = 0.0, sellPrice = 0.0;
    UISwitchButton mySelfSwitchButton;  //商品介绍 -- 拍单推荐 默认为false
    LinearLayout variety_Rl;
    GlobalEnty merchandiseEntity;
    PickShoppingDetailEntity pickshoppingDetailEntity;
    /**
     * Written only by the price watcher; putaway reads the EditText directly through its own local
     * of the same name.
     */
    String sellPriceStr;
    RelativeLayout goods_introduce_rl;
    TextView profit_autoTv;
    UISwitchButton profit_autoMySelfSwitchButton;
    String isRecommend = "0";
    /**
     * Sent unchanged as "com_id" in the add request; nothing on this screen changes it from "0".
     */
    String isprofit_auto = "0";//是否利润自动划分
    LinearLayout isprofit_auto_ll;
    String url;
    String filePath;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pickshopping_putaway_one);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();

        // The inflated custom view fills the action bar, and DISPLAY_SHOW_CUSTOM makes it the only
        // content shown, so its back button and title replace the default ones.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER);
        View mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(mActionBarView, layoutParams);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.pickshopping_addshop);

        // getData must run before initView, because initView reads merchandiseEntity for the
        // image, title and seller count.
        getData();
        // The task is started before the views are looked up, but its onPostExecute is delivered
        // on the main thread only after onCreate returns, so the views and listeners exist by the
        // time addData runs. The empty String[] becomes the varargs array, so the cast to String[]
        // inside the task holds.
        new SpecsTask().execute(new String[0]);
        initView();
        addListener();

    }

    private void getData() {
        Intent intent = getIntent();
        merchandiseEntity = (GlobalEnty) intent.getSerializableExtra("MerchandiseEntity");
        userEntity = (UserEntity) intent.getSerializableExtra("UserEntity");
        // The product url is only passed on to the introduction editor in onClick.
        url = intent.getExtras().getString("producturl");
    }

    private void initView() {
        imageView = (ImageView) findViewById(R.id.pickshopping_putaway_one_image);
        product_nameTv = (TextView) findViewById(R.id.pickshopping_putaway_one_title);
        sellingPersonTv = (TextView) findViewById(R.id.pickshopping_putaway_one_resonNum);
        specification_characteristic_contentTv = (TextView) findViewById(R.id.pickshopping_putaway_one_varietyContent);
        cost_priceTv = (TextView) findViewById(R.id.pickshopping_putaway_one_cost_price);
        suggestions_priceTv = (TextView) findViewById(R.id.pickshopping_putaway_one_suggestions_price);
        setSellingPriceEv = (EditText) findViewById(R.id.pickshopping_putaway_one_setSellingPrice);
        StoreNumTv = (TextView) findViewById(R.id.pickshopping_putaway_one_StoreNum);
        profitTv = (TextView) findViewById(R.id.pickshopping_putaway_one_profit);
        addmyShopBtn = (Button) findViewById(R.id.pickshopping_putaway_one_addmyshopBtn);
        // The button stays disabled until addData receives a JSON reply, so putaway cannot run
        // before the specs request has finished.
        addmyShopBtn.setEnabled(false);//添加商城：请求回默认置为false,不可点击
        variety_Rl = (LinearLayout) findViewById(R.id.pickshopping_putaway_one_variety_rl);
        goods_introduce_rl = (RelativeLayout) findViewById(R.id.pickshopping_putaway_one_introduce_rl);

        mySelfSwitchButton = (UISwitchButton) findViewById(R.id.pickshopping_putaway_one_introduce_recommend_MySelfSwitchButton);//拍单推荐
        mySelfSwitchButton.setChecked(false);
        profit_autoMySelfSwitchButton = (UISwitchButton) findViewById(R.id.pickshopping_putaway_one_profit_auto_MySelfSwitchButton);//利润划分
        profit_autoTv = (TextView) findViewById(R.id.pickshopping_putaway_one_profit_auto_nameTv);
        profit_autoMySelfSwitchButton.setChecked(false);
        profit_autoTv.setText(getResources().getString(R.string.profit_auto_true));
        isprofit_auto_ll = (LinearLayout) findViewById(R.id.pickshopping_putaway_one_profit_auto);
        // The profit-split row is hidden, so its switch stays unchecked and isprofit_auto keeps
        // its default.
        isprofit_auto_ll.setVisibility(View.GONE);

        ImageLoaderUtil.displayImage(getApplicationContext(), merchandiseEntity.getPath(), imageView);
        product_nameTv.setText(merchandiseEntity.getShopTitle());
        sellingPersonTv.setText(merchandiseEntity.getSell_person() + "人正在分销");
    }

    /**
     * Fills the price area from the last spec entry parsed by addData. Prices arrive as strings
     * and are parsed with Double.parseDouble, so a non-numeric market or cost price throws into
     * addData's catch block.
     */
    private void setData() {
        sellPrice = Double.parseDouble(pickshoppingDetailEntity.getMarketPrice()); //上架初始售价
        // cost_price is assigned before the EditText text is set on the next lines. That order
        // matters because setText fires the price watcher, which computes profit from cost_price.
        cost_price = Double.parseDouble(pickshoppingDetailEntity.getCostPrice());
        cost_priceTv.setText("￥" + pickshoppingDetailEntity.getCostPrice());
        suggestions_priceTv.setText("￥" + pickshoppingDetailEntity.getPriceMin() + "-" + pickshoppingDetailEntity.getPriceMax());
        setSellingPriceEv.setText(pickshoppingDetailEntity.getMarketPrice());
        StoreNumTv.setText(pickshoppingDetailEntity.getGoodStore());
        // Example: market 35 and cost 20 give a profit label of formatPrice(15.0).
        profitTv.setText(ClipboardUtil.formatPrice(sellPrice - cost_price));


        String specs = pickshoppingDetailEntity.getSpec();
        // A blank spec hides the whole spec row instead of showing an empty value.
        if (TextUtils.isEmpty(specs) || "".equals(specs)) {   //不显示 属性/规格项
            variety_Rl.setVisibility(View.GONE);
        } else {
            variety_Rl.setVisibility(View.VISIBLE);
            specification_characteristic_contentTv.setText(specs);
        }
    }

    /**
     * 弹出限制设置价格
     *
     * @param editText
     */
    public void showDialog(final EditText editText, final String str) {
        // Pressing OK only writes the suggested value into the field. It does not resubmit, so the
        // user must press add again.
        DialogInterface.OnClickListener clicks = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editText.setText(str);
            }
        };
        new AlertDialog.Builder(this).setMessage("亲，价格只能在建议零售价区间内哦").setPositiveButton("确定", clicks).show();
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;

            case R.id.pickshopping_putaway_one_addmyshopBtn:
                putaway();
                break;

            case R.id.pickshopping_putaway_one_introduce_rl:  //编辑商品介绍页面
                // Opens the introduction editor with the same three extras this screen received.
                Intent goods_introduceIntent = new Intent(getApplicationContext(), PickShoppingPutawayDetailActivity.class);
                goods_introduceIntent.putExtra("UserEntity", userEntity);
                goods_introduceIntent.putExtra("MerchandiseEntity", merchandiseEntity);
                goods_introduceIntent.putExtra("producturl",url);
                startActivity(goods_introduceIntent);
                break;
        }
    }

    /**
     * 上传给服务器
     */
    private void putaway() {
        // Does nothing while no spec entry has been parsed, for example after a failed or
        // non-success specs reply.
        if (pickshoppingDetailEntity != null) {
            String sellPriceStr = setSellingPriceEv.getText().toString();
            double minPrice = Double.parseDouble(pickshoppingDetailEntity.getPriceMin());
            double maxPrice = Double.parseDouble(pickshoppingDetailEntity.getPriceMax());
            // An empty box is not submitted. Instead the dialog offers the market price,
            // formatted, as the value to fill in.
            if (sellPriceStr.isEmpty() || "".equals(sellPriceStr) || "null".equals(sellPriceStr)) {
                sellPriceStr = ClipboardUtil.formatPrice(Double.parseDouble(pickshoppingDetailEntity.getMarketPrice())); //如果价格为空则自动赋予零售价建议价
                showDialog(setSellingPriceEv, sellPriceStr);
                return;
            }
            double sellprice;
            try {
                sellprice = Double.parseDouble(sellPriceStr);
            } catch (NumberFormatException e) {
                // Text that does not parse, such as "12.3.4", also gets the market price as the
                // suggested value.
                showDialog(setSellingPriceEv, ClipboardUtil.formatPrice(Double.parseDouble(pickshoppingDetailEntity.getMarketPrice())));
                return;
            }
            // Bounds are inclusive. Example: with min 10 and max 20, an input of 9.5 offers "10",
            // 25 offers "20", and 10 or 20 passes through.
            if (sellprice < minPrice) {
                String min = ClipboardUtil.formatPrice(minPrice);
                showDialog(setSellingPriceEv, min);
                return;
            }
            if (sellprice > maxPrice) {
                String max = ClipboardUtil.formatPrice(maxPrice);
                showDialog(setSellingPriceEv, max);
                return;
            }
            // The typed string, not the parsed double, is sent as the price. The button stays
            // disabled and the loading dialog stays open until onAddGoodResult runs.
            new AddGoodTask().execute(new String[]{sellPriceStr});
            addmyShopBtn.setEnabled(false);
            LoadingDialogUtil.showLoadingDialog(PutawayFirstActivity.this, "正在加载，请稍候...");
        }
    }

    private void addListener() {
        addmyShopBtn.setOnClickListener(this);       //上架到我的店铺
        goods_introduce_rl.setOnClickListener(this); //商品介绍


        //价格监测
        setSellingPriceEv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the setText in setData, so the profit label is
                // refreshed once the specs arrive.
                sellPriceStr = setSellingPriceEv.getText().toString();
                if (TextUtils.isEmpty(sellPriceStr) || "".equals(sellPriceStr)) {
                    // An empty box posts message 0 to the application handler, which shows the
                    // custom toast. sellPrice keeps its previous value.
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "售价不能为零").sendToTarget();       //自定义Toast

                } else {
                    try {
                        sellPrice = Double.parseDouble(sellPriceStr);
                    } catch (NumberFormatException e) {
                        // Partial input such as "." leaves both sellPrice and the profit label
                        // unchanged.
                        return;
                    }
                    // Example: typing 42 with cost_price 30 shows formatPrice(12.0). A negative
                    // result is shown as is.
                    double price = sellPrice - cost_price;
                    profitTv.setText(ClipboardUtil.formatPrice(price));
                }
            }
        });
    }

    private void showPopupGuide() {
        View contentView = getLayoutInflater().inflate(R.layout.popup_guide, null);
        // The -1 width and height are MATCH_PARENT, so the overlay covers the screen, and the
        // focusable flag keeps touches inside the popup.
        final PopupWindow popupWindow = new PopupWindow(contentView, -1, -1, true);
        View target = findViewById(R.id.pickshopping_putaway_one_addmyshopBtn);

        int[] location = new int[2];
        target.getLocationOnScreen(location);

        int h = target.getHeight();
        int w = target.getWidth();

        int sBarHeight = 0;
        // On API 22 and above, the top of the visible frame is subtracted so the highlight lines
        // up below the status bar. On older versions the offset stays 0.
        if (Build.VERSION.SDK_INT >= 22) {
            Rect frame = new Rect();
            PutawayFirstActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            sBarHeight = frame.top;
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        // The tip view is placed 50dp below the top, converted to pixels. Example: density 3.0
        // gives a 150px margin.
        params.setMargins(0, (int) (50 * dm.density), 0, 0);
        contentView.findViewById(R.id.tip).setLayoutParams(params);

        // The press target is a square with side min(width, height), centered horizontally over
        // the add button. Example: a 300x120 button at left 40 gives a 120px square with x = 40 +
        // 90 = 130.
        int p = Math.min(w, h);
        params = new RelativeLayout.LayoutParams(p, p);
        int x = location[0] + (w - p) / 2;
        int y = location[1] - sBarHeight;

        params.setMargins(x, y, 0, 0);
        contentView.findViewById(R.id.press).setLayoutParams(params);

        ((TextView) contentView.findViewById(R.id.guide_text)).setText(R.string.guide_1_3_text);
        contentView.findViewById(R.id.btn_break).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping asks for confirmation and cannot be cancelled by back or by tapping
                // outside. Only the positive button dismisses the guide and records -1 for guide
                // step (2, 1).
                new AlertDialog.Builder(PutawayFirstActivity.this).setCancelable(false)
                        .setMessage(R.string.guide_dialog_msg).setPositiveButton(R.string.guide_btn1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        popupWindow.dismiss();
                        AppDatabase.getInstance().updateGuideByStep(2, 1, -1);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
            }
        });
        contentView.findViewById(R.id.press).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the highlighted square records state 2 for the step, then runs the same
                // putaway path as the real button.
                popupWindow.dismiss();
                AppDatabase.getInstance().updateGuideByStep(2, 1, 2);
                putaway();
            }
        });

        // The popup is anchored to the layout's root view so it is centered over the whole screen.
        popupWindow.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER, 0, 0);
    }

    /**
     * 获取商品的规格
     */
    public class SpecsTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // Runs the network request off the main thread. A null return means no network or an
            // exception.
            return requestSpecs((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSpecsResult((String) o);
        }

        protected String requestSpecs(String... params) {
            String str = null;

            try {
                boolean isWifiOn = NetworkUtil.isWifiConnected();
                boolean isOtherNetOn = NetworkUtil.isMobileConnected();
                if (isWifiOn || isOtherNetOn) {
                    JSONObject request = new JSONObject();
                    // The request names the product by merchandiseEntity's goods id and the seller
                    // by userEntity's seller id.
                    request.put("goodAction", "getgood_specs");
                    request.put("good_id", merchandiseEntity.getGoods_id());
                    request.put("seller_id", userEntity.getSeller_id());
                    String requestStr = request.toString();

                    SoapClient sc = new SoapClient();
                    str = sc.postSoap(requestStr, ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl);
                } else {
                    // When neither Wi-Fi nor mobile data is connected, no request is sent and null
                    // is returned.
                    PutawayFirstActivity.this.showToast("亲，没网络哦");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return str;
        }

        protected void onSpecsResult(String result) {
            PutawayFirstActivity.this.addData(result);
        }
    }

    /**
     * Any reply that parses as JSON enables the add button, whatever its Message. A reply that
     * fails to parse ends in the catch block, so the button stays disabled.
     */
    private void addData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            addmyShopBtn.setEnabled(true);
            if (jsonObject.has("Message") && jsonObject.getString("Message").equals("成功")) {

                // The guide popup appears only while the new-task guide is unfinished and step (2,
                // 1) is still in state 0, so it shows once for a new user.
                if (!NewTaskGuide.isNewTaskFinished() && AppDatabase.getInstance().findGuideState(2, 1) == 0) {
                    showPopupGuide();
                }

                String Data = jsonObject.getString("Data");
                if (TextUtils.isEmpty(Data) || "".equals(Data) || "null".equals(Data)) {
                    showToast("后台数据错误,请退出重新加载...");
                } else {
                    JSONArray jsonArray = new JSONArray(Data);
                    // Each entry replaces pickshoppingDetailEntity, so only the last spec in the
                    // array is kept and shown.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject newJsonObject = jsonArray.getJSONObject(i);
                        pickshoppingDetailEntity = new PickShoppingDetailEntity();
                        pickshoppingDetailEntity.setProductId(newJsonObject.getString("product_id"));
                        pickshoppingDetailEntity.setProductNo(newJsonObject.getString("product_no"));
                        pickshoppingDetailEntity.setSpec(newJsonObject.getString("spec"));
                        pickshoppingDetailEntity.setSellPrice(newJsonObject.getString("sell_price"));
                        pickshoppingDetailEntity.setCostPrice(newJsonObject.getString("cost_price"));
                        pickshoppingDetailEntity.setGoodStore(newJsonObject.getString("good_store"));
                        pickshoppingDetailEntity.setMarketPrice(newJsonObject.getString("market_price"));
                        // The suggested price range comes from ztag_price_min and ztag_price_max,
                        // which putaway then uses as the allowed limits.
                        pickshoppingDetailEntity.setPriceMin(newJsonObject.getString("ztag_price_min"));
                        pickshoppingDetailEntity.setPriceMax(newJsonObject.getString("ztag_price_max"));
                    }
                    setData();
                }
            } else if (jsonObject.has("Message") && jsonObject.getString("Message").equals("数据错误")) {
                showToast(jsonObject.getString("Message"));
            } else {
                showToast(jsonObject.getString("Message"));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 请求返回，解析
     *
     * @param result
     */
    private void submitResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Message is read with getString before the has check, so a reply without Message
            // throws and goes straight to the catch block.
            String Message = jsonObject.getString("Message");
            if (jsonObject.has("Message") && jsonObject.getString("Message").equals("成功")) {
                String Data = jsonObject.getString("Data");


                // A successful put-away marks guide step (2, 1) as state 1, which also stops the
                // guide popup from showing again.
                AppDatabase.getInstance().updateGuideByStep(2, 1, 1);

                // On success, three broadcasts go out: one selects tab item 0, one carries the
                // product entity plus the returned Data as goods_bid, and one starts the next
                // guide step.
                sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TAB_CURRENTITEM").putExtra("item", 0));
                sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS")
                        .putExtra("entity", merchandiseEntity).putExtra("goods_bid", Data));
                sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_GUIDE_START2"));

                // The screen is finished before the custom toast is shown. The toast still shows
                // because it is not tied to this window.
                finish();
                showToastCustom("上架成功"); //自定义Toast
            } else if (jsonObject.has("Message") && jsonObject.getString("Message").equals("数据错误")) {
                showToast(jsonObject.getString("Message"));
            } else {
                showToast(Message);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * 上架
     */
    class AddGoodTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // params[0] is the price string that putaway passed to execute.
            return requestAddGood((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onAddGoodResult((String) o);
        }

        protected String requestAddGood(String... params) {
            String str = null;
            try {
                boolean isWifiOn = NetworkUtil.isWifiConnected();
                boolean isOtherNetOn = NetworkUtil.isMobileConnected();
                if (isWifiOn || isOtherNetOn) {
                    String sell_price = params[0];//只有卖家价格
                    String products_id = pickshoppingDetailEntity.getProductId();
                    String products_no = pickshoppingDetailEntity.getProductNo();
                    // TextUtils.isEmpty also covers null. Turning a null id into "" keeps the key
                    // in the JSON, because JSONObject.put with a null value removes the key.
                    if (TextUtils.isEmpty(products_id) || "".equals(products_id)) {
                        products_id = "";
                    }

                    if (TextUtils.isEmpty(products_no) || "".equals(products_no)) {
                        products_no = "";
                    }

                    // The products array always holds exactly one entry, the spec kept by addData,
                    // with the single user price.
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("products_id", products_id); //属性
                    jsonObject.put("products_no", products_no);
                    jsonObject.put("price", sell_price); //零售价格
                    jsonArray.put(jsonObject);

                    JSONObject request = new JSONObject();
                    request.put("goodAction", "addgood_seller"); //自行上架商品
                    request.put("goods_id", merchandiseEntity.getGoods_id()); //公司系统商品Id
                    // Here the seller id comes from merchandiseEntity, whereas the specs request
                    // used userEntity's seller id.
                    request.put("seller_id", merchandiseEntity.getSeller_id());
                    request.put("com_id",isprofit_auto); //利润拆分
                    request.put("products", jsonArray);

                    String requestStr = request.toString();
                    SoapClient sc = new SoapClient();
                    str = sc.postSoap(requestStr, ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl);
                } else {
                    // Without a network connection, null is returned. submitResult then fails to
                    // parse it and shows nothing, while onAddGoodResult has already re-enabled the
                    // button and closed the loading dialog.
                    PutawayFirstActivity.this.showToast("亲，没网络哦");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return str;
        }

        protected void onAddGoodResult(String result) {
            // The dialog is closed and the button re-enabled before the result is parsed, so the
            // user can retry after any failure message.
            LoadingDialogUtil.dismissLoadingDialog();
            addmyShopBtn.setEnabled(true);
            submitResult(result);
        }
    }


    // 捕获用户点击动作 #隐藏输入键盘#
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked. A touch outside the focused EditText hides the keyboard,
        // and the event is still dispatched normally so the touched view gets it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();    //获取当前拥有焦点的View
            if (isShouldHideInput(v, event)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // The window token of the focused EditText identifies which window's soft
                    // keyboard to hide.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }

        /**
         * 将本类的onTouchEvent方法u唤醒。如果在onTouch监听器中消耗事件（返回true），
         * 事件不再向下传递（onTouchEvent也不会被调用）；如果onTouch事件未消耗掉事件，
         * 则事件向下传递（即传递给本类的onTouchEvent方法）。当onTouch和onTouchEvent
         * 都没有消耗掉事件，则交给其父类的onTouchEvent方法处理。
         */
        return onTouchEvent(event);

    }

    /**
     * 判断用户点击的是否为输入框
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Only an EditText with focus can trigger hiding. A null or other focused view always
        // returns false.
        if (v != null && (v instanceof EditText)) {  //判断当前视图是否属于输入框
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // The bounds are the field's rectangle in window coordinates, which are compared with
            // the event's x and y. Example: a field at (100, 400) sized 300x80 spans x 100–400 and
            // y 400–480.
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside.
            // Example: a touch at (50, 420) returns true and hides the keyboard, while (200, 450)
            // returns false.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击输入框，将不隐藏键盘
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
