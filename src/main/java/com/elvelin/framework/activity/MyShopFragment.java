/*
 * Shows the seller's shop dashboard: shop name and logo, visitor, sales, on-sale goods,
 * pending-order and customer counts, plus tiles that open the management screens. ShopInfoTask
 * posts a JSON request through SoapClient off the main thread, getData parses the reply into
 * myShopEntity, and setData copies it into the views. The first visible call of setMenuVisibility
 * triggers one load; pull-to-refresh, a RESULT_OK return from the settings screens and several
 * in-app broadcasts reload again, while other broadcasts only adjust a displayed count. The same
 * visibility call also schedules two steps of a new-user guide, shown as full-screen popups whose
 * progress is stored in AppDatabase. myShopEntity stays null until a reply is parsed, and share,
 * preview and the weapon tile do nothing while it is null.
 */
package com.elvelin.framework.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.chat.ChatMyShopActivity;
import com.elvelin.framework.db.AppDatabase;
import com.elvelin.framework.guide.NewTaskGuide;
import com.elvelin.framework.message.SchoolMessageListActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.customer.management.ui.CustomerMangaerFragmentActivity;
import com.elvelin.framework.myshop.entity.MyShopEntity;
import com.elvelin.framework.myshop.gatheringmanager.ui.MyShopGatheMangerActivity;
import com.elvelin.framework.myshop.my.setting_ui.MyShopSetActivity;
import com.elvelin.framework.myshop.my.setting_ui.NewMyShopSetActivity;
import com.elvelin.framework.myshop.my_preview.MyShopPreViewActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagementFragmentActivity;
import com.elvelin.framework.myshop.shopping.manage.ui.ShoppingManageActivity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.pickshopping.util.SharePanel;
import com.elvelin.framework.service.GetUrlSerice;
import com.elvelin.framework.util.FileUtils2;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.weiweapon.ui.WeaponGuideActivity;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面我的店铺页面
 */
public class MyShopFragment extends SuperFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    UserEntity userEntity;
    TextView shopNameTv;
    TextView shareTv;
    TextView previewTv;
    TextView visitorNumTv;
    TextView totalSalesNumTv;
    TextView total_salesNumTv;
    TextView addSellingNumTv;
    TextView pendingNumTv;
    TextView custome_numTv;// 客户数
    TextView today_personNumTv;

    RelativeLayout mMyshop_gathering_manager_rl;
    RelativeLayout shopping_manageRl;
    RelativeLayout orde_manageRl;
    RelativeLayout vistor_managerRl;
    RelativeLayout shop_background_rl;
    LinearLayout weapon_ll;

    ImageView setShopImg;
    ImageView shop_image;
    RelativeLayout shop_image_rl;

    String shopImageUrl;
    private IWXAPI api;
    // 声明SwipeRefreshLayout变量
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout fragment_myshop_chat;
    LinearLayout fragment_myshop_school;

    /**
     * Passed to SharePanel as the share type and compared in qqShareListener; nothing in this
     * class reassigns it.
     */
    private int shareType = 1;
    /**
     * Guards the initial load in setMenuVisibility so only the first visible call fetches; because
     * the instance is retained, the flag also survives configuration changes.
     */
    private boolean loaded_data;

    /**
     * Replaced on every successful parse and read by share, preview and the weapon tile, which all
     * skip their action while it is null.
     */
    MyShopEntity myShopEntity = null;

    /**
     * Dispatches on the broadcast action: single-item changes adjust a count already on screen,
     * bulk changes and the explicit info request refetch everything, and the guide action may show
     * guide step 2.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Starts at 0 so that a count whose text does not parse is treated as zero; for
                // example, a blank field becomes "1" after an add and "-1" after a delete.
                int count = 0;
                if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS")) {
                    try {
                        // Works from the number currently shown, so a reply from ShopInfoTask that
                        // arrives later overwrites these local adjustments; for example "12"
                        // becomes "13".
                        count = Integer.parseInt(addSellingNumTv.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    addSellingNumTv.setText(String.valueOf(count + 1));

                } else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE") || intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE")) {

                    try {
                        count = Integer.parseInt(addSellingNumTv.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Unshelving and deleting share this branch; each broadcast lowers the on-sale
                    // count by exactly one, and the value is not clamped at zero.
                    addSellingNumTv.setText(String.valueOf(count - 1));

                } else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_ORDER_PAY_SUCCESS")) {
                    try {
                        count = Integer.parseInt(pendingNumTv.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A successful payment raises the pending-order count shown here, which
                    // setData fills from the SendgoodsOrder field.
                    pendingNumTv.setText(String.valueOf(count + 1));

                } else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_REFRESH")
                        || intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDALLGOODS_OTHER")
                        || intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE_MULTI")
                        || intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE_MULTI")) {
                    // Multi-item changes cannot be applied one by one, so the whole shop info is
                    // reloaded; unlike the first load, no progress dialog is shown.
                    new ShopInfoTask().execute();

                } else if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_GUIDE_START2_SHARE")) {

                    // 新手引导 第二个
                    if(!NewTaskGuide.isNewTaskFinished() && AppDatabase.getInstance().findGuideState(2,5)==0){
                        try {
                            showPopupGuide2(getView());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }else if(intent.getAction().equals("com.u3c4u.b2bapp.ACTION_GET_MY_SHOP_INFO")){
                    new ShopInfoTask().execute();
                }
            }
        }

    };

    /**
     * Shared by both guide popups; each show method dismisses a popup that is still showing before
     * creating a new one, so only one guide overlay is visible at a time.
     */
    PopupWindow popup;

    /**
     * Receives the delayed message from setMenuVisibility; the check is posted as a runnable on
     * the same handler, so it runs on a later pass of the looper this handler was created on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 新手引导 第一个
                    if(!NewTaskGuide.isNewTaskFinished() && AppDatabase.getInstance().findGuideState(1,4)==0){
                        try {
                            showPopupGuide(getView());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if(!NewTaskGuide.isNewTaskFinished() && AppDatabase.getInstance().findGuideState(2,5)==0){
                        try {
                            showPopupGuide2(getView());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    };


    /**
     * Builds the overlay for guide step 2: a tip anchored near the bottom and a square press area
     * placed exactly over the share button, whose tap marks the step done and starts sharing.
     */
    private void showPopupGuide2(View popupParent){
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }

        View v = getActivity().getLayoutInflater().inflate(R.layout.popup_guide, null);
        // The -1 arguments are MATCH_PARENT, so the overlay covers the whole window, and focusable
        // true lets it take touches away from the page underneath.
        popup = new PopupWindow(v,-1,-1,true);

        // 指引到达的组件元素
        View target = popupParent.findViewById(R.id.fragment_myshop_shop_manage_shopping_share);
        int[] location = new int[2];
        // Screen coordinates include the status bar, while the margins below are measured inside
        // the popup's content, hence the subtraction that follows.
        target.getLocationOnScreen(location);
        int width = target.getWidth();
        int height = target.getHeight();

        int statusBarHeight = 0;
        // 非全屏显示，减去状态栏的高度
        if (Build.VERSION.SDK_INT >= 22) {
            Rect frame = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;
        }

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 区域1
        RelativeLayout.LayoutParams tipLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // 100 dp converted to pixels: at a density of 3.0 the tip sits 300 px above the bottom
        // edge.
        tipLayoutParams.setMargins(0,0,0, (int) (100 * dm.density));
        v.findViewById(R.id.tip).setLayoutParams(tipLayoutParams);

        // 区域2
        int targetWidth = Math.min(width, height);
        RelativeLayout.LayoutParams pressLayoutParams = new RelativeLayout.LayoutParams(targetWidth, targetWidth);
        pressLayoutParams.setMargins(location[0] + (width - targetWidth) / 2,
                location[1] - statusBarHeight + (height - targetWidth) / 2,0,0);
        v.findViewById(R.id.press).setLayoutParams(pressLayoutParams);

        ((TextView)v.findViewById(R.id.guide_text)).setText(R.string.guide_2_6_text);

        v.findViewById(R.id.btn_break).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(R.string.guide_dialog_msg).setPositiveButton(R.string.guide_btn1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Closing the overlay and recording -1 stops the check in the handler and
                        // the receiver from showing step 2 again.
                        popup.dismiss();
                        //不参与改为-1
                        AppDatabase.getInstance().updateGuideByStep(2,5,-1);
                    }
                }).setNegativeButton(R.string.cancel,null).show();
            }
        });

        v.findViewById(R.id.press).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // State 2 marks step 2 done before share runs; share itself silently returns when
                // no shop data or shop URL is available yet.
                AppDatabase.getInstance().updateGuideByStep(2,5,2);
                share();
            }
        });

        //弹帧在整个界面显示
        popup.showAtLocation((View) popupParent.findViewById(R.id.main_fragment_myshop_shop_main_rl), Gravity.CENTER,0,0);

    }


    /**
     * Loads the stored user before any view is built, creates the WeChat API handle and a Tencent
     * instance with its UserInfo on the application object for the share panel, and retains the
     * fragment so loaded_data and myShopEntity persist across configuration changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userEntity = UserEntityStore.loadUserEntity();
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", false);
        MaisidiApplication.getInstance().mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
        MaisidiApplication.getInstance().mInfo = new UserInfo(getActivity(), MaisidiApplication.getInstance().mTencent.getQQToken());
        this.setRetainInstance(true);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null if inflation fails, because every exception in the block is caught and only
        // printed.
        View v = null;
        try {
            v = inflater.inflate(R.layout.tab03, null);

            // initView must run before addlistener, which attaches this fragment to the views that
            // initView assigns.
            initView(v);
            addlistener();

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_REFRESH");
            filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDGOODS");
            filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE");
            filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE");
            filter.addAction("com.u3c4u.b2bapp.ACTION_ORDER_PAY_SUCCESS");

            filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_ADDALLGOODS_OTHER");
            filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_DELETE_MULTI");
            filter.addAction("com.u3c4u.b2bapp.ACTION_SHOPPING_UNDERCARRIAGE_MULTI");

            filter.addAction("com.u3c4u.b2bapp.ACTION_GUIDE_START2_SHARE");
            filter.addAction("com.u3c4u.b2bapp.ACTION_GET_MY_SHOP_INFO");

            // Registered each time a view is created and unregistered in onDestroyView, so updates
            // arrive only while the view exists.
            BroadcastActions.registerInApp(getActivity(), receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }


    /**
     * Each call with true schedules the guide check one second later and, only the first time,
     * shows the loading dialog and starts the shop request.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if(menuVisible){
            handler.sendEmptyMessageDelayed(0,1000);

            if(!loaded_data){
                loaded_data = true;
                showProgressDialog(R.string.loading);
                new ShopInfoTask().execute();
            }
        }
    }

    /**
     * Builds the overlay for guide step 1 over the shop settings icon; tapping the press area
     * records the step and opens MyShopSetActivity with request 104, so a RESULT_OK return reloads
     * the shop info.
     */
    private void showPopupGuide(View popupParent){
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }

        View v = getActivity().getLayoutInflater().inflate(R.layout.popup_guide, null);
        popup = new PopupWindow(v,-1,-1,true);

        // 指引到达的组件元素
        View target = popupParent.findViewById(R.id.main_fragment_myshop_shop_set_image);
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        int width = target.getWidth();
        int height = target.getHeight();

        int statusBarHeight = 0;
        // 非全屏显示，减去状态栏的高度
        if (Build.VERSION.SDK_INT >= 22) {
            Rect frame = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;
        }

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 区域1
        RelativeLayout.LayoutParams tipLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tipLayoutParams.setMargins(0,0,0, (int) (100 * dm.density));
        v.findViewById(R.id.tip).setLayoutParams(tipLayoutParams);

        // 区域2
        int targetWidth = Math.min(width, height) + (int)(20 * dm.density);
        RelativeLayout.LayoutParams pressLayoutParams = new RelativeLayout.LayoutParams(targetWidth, targetWidth);
        pressLayoutParams.setMargins(location[0] + (width - targetWidth) / 2,
                location[1] - statusBarHeight + (height - targetWidth) / 2,0,0);
        v.findViewById(R.id.press).setLayoutParams(pressLayoutParams);

        ((TextView)v.findViewById(R.id.guide_text)).setText(R.string.guide_2_2_text);

        v.findViewById(R.id.btn_break).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(R.string.guide_dialog_msg).setPositiveButton(R.string.guide_btn1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        popup.dismiss();
                        //不参与改为-1
                        AppDatabase.getInstance().updateGuideByStep(1,4,-1);
                    }
                }).setNegativeButton(R.string.cancel,null).show();
            }
        });

        v.findViewById(R.id.press).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // State 1 here, against -1 from the skip dialog, is what lets the handler move on
                // to step 2 the next time the page becomes visible.
                AppDatabase.getInstance().updateGuideByStep(1,4,1);

                Intent intent = new Intent();
                intent.setClass(getActivity(), MyShopSetActivity.class);
                intent.putExtra("UserEntity", userEntity);
                startActivityForResult(intent, 104);
            }
        });

        //弹帧在整个界面显示
        popup.showAtLocation((View) popupParent.findViewById(R.id.main_fragment_myshop_shop_main_rl), Gravity.CENTER,0,0);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        try {
            // Any failure while unregistering is caught and printed, so it never prevents
            // super.onDestroyView from running.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Binds the widgets, styles the action bar without a back button, configures pull-to-refresh
     * with this fragment as listener, and hides entries by seller type.
     */
    private void initView(View v) {
        // 标题背景色
        v.findViewById(R.id.actionbar_view).setBackgroundColor(getResources().getColor(R.color.material_deep_orange_A400));
        // 取消左上角按钮
        v.findViewById(R.id.actionbar_back).setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.actionbar_title)).setText(R.string.main_found);

        shopNameTv = (TextView) v.findViewById(R.id.main_fragment_myshop_shop_title);
        visitorNumTv = (TextView) v.findViewById(R.id.main_fragment_myshop_shop_visitorNum);
        totalSalesNumTv = (TextView) v.findViewById(R.id.main_fragment_myshop_shop_totalSalesNum);
        addSellingNumTv = (TextView) v.findViewById(R.id.fragment_myshop_goods_manager_addSellingNum);
        pendingNumTv = (TextView) v.findViewById(R.id.fragment_myshop_order_manager_pendingNum);
        custome_numTv = (TextView) v.findViewById(R.id.fragment_myshop_vistor_manager_custome_num);

        shopping_manageRl = (RelativeLayout) v.findViewById(R.id.fragment_myshop_goods_manager_rl);
        orde_manageRl = (RelativeLayout) v.findViewById(R.id.fragment_myshop_order_manager_rl);
        vistor_managerRl = (RelativeLayout) v.findViewById(R.id.fragment_myshop_vistor_manager_rl);

        // This and shop_background_rl resolve the same view id, so both fields refer to the same
        // header layout.
        shop_image_rl = (RelativeLayout) v.findViewById(R.id.main_fragment_myshop_shop_rl);
        weapon_ll = (LinearLayout) v.findViewById(R.id.fragment_myshop_weiwuqi_manager_ll);
        // Made visible first so that only the seller-type checks below decide whether the weapon
        // entry stays hidden.
        weapon_ll.setVisibility(View.VISIBLE);
        setShopImg = (ImageView) v.findViewById(R.id.main_fragment_myshop_shop_set_image);
        shop_image = (ImageView) v.findViewById(R.id.main_fragment_myshop_shop_image);
        mMyshop_gathering_manager_rl = (RelativeLayout) v.findViewById(R.id.fragment_myshop_gathering_manager_rl);
        shop_background_rl = (RelativeLayout) v.findViewById(R.id.main_fragment_myshop_shop_rl);

        shareTv = (TextView) v.findViewById(R.id.fragment_myshop_shop_manage_shopping_share);
        previewTv = (TextView) v.findViewById(R.id.fragment_myshop_shop_manage_preview);
        // 加载刷新布局
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.main_fragment_myshop_swipe_refresh_widget);

        // 设置下拉进度的颜色
        swipeRefreshLayout.setColorScheme(R.color.color1, R.color.color2, R.color.color3, R.color.color4);

        // 设置下拉刷新的监听
        swipeRefreshLayout.setOnRefreshListener(this);

        fragment_myshop_chat = (LinearLayout) v.findViewById(R.id.fragment_myshop_chat);
        fragment_myshop_school = (LinearLayout) v.findViewById(R.id.fragment_myshop_school);

        // 按卖家类型隐藏部分入口
        String sellerType = PreferenceHelper.getInstance().getPreferences().getString("dt_seller_type", "0");

        if (sellerType.equals("1")) {
            fragment_myshop_chat.setVisibility(View.GONE);
            fragment_myshop_school.setVisibility(View.GONE);
            weapon_ll.setVisibility(View.GONE);
        } else if (sellerType.equals("3")) {
            fragment_myshop_chat.setVisibility(View.GONE);
            weapon_ll.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    private void setData(MyShopEntity entity) {
        String imgUrl = entity.getShopImgUrl();
        ImageLoaderUtil.displayImage(getActivity(), imgUrl, shop_image);
        String shopName = entity.getShopName();
        String shop_name = "";
        // Name fallback order: shop name, then seller name, then mobile number; the literal text
        // "null" counts as missing, just as an empty value does.
        if (shopName.isEmpty() || "".equals(shopName) || "null".equals(shopName)) {
            shop_name = userEntity.getSeller_name();
            if (TextUtils.isEmpty(shop_name) || "null".equals(shop_name)) {
                shop_name = userEntity.getMobile();
            }
        } else {
            shop_name = shopName;
        }
        // 保存店铺名称和 图标
        userEntity.shop_name = shop_name;
        userEntity.shop_logo = imgUrl;
        shopNameTv.setText(shop_name);
        visitorNumTv.setText(entity.getVisitorNum());
        totalSalesNumTv.setText(entity.getTotalSalesNum());
        addSellingNumTv.setText(entity.getAddSellingNum());
        // The pending count shown is the to-ship order count, which the payment broadcast
        // increments.
        pendingNumTv.setText(entity.getSendgoodsOrder());
        custome_numTv.setText(entity.getCustome_num());
    }

    /**
     * Every tile routes to onClick, which tells them apart by view id.
     */
    private void addlistener() {
        shopping_manageRl.setOnClickListener(this);
        orde_manageRl.setOnClickListener(this);
        vistor_managerRl.setOnClickListener(this);
        shareTv.setOnClickListener(this);
        previewTv.setOnClickListener(this);
        setShopImg.setOnClickListener(this);
        shop_image.setOnClickListener(this);
        shop_image_rl.setOnClickListener(this);
        mMyshop_gathering_manager_rl.setOnClickListener(this);

        weapon_ll.setOnClickListener(this);
        fragment_myshop_chat.setOnClickListener(this);
        fragment_myshop_school.setOnClickListener(this);
    }

    /**
     * 解析我的店铺数据
     */
    @SuppressLint("NewApi")
    private void getData(String response) throws Exception {
        // Runs before parsing so the dialog and the refresh spinner stop even when the reply is
        // null or malformed and the parsing below throws.
        hideProgressDialog();
        swipeRefreshLayout.setRefreshing(false);
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.has("Message") && jsonObject.getString("Message").equals("成功")) {
            String distal = jsonObject.getString("Data");
            if (distal.isEmpty() || "".equals(distal) || "null".equals(distal)) {
                // An empty or "null" Data only posts a notice to the application handler, and
                // myShopEntity keeps its previous value.
                MaisidiApplication.getInstance().handler.obtainMessage(0, "没有数据").sendToTarget();
            } else {
                JSONArray jsonarray = new JSONArray(distal);

                // A new entity is built for each element, so with several records only the last
                // one is kept, broadcast and shown; an empty array leaves the previous entity in
                // place.
                for (int i = 0; i < jsonarray.length(); i++) {
                    // getString throws when a key is missing; the exception reaches
                    // handleShopInfo, so neither the broadcast nor setData happens for that reply.
                    JSONObject jsonobj = jsonarray.getJSONObject(i);
                    myShopEntity = new MyShopEntity();
                    myShopEntity.setSeller_id(userEntity.getSeller_id());
                    myShopEntity.setShopImgUrl(jsonobj.getString("zshoplogo"));
                    myShopEntity.setShopName(jsonobj.getString("zshop_name"));
                    myShopEntity.setSignboardUrl(jsonobj.getString("paper_img"));
                    myShopEntity.setAnnouncement(jsonobj.getString("zannouncement"));
                    myShopEntity.setVisitorNum(jsonobj.getString("visitors"));
                    myShopEntity.setTotalSalesNum(jsonobj.getString("salenum"));
                    myShopEntity.setAddSellingNum(jsonobj.getString("goodsnum"));
                    myShopEntity.setCustome_num(jsonobj.getString("clientnum"));
                    myShopEntity.setAccomplishorder(jsonobj.getString("accomplishorder"));
                    myShopEntity.setAllorder(jsonobj.getString("allorder"));
                    myShopEntity.setCloseOrder(jsonobj.getString("closeOrder"));
                    myShopEntity.setConsignmentOrder(jsonobj.getString("consignmentOrder"));
                    myShopEntity.setObligationOrder(jsonobj.getString("obligationOrder"));
                    myShopEntity.setSendgoodsOrder(jsonobj.getString("SendgoodsOrder"));
                    // The four pricing fields are read only when is_default is present, and they
                    // stay unset otherwise.
                    if (jsonobj.has("is_default")) {
                        myShopEntity.setIs_default(jsonobj.getString("is_default"));
                        myShopEntity.setProfit_type(jsonobj.getString("profit_type"));
                        myShopEntity.setProfit_value(jsonobj.getString("profit_value"));
                        myShopEntity.setPricing_strategy(jsonobj.getString("pricing_strategy"));
                    }
                }
                // 广播店铺信息获取成功
                getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_GET_MY_SHOP_INFO_SUCCESS").putExtra("entity", myShopEntity));
                setData(myShopEntity);
            }
        } else if (jsonObject.has("Message") && jsonObject.getString("Message").equals("数据错误")) {
            // Both failure branches show the server's Message; a reply with no Message key throws
            // on getString and is only logged.
            showToast(jsonObject.getString("Message"));
        } else {
            showToast(jsonObject.getString("Message"));
        }
    }

    /**
     * Routes dashboard taps by view id; the shop header, logo and settings icon all open the
     * settings screen with request 104, so a RESULT_OK return reloads the shop info.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.main_fragment_myshop_shop_rl:
                intent.setClass(getActivity(), NewMyShopSetActivity.class);
                intent.putExtra("UserEntity", userEntity);
                startActivityForResult(intent, 104);
                break;
            case R.id.main_fragment_myshop_shop_image:
                intent.setClass(getActivity(), NewMyShopSetActivity.class);
                intent.putExtra("UserEntity", userEntity);
                startActivityForResult(intent, 104);
                break;
            case R.id.main_fragment_myshop_shop_set_image:
                intent.setClass(getActivity(), NewMyShopSetActivity.class);
                intent.putExtra("UserEntity", userEntity);
                startActivityForResult(intent, 104);
                break;
            case R.id.fragment_myshop_shop_manage_preview:// 预览
                // Preview needs the shop URL stored in preferences and silently does nothing until
                // one has been saved.
                String previewUrl = PreferenceHelper.getInstance().getPreferences().getString("shopurl", null);
                if (!TextUtils.isEmpty(previewUrl)) {
                    // Appends a random value so each preview URL differs, for example
                    // "&rm=1234.56" followed by "#/shop2b".
                    previewUrl += "&rm=" + Math.random() * 10000 + "#/shop2b";
                    intent.putExtra("PreViewUrl", previewUrl);
                    intent.putExtra("MyShopEntity", myShopEntity);
                    intent.putExtra("UserEntity", userEntity);
                    intent.setClass(getActivity(), MyShopPreViewActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fragment_myshop_shop_manage_shopping_share:// 微商城&分享店铺，分享
                share();

                break;
            case R.id.fragment_myshop_goods_manager_rl:// 商品管理
                intent.putExtra("UserEntity", userEntity);
                intent.setClass(getActivity(), ShoppingManageActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_myshop_order_manager_rl:// 订单管理
                intent.putExtra("UserEntity", userEntity);
                intent.setClass(getActivity(), OrderManagementFragmentActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_myshop_vistor_manager_rl:// 客户管理
                intent.putExtra("UserEntity", userEntity);
                intent.setClass(getActivity(), CustomerMangaerFragmentActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_myshop_gathering_manager_rl:// 收款管理
                intent.setClass(getActivity(), MyShopGatheMangerActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_myshop_weiwuqi_manager_ll:// 微战略广告
                // Opens the weapon guide only once a shop with a logo is loaded, storing that logo
                // URL in preferences under ShopImgUrl first.
                if (myShopEntity != null) {
                    String imgUrl = myShopEntity.getShopImgUrl();
                    if (!TextUtils.isEmpty(imgUrl)) {
                        PreferenceHelper.getInstance().putString("ShopImgUrl", imgUrl);
                        intent.setClass(getActivity(), WeaponGuideActivity.class);
                        startActivity(intent);
                    }
                }

                break;
            case R.id.fragment_myshop_chat:// 客户联系
                intent.setClass(getActivity(), ChatMyShopActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_myshop_school:// 销售学堂
                if (userEntity != null) {
                    // Replaced with a new Intent that carries the user, the title and type 1, and
                    // only when a user entity was loaded.
                    intent=new Intent(getActivity(), SchoolMessageListActivity.class);
                    intent.putExtra("UserEntity", userEntity);
                    intent.putExtra("title", getString(R.string.order_manage_school));
                    intent.putExtra("type",1);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the share panel from the loaded shop and the saved shop URL: the title is the
     * announcement or "我的店铺", the name uses the same fallback as setData, and the image falls back
     * to a fixed app icon URL.
     */
    private void share() {
        if (myShopEntity != null) {
            String shopUrl = PreferenceHelper.getInstance().getPreferences().getString("shopurl", null);
            String announcement = myShopEntity.getAnnouncement();
            // With no entity or no saved shop URL the method returns without any feedback; only
            // the literal "null" URL reaches the error toast below.
            if (!TextUtils.isEmpty(shopUrl)) {

                String title = "我的店铺";
                if (announcement.isEmpty() || "".equals(announcement) || "null".equals(announcement)) {
                    title = "我的店铺";
                } else {
                    title = announcement;
                }
                String shopName = myShopEntity.getShopName();
                String shop_name = "";
                if (shopName.isEmpty() || "".equals(shopName) || "null".equals(shopName)) {
                    shop_name = userEntity.getSeller_name();
                    if (TextUtils.isEmpty(shop_name) || "null".equals(shop_name)) {
                        shop_name = userEntity.getMobile();
                    }
                } else {
                    shop_name = shopName;
                }
                String imgUrl = myShopEntity.getShopImgUrl();
                String shop_img = "http://static.example/upload/appimg/app_icon_64.png";
                if (!imgUrl.isEmpty() && !"".equals(imgUrl) && !"null".equals(imgUrl)) {
                    shop_img = imgUrl;
                }
                if (!shopUrl.isEmpty() && !"".equals(shopUrl) && !"null".equals(shopUrl)) {
                    SharePanel sharePanel = new SharePanel(getActivity(), shop_img, api, shopUrl, shop_name, title, shareType, userEntity.getSeller_id(), "0");
                    LogUtil.log("分享店铺地址", shopUrl);
                    // The panel is anchored on the activity's page root, which is looked up
                    // through the activity rather than this fragment's view.
                    sharePanel.show(getActivity().findViewById(R.id.main_fragment_myshop_shop_main_rl));

                } else {
                    showToast("后台错误");
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 104 comes from both settings screens; only a RESULT_OK return reloads, with the
        // loading dialog shown.
        if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
            try {
                showProgressDialog(R.string.loading);
                new ShopInfoTask().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The QQ result is handed to Tencent together with qqShareListener, whose callbacks leave
        // this fragment's state unchanged.
        if (requestCode == 10103) { // QQ分享回调
            if (resultCode == Activity.RESULT_OK) {
                Tencent.handleResultData(data, qqShareListener);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            // For request 0 the picked URI is resolved to a path, and the returned path is not
            // kept.
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                FileUtils2.getPathFromUri(getActivity(), uri);
            }
        }
    }

    /**
     * doInBackground runs the network call off the main thread and onPostExecute parses the reply
     * on it; the task's params are passed along but never read.
     */
    public class ShopInfoTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestShopInfo(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleShopInfo(result);
        }

        /**
         * Returns null when neither Wi-Fi nor mobile data is connected or the call throws; getData
         * then fails on the null reply after hiding the loading indicators.
         */
        protected String requestShopInfo(String... params) {
            String json = null;
            try {
                boolean wifi = NetworkUtil.isWifiConnected();
                boolean mobile = NetworkUtil.isMobileConnected();
                if (!wifi && !mobile) {
                    showToast("亲，没网络哦");
                } else {
                    JSONObject jsPara = new JSONObject();
                    // The request body is {"goodAction":"get_seller","seller_id":...}, posted
                    // through SoapClient with the method and URL from ApiConfig.
                    jsPara.put("goodAction", "get_seller");
                    jsPara.put("seller_id", userEntity.getSeller_id());
                    String value = jsPara.toString();
                    SoapClient soApClient = new SoapClient();
                    json = soApClient.postSoap(value, ApiConfig.mainShowGoodsAltMethod, ApiConfig.goodsWebServiceUrlB);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        protected void handleShopInfo(String result) {
            try {
                // Catches every parsing or view-filling failure, so a bad reply only leaves the
                // previous data on screen.
                getData(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Receives the outcome of a QQ share forwarded by onActivityResult; none of its callbacks
     * update the page or any field.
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


    /**
     * Asks GetUrlSerice to fetch the shop URL and reloads the shop info at the same time, so share
     * and preview use whichever URL is stored when they are tapped.
     */
    @Override
    public void onRefresh() {
        try {
            Intent intent = new Intent(getActivity(), GetUrlSerice.class);
            intent.putExtra("action", "com.u3c4u.b2bapp.ACTION_GET_SHOPURL");
            getActivity().startService(intent);
            showProgressDialog(R.string.loading);
            new ShopInfoTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
