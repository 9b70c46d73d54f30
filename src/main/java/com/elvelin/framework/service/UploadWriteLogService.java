/*
 * When started for a non-seller, this reads the stored seller_id and lists the files in an
 * AnnualMeeting folder on a background thread. Back on the main thread, it starts one upload task
 * for each file that exists. Each upload task puts the seller_id, the file name and the whole file
 * content into a JSON object and posts it with SoapClient. It deletes the file only if the reply
 * parses with Code "0000". Every exception is printed and swallowed, so a file whose upload fails
 * stays on disk and is tried again the next time the service starts.
 */
package com.elvelin.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SellerUtils;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.MaisidiApplication;

import java.io.File;

import org.json.JSONObject;

/**
 * 上传年会日志
 */

public class UploadWriteLogService extends Service {
    /**
     * Shared by every UploadLogTask, which reads it when it builds its payload; it is 0 when the
     * preference was never saved.
     */
    private int seller_id;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!SellerUtils.isSeller()) {
            // Set before the listing task starts, so every upload task it spawns sees this value.
            this.seller_id = PreferenceHelper.getInstance().getPreferences().getInt("seller_id",0);
            new LogFileListTask().execute();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /***
     * 获得日志列表任务
     */
    private class LogFileListTask extends AsyncTask<String,Integer,File[]> {
        @Override
        protected File[] doInBackground(String... params) {
            return listLogFiles(params);
        }

        @Override
        protected void onPostExecute(File[] files) {
            handleFiles(files);
        }

        protected File[] listLogFiles(String... params) {
            File[] listFile = null;
            try {
                // The parent of getFilesDir is the app's own data directory, so the path becomes
                // that directory plus AnnualMeeting.
                File dir = MaisidiApplication.getInstance().getFilesDir().getParentFile();
                String savePath = dir.getPath() + File.separator + "AnnualMeeting" + File.separator;
                File saveFileDir = new File(savePath);
                // Creating the folder first means a fresh install lists an empty folder, and
                // startUploads then returns early; if listFiles returns null anyway, the same
                // early return applies.
                saveFileDir.mkdirs();
                listFile = saveFileDir.listFiles();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return listFile;
        }

        protected void handleFiles(File[] files) {
            try {
                // This runs from onPostExecute on the main thread, which is where each
                // UploadLogTask is created and executed.
                startUploads(files);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void startUploads(File[] files) throws Exception {
            if (files == null || files.length == 0) {
                return;
            }
            for (File file : files) {
                if (file == null || !file.exists()) {
                    continue;
                }
                // 以File[]作为参数数组传入，doInBackground中才能转换为File[]
                new UploadLogTask().execute(new File[]{file});
            }
        }
    }

    /**
     * 上传日志任务
     */
    private class UploadLogTask extends AsyncTask {
        /**
         * Set in upload and read later in deleteIfSuccess; each task instance handles exactly one
         * file, so no other task touches this field.
         */
        File file = null;

        @Override
        protected Object doInBackground(Object[] params) {
            return upload((File[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        protected String upload(File... files) {
            String content = null;
            try {
                file = files[0];
                JSONObject obj = new JSONObject();
                obj.put("AnnualMeetingAction", "upload_annualmeeting_log");
                obj.put("seller_id", seller_id);
                obj.put("logname", file.getName());
                // The whole file is read into memory and sent as a single string field.
                obj.put("logdata", NetworkUtil.readFileToString(file.getPath()));
                SoapClient client = new SoapClient();
                // If any exception is thrown above, content stays null and handleResult still runs
                // with it.
                content = client.postSoap(obj.toString(), ApiConfig.annualMeetingMainMethod, ApiConfig.annualMeetingServiceUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return content;
        }

        protected void handleResult(String content) {
            try {
                deleteIfSuccess(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void deleteIfSuccess(String content) throws Exception {
            BaseResponse response = JsonUtil.fromJson3(content, BaseResponse.class);

            // Only the exact code "0000" counts as success; a null response, a missing code or any
            // other code keeps the file for the next start.
            if (response == null || TextUtils.isEmpty(response.Code) || !response.Code.equals("0000")) {
                return;
            }

            // The boolean result of delete is ignored, so a file that could not be deleted is
            // simply uploaded again on a later start.
            file.delete();
        }
    }

}
