/*
 * Handles push SDK broadcasts and picks one of three cases by action, after first logging the
 * action and all extras. For a custom message it reads title, text and the JSON extra, requires
 * Typeid and Msg_id in that extra, and then, if the stored push switches allow the type,
 * broadcasts the message-dot action and has NotificationService post a notification. For a
 * received notification it checks the extra and broadcasts the dot action only. For an opened
 * notification it checks the extra and opens the message screen.
 */
package com.elvelin.framework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.message.MessageNewActivity;
import com.elvelin.framework.service.NotificationService;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.PreferenceHelper;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收极光推送的广播
 */
public class JPushReceiver extends BroadcastReceiver {
    private final String TAG = getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent has no action or extras to read, so it is ignored.
        if(intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[" + TAG + "] onReceive - " + intent.getAction() + ", extras: " + extrasToString(bundle));

        if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) { //接收透传推送消息
            String alert;
            if(intent.hasExtra(JPushInterface.EXTRA_ALERT)) {
                alert = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
            }
            String title = "";
            if (intent.hasExtra(JPushInterface.EXTRA_TITLE)) {
                title = intent.getStringExtra(JPushInterface.EXTRA_TITLE);
            }
            String text = "";
            if (intent.hasExtra(JPushInterface.EXTRA_MESSAGE)) {
                text = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            }

            String json = "";
            if ( intent.hasExtra(JPushInterface.EXTRA_EXTRA)) {
                json = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            }

            // The extra JSON is mapped onto ExtraEntity, and a message lacking either Typeid or
            // Msg_id is dropped with no broadcast.
            ExtraEntity entity = JsonUtil.fromJson3(json, ExtraEntity.class);
            if(entity == null || TextUtils.isEmpty(entity.Typeid)  || TextUtils.isEmpty(entity.Msg_id)) {
                return;
            }
            // Typeid is expected as numeric text, e.g. "4" gives type 4.
            int type = Integer.parseInt(entity.Typeid);
            // All preferences default to false. The master push_switch must be on, and types 3, 4
            // and 5 also need push_system, push_order and push_account respectively. Any other
            // type passes on the master switch alone, e.g. type 4 with push_order off shows
            // nothing.
            if(PreferenceHelper.getInstance().getPreferences().getBoolean("push_switch", false)) {
                if (type != 3 || PreferenceHelper.getInstance().getPreferences().getBoolean("push_system", false)) {
                    if (type != 4 || PreferenceHelper.getInstance().getPreferences().getBoolean("push_order", false)) {
                        if (type != 5 || PreferenceHelper.getInstance().getPreferences().getBoolean("push_account", false)) {
                            // The dot broadcast goes out before the notification service is
                            // started, on the same condition.
                            context.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_MESSAGE_DOT_SHOW"));
                            showNotification(context, title, text, type);
                        }
                    }
                }
            }
        }else if(intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_RECEIVED)){ //接收到推送下来的通知
            // Unlike custom messages, this case checks no push preferences and starts no
            // notification.
            String alert = "";
            if(intent.hasExtra(JPushInterface.EXTRA_ALERT)) {
                alert = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
            }
            String title = "";
            if (intent.hasExtra(JPushInterface.EXTRA_TITLE)) {
                title = intent.getStringExtra(JPushInterface.EXTRA_TITLE);
            }
            String text = "";
            if (intent.hasExtra(JPushInterface.EXTRA_MESSAGE)) {
                text = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            }
            String json = "";
            if ( intent.hasExtra(JPushInterface.EXTRA_EXTRA)) {
                json = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            }

            ExtraEntity entity = JsonUtil.fromJson3(json, ExtraEntity.class);
            // The dot broadcast is sent only when the extra carries both ids.
            if(entity == null || TextUtils.isEmpty(entity.Typeid)  || TextUtils.isEmpty(entity.Msg_id)) {
                return;
            }
                context.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_MESSAGE_DOT_SHOW"));
            }else if(intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_OPENED)){//用户点击打开了通知
            String alert = "";
            if(intent.hasExtra(JPushInterface.EXTRA_ALERT)) {
                alert = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
            }
            String title = "";
            if (intent.hasExtra(JPushInterface.EXTRA_TITLE)) {
                title = intent.getStringExtra(JPushInterface.EXTRA_TITLE);
            }
            String text = "";
            if (intent.hasExtra(JPushInterface.EXTRA_MESSAGE)) {
                text = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            }
            String json = "";
            if ( intent.hasExtra(JPushInterface.EXTRA_EXTRA)) {
                json = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            }

            ExtraEntity entity = JsonUtil.fromJson3(json, ExtraEntity.class);
            if(entity == null || TextUtils.isEmpty(entity.Typeid)  || TextUtils.isEmpty(entity.Msg_id)) {
                return;
            }
                //打开消息页面
                context.startActivity(new Intent(context, MessageNewActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Passes title, text and type as extras under the keys "title", "text" and "type" to
     * NotificationService, which does the actual display.
     */
    private void showNotification(Context context, String title, String text, int type) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("type", type);
        context.startService(intent);
    }

    /**
     * Field names match the JSON keys exactly, Typeid and Msg_id, and both are read as strings.
     */
    class ExtraEntity implements Serializable {
        public String Typeid;
        public String Msg_id;
    }

    class SearchMessageEntity implements Serializable {
        public String message;
    }

    /**
     * Response shape whose Data wraps a single message string.
     */
    class SearchMessageResponse extends BaseResponse {
        public SearchMessageEntity Data;
    }

    // 打印所有的 intent extra 数据
    private String extrasToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty extra adds no line, and the loop moves on to the next key.
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                // If the JSON does not parse, only an error is logged, and lines already appended
                // stay in the result.
                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        // Each JSON member becomes its own line tagged with the extra key, e.g. a
                        // member Typeid of 4 appends value: [Typeid - 4].
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
