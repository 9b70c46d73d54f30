/*
 * Shows a transition screen while SellerBasicInfoService loads the seller's basic info and replies
 * with a broadcast that this activity listens for. For a tourist login it then starts the IM
 * service, broadcasts the tourist-login action that the square tab reloads on, and closes.
 * Otherwise it fetches the home advert and opens the advert screen if one exists, or the main tab
 * screen in a fresh task if not. A reply without a user entity shows its message and closes.
 */
package com.elvelin.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.entry.AdvertEntity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myself.response.MyAdvertEntityResponse;
import com.elvelin.framework.service.SellerBasicInfoService;
import com.elvelin.framework.service.YWIMKitService;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.ChannelHelper;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.alibaba.wxlib.util.SysUtil;
import com.taobao.openimui.sample.InitHelper;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 过渡到主页面
 */
public class TabTransitionActivity extends SuperActivity {

    /**
     * Read once from the launching intent; stays false when the extra is absent.
     */
    private boolean isTourist; //是否是游客登入

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabtrans);
        // The IM SDK is set up before anything else, except inside its own service process.
        initAliwx();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.u3c4u.b2bapp.ACTION_SELLER_BASIC_INFO");
        // The receiver is registered before ToUser starts the service, so the service's reply
        // broadcast cannot arrive unheard.
        registerReceiver(receiver, filter);
        if (getIntent().hasExtra("isTourist")) {
            isTourist = getIntent().getBooleanExtra("isTourist", false);
        }
        ToUser();
    }

    private void initAliwx() {
        SysUtil.setApplication(MaisidiApplication.getInstance());
        if (!SysUtil.isTCMSServiceProcess(MaisidiApplication.getInstance())) {
            InitHelper.initYWSDK(MaisidiApplication.getInstance()); //步骤1：初始化
        }
    }

    @Override public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_SELLER_BASIC_INFO")) {
                    UserEntity entity = null;
                    // Any reply ends the waiting dialog before the branches below.
                    hideProgressDialog();
                    if (intent.hasExtra("entity")) {
                        entity = (UserEntity) intent.getSerializableExtra("entity");
                    }
                    if (entity != null) {
                        if (isTourist) {
                            // The tourist path skips the advert and lets broadcast listeners such
                            // as the square tab reload for the new user.
                            startService(new Intent(TabTransitionActivity.this, YWIMKitService.class));
                            sendBroadcast(new Intent(BroadcastActions.touristLoginAction));
                            finish();
                        } else {
                            //加载广告
                            updateTaskAD();
                        }
                    } else {
                        // With no entity, shows the service's Message extra and closes.
                        showToast(intent.getStringExtra("Message"));
                        finish();
                    }
                }
            }
        }
    };

    private void ToUser() {
        startService(new Intent(this, SellerBasicInfoService.class));
    }

    private void updateTaskAD() {
        try {
            // The seller id comes from the stored user, not from the broadcast entity.
            UserEntity entity =  UserEntityStore.loadUserEntity();
            JSONObject mySerialno = new JSONObject();
            mySerialno.put("addressAction", "get_advertising");
            mySerialno.put("seller_id", entity.getSeller_id());
            mySerialno.put("download_source", ChannelHelper.getChannel());
            // Asks for home-screen adverts for the app's install channel.
            mySerialno.put("is_home", 1);
            new AsyncHttpUtils().post(mySerialno.toString(), ApiConfig.mainAddressMethod, ApiConfig.addressServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int status, String content, Throwable ex) {
                    MyAdvertEntityResponse resp =  JsonUtil.fromJson3(content, MyAdvertEntityResponse.class);

                    AdvertEntity entity = null;
                    // Only the first advert in the reply is used.
                    if(resp!=null&&resp.Data!=null&&resp.Data.size()>0){
                        entity = resp.Data.get(0);
                    }
                    if(entity!=null){
                        startActivity(new Intent(TabTransitionActivity.this,AdActivity.class).putExtra("advertEntity",entity));
                    }else{
                        // Clearing the task means pressing back from the main screen does not
                        // return here.
                        startActivity(new Intent(TabTransitionActivity.this,TabActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                    // Finished on both paths, since this screen only bridges to the next one.
                    finish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
