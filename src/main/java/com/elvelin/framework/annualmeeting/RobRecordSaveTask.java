/*
 * Appends one draw record to a per-seller, per-day file under an AnnualMeeting folder next to the
 * app's files directory; the record is a JSON object string in params[0]. The file holds a single
 * GBK-encoded JSON array. The task creates the file if it is absent, reads the array back, adds
 * one element and rewrites the whole file. It returns true only when every step completed, and any
 * exception leaves the result false.
 */
package com.elvelin.framework.annualmeeting;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.TimeUtil;
import com.u3c4u.b2bapp.MaisidiApplication;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class RobRecordSaveTask extends AsyncTask<String, Void, Boolean> {

    boolean saveSucceeded = false;

    @Override
    protected Boolean doInBackground(String... params) {
        return saveInfoEntity(params);
    }

    protected Boolean saveInfoEntity(String... params) {

        try {

            String androidDataDir = MaisidiApplication.getInstance().getFilesDir().getParentFile().getPath();
            String androidDir = androidDataDir + File.separator + "AnnualMeeting" + File.separator;
            File dir = new File(androidDir);

            dir.mkdirs();
            // The file name is <seller_id>_<yyyyMMdd>_<identifier>.txt, with seller_id 0 when none
            // is stored. All records from one seller on one day therefore share a file.
            String path = androidDir + PreferenceHelper.getInstance().getPreferences().getInt("seller_id", 0) + "_" + TimeUtil.formatTime("yyyyMMdd", System.currentTimeMillis()) + "_" + NetworkUtil.getIdentifier() + ".txt";

            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }

            JSONArray jsonArray;
            String fileString = FileUtils.readFileToString(file, "gbk");
            // A newly created file reads as empty, so it starts a fresh array instead of failing
            // JSON parsing.
            if (TextUtils.isEmpty(fileString))
                jsonArray = new JSONArray();
            else
                jsonArray = new JSONArray(fileString);
            // params[0] must parse as a JSON object. Anything else throws before the write, and
            // the file is left unchanged.
            jsonArray.put(new JSONObject(params[0]));

            FileUtils.write(file, jsonArray.toString(), "gbk");
            saveSucceeded = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return saveSucceeded;
    }

}
