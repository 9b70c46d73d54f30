/*
 * Reacts to each connectivity broadcast by starting background services and signalling when the
 * network is lost. On Wi-Fi it starts the IP, URL and IM services, plus the two log uploaders when
 * log upload is enabled. Whatever the network state, it starts the log upload service if it is not
 * already running, and starts the minute tick service when that is not running and a seller id is
 * stored. When neither Wi-Fi nor any other network is connected, it broadcasts an alert action.
 */
package com.elvelin.framework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvelin.framework.service.GetNetIPService;
import com.elvelin.framework.service.GetUrlSerice;
import com.elvelin.framework.service.TimeTickService;
import com.elvelin.framework.service.UploadLogInfoService;
import com.elvelin.framework.service.UploadLogService;
import com.elvelin.framework.service.UploadWriteLogService;
import com.elvelin.framework.service.YWIMKitService;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;

/**
 * 网络变化时，启动服务
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private String TAG = getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.log(TAG, "onReceive()");
        // A missing seller_id reads as 0, and 0 keeps the tick service from starting below.
        int sellerId = PreferenceHelper.getInstance().getPreferences().getInt("seller_id", 0);
        if(NetworkUtil.isWifiConnected()) {
            if (NetworkUtil.isUploadLogEnabled()) {
                context.startService(new Intent(context, UploadLogInfoService.class));
                context.startService(new Intent(context, UploadWriteLogService.class));
            }
            context.startService(new Intent(context, GetNetIPService.class));
            context.startService(new Intent(context, GetUrlSerice.class));
            context.startService(new Intent(context, YWIMKitService.class));
        }

        // 之前没在运行，则启动上传日志服务
        if (!NetworkUtil.isServiceRunning(UploadLogService.class.getName())) {
            context.startService(new Intent(context, UploadLogService.class));
        }

        // 分钟通知定时服务
        if (!NetworkUtil.isServiceRunning(TimeTickService.class.getName()) && sellerId > 0) {
            context.startService(new Intent(context, TimeTickService.class));
        }

        // 网络断开时发送广播
        if(!NetworkUtil.isWifiConnected() && !NetworkUtil.isNetworkConnected()) {
            context.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_CONNECTVITY_ALERT"));
        }



    }
}
