/*
 * Downloads the annual-meeting session list as text on a background thread. Back on the UI thread
 * it parses the text into a MeetingResponse, stores it as JSON under "annualmeeting_info" in
 * SellerPrefs, and then broadcasts annualMeetingShakeStartAction. ShakeActivity starts this task
 * and listens for that broadcast, then reads the stored JSON back to check the session's time
 * window, so the prefs write has to happen before the broadcast.
 */
package com.elvelin.framework.annualmeeting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.http.response.MeetingResponse;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.SellerPrefs;
import com.u3c4u.b2bapp.MaisidiApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("StaticFieldLeak")
public class MeetingInfoTask extends AsyncTask<String, Void, String> {

    private String logTag = getClass().getSimpleName();

    @Override
    protected String doInBackground(String... params) {
        return getYjInfo(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handlerJson(result);
    }

    protected String getYjInfo(String... params) {

        // The URL is fixed and the params are ignored.
        String url = "http://www.b2b-shop.example/asd2016/app_hbyj.txt";
        // This stays null if the request or the read throws, and handlerJson then logs the fetch
        // as failed.
        String result = null;

        try {
            HttpEntity mHttpEntity = new DefaultHttpClient().execute(new HttpGet(url)).getEntity();
            BufferedHttpEntity mBufferedHttpEntity = new BufferedHttpEntity(mHttpEntity);
            InputStream inputStream = mBufferedHttpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets its newline added back, and a
                // non-empty result always ends with one.
                response.append(line).append("\n");
            }
            result = response.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    protected void handlerJson(String result) {

        try {
            LogUtil.log(logTag, "获取场次信息" + (TextUtils.isEmpty(result) ? "失败" : "成功"));

            MeetingResponse meetingInfo = JsonUtil.fromJson3(result, MeetingResponse.class);

            SellerPrefs.getInstance().putString("annualmeeting_info", JsonUtil.toJson2(meetingInfo));

            // This is reached whenever the parse and store above do not throw, even after a failed
            // fetch. The receiver then finds the stored data unusable and reports it with a toast.
            MaisidiApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.annualMeetingShakeStartAction));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
