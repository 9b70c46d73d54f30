/*
 * Shows the detail and verification screen for one merchant, using a MyFriendsEntity and a
 * UserEntity passed in the launching Intent. onCreate builds a custom toolbar, then initView binds
 * the views, fills the header from the passed entity, draws level icons and starts ShopDetailTask.
 * That task posts a get_shops_details request through SoapClient off the main thread and, back on
 * the UI thread, fills the remaining views. It also stores the coordinates, address and photo
 * fields that the click handlers later pass to the map and image screens. NoteUploadTask sends the
 * remark typed in the EditText and shows the server's message as a toast.
 */
package com.elvelin.framework.shanghurez.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.map.BaiduMapActivity;
import com.elvelin.framework.myself.activity.entiy.MyFriendsEntity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.util.AvatarLoader;
import com.elvelin.framework.shanghurez.entry.ShopAddressEntity;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户认证信息
 */
public class MyShangHuInfoDetailActivity extends SuperActivity implements View.OnClickListener {
    /**
     * Replaced in initView by the "UserEntity" Intent extra; both tasks read its seller id as the
     * requesting seller, so that extra must be present.
     */
    UserEntity userEntity = new UserEntity();
    private ImageView shanghu_info_header; //头像
    private ImageView shanghu_renzheng; // 认证
    private ImageView shanghu_rz_tg;//认证通过
    private TextView shanghu_info_name;//店名
    private TextView shanghu_score;//积分
    private TextView shanghu_shengwang;//声望
    private TextView shanghu_rank;//等级
    private TextView shanghu_pingtainame;//平台名称
    private TextView shanghu_shopip;//店铺ID
    private TextView shanghu_name;//店名
    private TextView shanghu_qiyename;//企业名称
    private TextView shanghu_zhucetime;//注册日期
    private TextView shanghu_lastlogin;//最近登录日期
    private TextView shanghu_fzr;//负责人
    private TextView shanghu_lxrname;//联系人姓名
    private TextView shanghu_lxrphone;//联系人手机
    private TextView shanghu_mail;//邮箱
    private TextView shanghu_address;//联系地址
    private TextView shanghu_title;//联系地址标题
    private EditText shanghu_contenttxt;//备注信息
    private TextView shanghu_info_id;
    private LinearLayout mLevel;//等级图标
    private LinearLayout linear_pingtainame;
    private LinearLayout linear_shopid;
    private LinearLayout linear_adress_show;
    private LinearLayout llyt_yyzz;
    private LinearLayout llyt_sfz;
    private Button savebz_btn;//提交
    private ImageView shanghu_detail_phone;
    /**
     * Fields from here down to card_photo_back stay null until ShopDetailTask succeeds; a map or
     * photo click before then passes nulls on.
     */
    private String shops_name;
    private String longitude;
    private String latitude;
    private String contact_address;
    private String contact_phone;
    private String business_license, card_photo, card_photo_back;// 营业执照 身份证
    /**
     * The merchant being viewed, read from the "MyFriendsEntity" extra; initView dereferences it
     * at once, so the extra is required.
     */
    private MyFriendsEntity myFriendsEntity;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dt_shanghu_userinfo_item);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        // MATCH_PARENT in both directions with CENTER gravity lets the inflated custom view fill
        // the whole action bar.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = getLayoutInflater().inflate(R.layout.actionbar_view, null,
                false);
        getSupportActionBar().setCustomView(view, layoutParams);
        // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the default title
        // and home views are hidden and only the inflated view shows.
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM);
        // The title and back views are found on the activity because the custom view is now
        // attached to the toolbar inside the content layout.
        TextView tv_actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        tv_actionbar_title.setText(R.string.dt_shanghu_info);
        findViewById(R.id.actionbar_back).setOnClickListener(this);

        // initView must run after setContentView, because every findViewById in it needs the
        // inflated layout; initEvent then needs the bound views to be non-null.
        initView();
        initEvent();

    }

    /**
     * All five clickable views route into the one onClick switch below, which tells them apart by
     * view id.
     */
    private void initEvent() {
        savebz_btn.setOnClickListener(this);
        shanghu_detail_phone.setOnClickListener(this);
        linear_adress_show.setOnClickListener(this);
        llyt_yyzz.setOnClickListener(this);
        llyt_sfz.setOnClickListener(this);
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Both entities arrive as Serializable extras, so this screen works on its own copies and
        // never writes them back.
        userEntity = (UserEntity) getIntent().getSerializableExtra("UserEntity");
        myFriendsEntity = (MyFriendsEntity) getIntent().getSerializableExtra("MyFriendsEntity");
        shanghu_info_header = (ImageView) findViewById(R.id.shanghu_info_header);
        shanghu_renzheng = (ImageView) findViewById(R.id.shanghu_renzheng);//认证
        shanghu_rz_tg = (ImageView) findViewById(R.id.shanghu_rz_tg);
        shanghu_info_name = (TextView) findViewById(R.id.shanghu_info_name);//姓名
        shanghu_score = (TextView) findViewById(R.id.shanghu_score);//积分
        shanghu_shengwang = (TextView) findViewById(R.id.shanghu_shengwang);//声望
        shanghu_rank = (TextView) findViewById(R.id.shanghu_rank);//等级
        shanghu_pingtainame = (TextView) findViewById(R.id.shanghu_pingtainame);//平台名称
        shanghu_shopip = (TextView) findViewById(R.id.shanghu_shopip);//店铺ID
        shanghu_name = (TextView) findViewById(R.id.shanghu_name);//店铺名称
        shanghu_qiyename = (TextView) findViewById(R.id.shanghu_qiyename);//企业名称
        shanghu_zhucetime = (TextView) findViewById(R.id.shanghu_zhucetime);//注册时间
        shanghu_lastlogin = (TextView) findViewById(R.id.shanghu_lastlogin);//最近登录时间
        shanghu_fzr = (TextView) findViewById(R.id.shanghu_fzr);//法定负责人
        shanghu_lxrname = (TextView) findViewById(R.id.shanghu_lxrname);//联系人姓名
        shanghu_lxrphone = (TextView) findViewById(R.id.shanghu_lxrphone);//联系人手机
        shanghu_mail = (TextView) findViewById(R.id.shanghu_mail);//邮箱
        shanghu_address = (TextView) findViewById(R.id.shanghu_address);//联系地址
        shanghu_title = (TextView) findViewById(R.id.shanghu_title);//联系地址标题
        shanghu_contenttxt = (EditText) findViewById(R.id.shanghu_contenttxt);//备注信息
        shanghu_info_id = (TextView) findViewById(R.id.shanghu_info_id);
        mLevel = (LinearLayout) findViewById(R.id.shanghu_level);
        linear_pingtainame = (LinearLayout) findViewById(R.id.linear_pingtainame);
        linear_shopid = (LinearLayout) findViewById(R.id.linear_shopid);
        linear_adress_show = (LinearLayout) findViewById(R.id.linear_adress_show);
        llyt_sfz = (LinearLayout) findViewById(R.id.llyt_sfz);
        llyt_yyzz = (LinearLayout) findViewById(R.id.llyt_yyzz);
        savebz_btn = (Button) findViewById(R.id.savebz_btn);//提交按钮
        shanghu_detail_phone = (ImageView) findViewById(R.id.shanghu_detail_phone);
        // The header avatar comes straight from the passed entity, so it shows before the network
        // request returns.
        com.elvelin.framework.pickshopping.util.AvatarLoader.loadRoundAvatar(getApplicationContext(), myFriendsEntity.logo_url, shanghu_info_header,"2");

        // Falls back to the mobile number when the seller name is null or empty, so the name line
        // is never left blank.
        if(TextUtils.isEmpty(myFriendsEntity.seller_name)){
            shanghu_info_name.setText(myFriendsEntity.mobile);
        }else{
            shanghu_info_name.setText(myFriendsEntity.seller_name + "");
        }
        shanghu_rank.setText(myFriendsEntity.rank);
        shanghu_score.setText(myFriendsEntity.score);
        shanghu_shengwang.setText(myFriendsEntity.prestige);
        // Renders the id in brackets, e.g. a seller id of 123 shows as "(NO.123)".
        shanghu_info_id.setText("("+"NO."+myFriendsEntity.getSeller_id()+")");
        shanghu_zhucetime.setText(myFriendsEntity.reg_time);

        // Started only after every view above is bound, because its onPostExecute writes into
        // those views; the request uses the passed seller id as shops_id.
        ShopDetailTask shopDetailTask = new ShopDetailTask();
        shopDetailTask.execute(myFriendsEntity.seller_id);

        level();
    }


    /**
     * 显示返回的等级数
     */
    private void level() {
        //获取后台返回的等级
        for (int i =0 ; i < myFriendsEntity.getLeveldis().length(); i++) {

            // Each character of the leveldis string is one digit, and one is subtracted from it.
            // For "12", i=0 gives 1-1=0 (heart icon) and i=1 gives 2-1=1 (diamond icon), adding
            // two icons to mLevel in that order.
            int leveNum = Integer.parseInt(myFriendsEntity.getLeveldis().substring(i, i + 1)) - 1;

            if(i != -1)
                if ( leveNum == 0) {
                    TextView levelText = new TextView(getApplicationContext());
                    levelText.setTextSize(3);
                    levelText.setBackgroundResource(R.drawable.heart_seller);
                    mLevel.addView(levelText);
                } else if (leveNum == 1) {
                    TextView levelText = new TextView(getApplicationContext());
                    levelText.setTextSize(3);
                    levelText.setBackgroundResource(R.drawable.diamond_seller);
                    mLevel.addView(levelText);
                } else if (leveNum == 2) {
                    TextView levelText = new TextView(getApplicationContext());
                    levelText.setTextSize(3);
                    levelText.setBackgroundResource(R.drawable.crown_seller_red);
                    mLevel.addView(levelText);
                } else if (leveNum  == 3) {
                    TextView levelText = new TextView(getApplicationContext());
                    levelText.setTextSize(3);
                    levelText.setBackgroundResource(R.drawable.user_level_crown);
                    mLevel.addView(levelText);
                }else if(leveNum == -1) {
                    TextView levelText = new TextView(getApplicationContext());
                    levelText.setTextSize(12);
                    levelText.setText("—");
                    mLevel.addView(levelText);
                }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            // The value passed is whatever the last ShopDetailTask stored, so it is null until
            // that task has succeeded.
            case R.id.llyt_yyzz://执照照片
                Intent intent = new Intent(getApplicationContext(), ShanghuInfoImgActivity.class);
                intent.putExtra("title","执照查询");
                intent.putExtra("business_license",business_license);
                startActivity(intent);
                break;
            case R.id.llyt_sfz://身份证照片
                Intent intent1 = new Intent(getApplicationContext(), ShanghuInfoImgActivity.class);
                intent1.putExtra("title","证件查询");
                // The front ID photo travels under the same "business_license" key the license
                // case uses, and the back photo is added under its own key.
                intent1.putExtra("business_license",card_photo);
                intent1.putExtra("card_photo_back",card_photo_back);
                startActivity(intent1);
                break;
            case R.id.shanghu_detail_phone:

                // The number is read back from the view that ShopDetailTask filled, not from a
                // field; ACTION_DIAL only opens the dialer with it, and an empty number does
                // nothing.
                String phone_num = shanghu_lxrphone.getText().toString().trim();
                if (!TextUtils.isEmpty(phone_num)) {
                    Intent phoneintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_num));
                    startActivity(phoneintent);
                }
                break;
            case R.id.linear_adress_show://地址
                // The map screen takes a list of addresses, so this single shop is wrapped in a
                // one-element list.
                List<ShopAddressEntity> list = new ArrayList<>();
                ShopAddressEntity addressEntity = new ShopAddressEntity();
                addressEntity.latitude = latitude;
                addressEntity.longitude = longitude;
                // contact_address holds the JSON text of the shops_address object, not the joined
                // readable address shown on screen.
                addressEntity.shops_address = contact_address;
                addressEntity.contact_phone = contact_phone;
                addressEntity.shops_name = shops_name;
                list.add(addressEntity);
                // The explicit Serializable cast makes putExtra pick its Serializable overload;
                // ArrayList is Serializable, so this works as long as ShopAddressEntity is too.
                startActivity(new Intent(this, BaiduMapActivity.class)
                        .putExtra("list", (Serializable) list));
                break;
            case R.id.savebz_btn://提交
                // Not trimmed, so a remark made only of spaces passes the empty check and is sent.
                String note = shanghu_contenttxt.getText().toString();
                if (TextUtils.isEmpty(note)) {
                    showToast("备注信息不能为空");
                    return;
                }
                if (NetworkUtil.isNetworkConnected()) {
                    NoteUploadTask notUpTask = new NoteUploadTask();
                    // Passing a String[] as the varargs argument makes it the params array itself,
                    // which is why NoteUploadTask can cast params back to String[].
                    notUpTask.execute(new String[]{note});
                } else {
                    showToast(R.string.networkerr);
                }
                break;
        }
    }


    /**
     * 获取商户详细内容
     */
    public class ShopDetailTask extends AsyncTask<Object, Void, String> {

        @Override
        protected String doInBackground(Object... params) {
            return fetchShopDetails(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Runs on a background thread; any failure is printed and leaves result null, which
         * fillViews turns into a data_error toast.
         */
        protected String fetchShopDetails(Object... args) {
            String result = null;
            try {
                JSONObject soapObj = new JSONObject();
                soapObj.put("sellerAction", "get_shops_details");
                // seller_id is the viewing user from the UserEntity extra, and shops_id is the
                // merchant whose details are wanted.
                soapObj.put("seller_id", userEntity.getSeller_id());
                soapObj.put("shops_id", args[0]);

                String jsonParamsStr = soapObj.toString();
                SoapClient soc = new SoapClient();
                result = soc.postSoap(jsonParamsStr, ApiConfig.sellerMainMethod, ApiConfig.loginServiceUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Catches anything fillViews throws outside its own JSONException handler, so a bad
         * response does not crash the activity.
         */
        protected void handleResult(String result) {
            try {
                fillViews(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void fillViews(String data) {
            if (null != data) {
                try {
                    JSONObject jsonData = new JSONObject(data);
                    String code = jsonData.getString("Code");
                    // Only Code "0000" is treated as success; any other code shows the server's
                    // Message instead.
                    if (code.equals("0000")) {
                        // Data is itself a JSON string inside the reply, so it is parsed a second
                        // time.
                        JSONObject shop = new JSONObject(jsonData.getString("Data"));

                        String shopName = shop.getString("shops_name");
                        // Same fallback as the header: an empty shop name shows the contact phone
                        // instead.
                        if(TextUtils.isEmpty(shopName)){
                            shanghu_name.setText(shop.getString("contact_phone")); //店名
                        }else{
                            shanghu_name.setText(shopName); //店名
                        }

                        shanghu_qiyename.setText(shop.getString("shops_full_name"));//企业名称
                        shanghu_fzr.setText(shop.getString("legal_person"));//法定负责人
                        shanghu_lxrname.setText(shop.getString("contact_name"));//联系人名字
                        shanghu_lxrphone.setText(shop.getString("contact_phone"));//联系人手机

                        shanghu_mail.setText(shop.getString("contact_email"));//邮箱

                        longitude = shop.getString("longitude");//经度获取
                        latitude = shop.getString("latitude");//纬度获取
                        shops_name = shop.getString("shops_name");//店名获取
                        contact_phone = shop.getString("contact_phone");//联系人手机

                        // shops_address is another nested JSON string; its fields are concatenated
                        // below in province, city, district, street name, address, street number
                        // order, with no separators.
                        JSONObject address = new JSONObject(shop.getString("shops_address"));//详细地址
                        contact_address = address.toString();

                        shanghu_title.setText(address.getString("titile"));

                        shanghu_address.setText(address.getString("province") + address.getString("city")
                                + address.getString("district") + address.getString("streetName")
                                + address.getString("address") + address.getString("streetNumber"));
                        shanghu_pingtainame.setText(shop.getString("online_shops_name"));//平台名称
                        shanghu_shopip.setText(shop.getString("online_website"));//店铺id
                        // org.json's getString turns a JSON null into the text "null", so that
                        // text is cleared rather than shown as a remark.
                        if(shop.getString("note").equals("null")){
                            shanghu_contenttxt.setText("");
                        }else{
                            shanghu_contenttxt.setText(shop.getString("note"));//备注
                        }
                        business_license = shop.getString("business_license");//营业执照
                        card_photo = shop.getString("card_photo");//身份证 前
                        card_photo_back = shop.getString("card_photo_back");//身份证 后

                        // "1" marks an online shop and shows the platform name and shop id rows;
                        // any other value hides them and uses the offline store icon.
                        if(shop.getString("online_offline").equals("1")){// 1是 线上 0 是线下
                            shanghu_renzheng.setBackgroundResource(R.drawable.ico_estore_red);
                            linear_pingtainame.setVisibility(View.VISIBLE);
                            linear_shopid.setVisibility(View.VISIBLE);
                        }else {
                            shanghu_renzheng.setBackgroundResource(R.drawable.ico_store_red);
                            linear_pingtainame.setVisibility(View.GONE);
                            linear_shopid.setVisibility(View.GONE);
                        }

                        // Only "2" re-enables the submit button; "0" and "1" disable it, and any
                        // other value leaves the button as the layout defined it.
                        String status = shop.getString("status");//   status 0:未提交   ，1：提交审核   2：审核通过
                        //若0：未提交 则状态为 已上传  （不可点击）
                        // 1：提交审核  则为 审核中  （不可点击）
                        //  2：审核通过  则状态为  图标也发生改变
                        if(status.equals("0")){ //未提交
                            savebz_btn.setText("已上传");
                            savebz_btn.setEnabled(false);
                            savebz_btn.setFocusable(false);
                            shanghu_rz_tg.setBackgroundResource(R.drawable.dt_not_verified);//图片修改
                        }else if(status.equals("1")){ //提交审核
                            savebz_btn.setText("审核中");
                            savebz_btn.setEnabled(false);
                            savebz_btn.setFocusable(false);
                            shanghu_rz_tg.setBackgroundResource(R.drawable.dt_not_verified);
                        }else if(status.equals("2")){// 审核通过
                            savebz_btn.setText("提交备注信息");
                            savebz_btn.setFocusable(true);
                            savebz_btn.setEnabled(true);
                            savebz_btn.setBackgroundResource(R.drawable.box_round_conner_blue);
                            shanghu_rz_tg.setBackgroundResource(R.drawable.dt_renzhen);
                        }
                    } else {
                        showToast(jsonData.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast(R.string.data_error);
            }
        }
    }


    /**
     * 上传备注信息
     */

    public class NoteUploadTask extends AsyncTask<Object, Void, String> {
        /**
         * Kept as a field and assigned in uploadNote, so a JSON failure there returns null.
         */
        private String result = null;

        @Override
        protected String doInBackground(Object... params) {
            return uploadNote((String[]) params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleUploadResponse(result);
        }

        /**
         * pars[0] is the remark text; shops_id is the viewed merchant's id, as in ShopDetailTask.
         */
        protected String uploadNote(String... pars) {
            try {
                JSONObject soapObj = new JSONObject();
                soapObj.put("UploadAction", "set_shops_auth");
                soapObj.put("seller_id", userEntity.getSeller_id());
                soapObj.put("shops_id", myFriendsEntity.getSeller_id());
                soapObj.put("note", pars[0]);
                String jsonParamsStr = soapObj.toString();
                SoapClient soc = new SoapClient();
                // Uses the upload endpoint and method from ApiConfig, not the seller endpoint used
                // for loading details.
                result = soc.postSoap(jsonParamsStr, ApiConfig.uploadMainMethod, ApiConfig.uploadServiceUrl);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return result;
        }

        protected void handleUploadResponse(String result) {
            showUploadResult(result);
        }

        private void showUploadResult(String soapResult) {
            // Hides any progress dialog before reporting, whatever the outcome.
            MyShangHuInfoDetailActivity.this.hideProgressDialog();
            try {
                if (null != soapResult) {
                    JSONObject resultObj = new JSONObject(soapResult);
                    resultObj.getString("Code");
                    // The server's Message is toasted for success and failure alike; a null reply
                    // shows the dataerr string instead.
                    String msg = resultObj.getString("Message");

                    MyShangHuInfoDetailActivity.this.showToast(msg);
                } else {
                    MyShangHuInfoDetailActivity.this.showToast(R.string.dataerr);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
