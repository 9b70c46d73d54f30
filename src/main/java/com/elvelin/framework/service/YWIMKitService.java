/*
 * For non-seller users, onCreate starts the IM kit with the stored seller_id as the user id. Each
 * handled intent then logs in through LoginSampleHelper and, after a successful login, passes the
 * id and password to l.a. The fields set in onCreate are what login() uses, and both entry points
 * apply the same seller check. onHandleIntent runs on the IntentService worker thread, while the
 * callback may arrive later.
 */
package com.elvelin.framework.service;

import android.app.IntentService;
import android.content.Intent;

import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SellerUtils;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.k;
import com.alibaba.mobileim.utility.l;
import com.taobao.openimui.sample.LoginSampleHelper;

public class YWIMKitService extends IntentService {

    private static final String USER_ID = "userId";
    private static final String PASSWORD = "password";
    private static String tag = YWIMKitService.class.getSimpleName();
    private LoginSampleHelper loginHelper;
    /**
     * Stays empty until onCreate fills it; a missing seller_id becomes "0".
     */
    private String userId = "";
    private String password = "YOUR_IM_PASSWORD";


    public YWIMKitService() {
        // tag also names the IntentService worker thread.
        super(tag);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(!SellerUtils.isSeller()){
            loginHelper = LoginSampleHelper.getInstance();
            userId = String.valueOf(PreferenceHelper.getInstance().getPreferences().getInt("seller_id", 0));

            LoginSampleHelper.getInstance().initIMKit(userId,"YOUR_IM_APP_KEY");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This repeats the check in onCreate, because loginHelper and userId are only set when
        // that check passes.
        if(SellerUtils.isSeller()){
            return;
        }
        login();
    }

    private void login() {
        loginHelper.login_Sample(userId, password, "YOUR_IM_APP_KEY", new IWxCallback() {
            @Override
            public void onSuccess(Object... results) {
                k.i(tag, "login success!");
                // Stores the pair under the USER_ID and PASSWORD keys.
                saveIdPasswordToLocal(userId, password);
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int code, String info) {
                k.e(tag, "login error: " + code + "/" + info);
            }
        });
    }

    private void saveIdPasswordToLocal(String userId, String password) {
        l.a(this, USER_ID, userId);
        l.a(this, PASSWORD, password);
    }
}
