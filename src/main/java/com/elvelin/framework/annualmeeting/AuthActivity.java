/*
 * Runs a two-step verification screen: the user first picks, crops and uploads a picture, then
 * checks account authorization against the annual-meeting service, after which confirm broadcasts
 * a refresh and closes the screen. Each step's completion is stored as a boolean in SellerPrefs
 * and mirrored in the enabled state, image and Boolean tag of its button, so onClick can allow
 * login only after upload and confirm only after both. Network calls run in AsyncTasks that post a
 * JSON string through SoapClient, and their replies are parsed on the UI thread by
 * handleUploadResponse or getData. An authorization reply of 3 opens a dialog asking for a user
 * and password, and that submission's reply goes back through getData.
 */
package com.elvelin.framework.annualmeeting;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.annualmeeting.Entity.AuthResponse;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SellerPrefs;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.soundcloud.android.crop.Crop;
import com.u3c4u.b2bapp.R;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Header image whose height is recalculated from the loaded image's aspect ratio.
     */
    private SimpleDraweeView annualmeeting_auth_top;

    /**
     * Authorization button; its tag holds Boolean true once authorization has succeeded, and
     * onClick reads that tag.
     */
    private ImageView annualmeeting_auth_login;

    /**
     * Upload button; its tag holds Boolean true once the upload has succeeded, which both the
     * login and confirm clicks require.
     */
    private ImageView annualmeeting_auth_upload;

    /**
     * Confirm button; it finishes the flow only when both other tags are true.
     */
    private TextView annualmeeting_auth_confirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annualmeeting_auth);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().show();
        // The custom action bar view fills the bar and is centered; DISPLAY_SHOW_CUSTOM replaces
        // the default title with it.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(view, lp);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.annualmeeting_auth_title);

        // initView must run before initEvent, because initEvent sets listeners on the button
        // fields that initView fills.
        initView();
        initEvent();
    }

    private void initEvent() {
        this.annualmeeting_auth_login.setOnClickListener(this);
        this.annualmeeting_auth_upload.setOnClickListener(this);
        this.annualmeeting_auth_confirm.setOnClickListener(this);
    }

    private void initView() {
        // userEntity is loaded here and read later on background threads for its seller id.
        this.userEntity = UserEntityStore.loadUserEntity();
        this.annualmeeting_auth_top = (SimpleDraweeView) findViewById(R.id.annualmeeting_auth_top);
        this.annualmeeting_auth_login = (ImageView) findViewById(R.id.annualmeeting_auth_login);
        this.annualmeeting_auth_upload = (ImageView) findViewById(R.id.annualmeeting_auth_upload);
        this.annualmeeting_auth_confirm = (TextView) findViewById(R.id.annualmeeting_auth_confirm);

        // Restores saved state: when done, the button is disabled, shows the "login1" image and
        // carries tag true; otherwise it is enabled with the plain image and tag false.
        boolean is_annualmeeting_auth = SellerPrefs.getInstance().getPrefs().getBoolean("is_annualmeeting_auth", false);
        this.annualmeeting_auth_login.setEnabled(!is_annualmeeting_auth);
        this.annualmeeting_auth_login.setImageResource(is_annualmeeting_auth ? R.drawable.annualmeeting_auth_login1 : R.drawable.annualmeeting_auth_login);
        this.annualmeeting_auth_login.setTag(is_annualmeeting_auth);

        // Same restoration for the upload step, so reopening the screen keeps an earlier
        // successful upload.
        boolean is_annualmeeting_upload = SellerPrefs.getInstance().getPrefs().getBoolean("is_annualmeeting_upload", false);
        this.annualmeeting_auth_upload.setEnabled(!is_annualmeeting_upload);
        this.annualmeeting_auth_upload.setImageResource(is_annualmeeting_upload ? R.drawable.annualmeeting_auth_upload1 : R.drawable.annualmeeting_auth_upload);
        this.annualmeeting_auth_upload.setTag(is_annualmeeting_upload);

        BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    final ImageInfo imageInfo,
                    Animatable animatable) {
                setTopImageSize(id, imageInfo, animatable);
            }

            public void setTopImageSize(String id
                    , ImageInfo imageInfo
                    , Animatable animatable) {
                if (imageInfo != null) {
                    int width = imageInfo.getWidth();
                    int height = imageInfo.getHeight();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) annualmeeting_auth_top.getLayoutParams();
                    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    // Scales height so the image spans the full width while keeping its
                    // proportions, using index 0 of NetworkUtil.getScreenSize() as the width.
                    // Example: a 750×300 image with a screen value of 1080 gives 300 × 1080 / 750
                    // = 432.
                    layoutParams.height = (int) ((float) height * NetworkUtil.getScreenSize()[0] / width);
                    annualmeeting_auth_top.setLayoutParams(layoutParams);
                }
            }
        };

        // The header image comes from a fixed remote URI; the listener resizes the view once the
        // final image arrives.
        Uri uri_1 = Uri.parse("http://www.mall.example/annual2016/imgs/index_back_top.png");
        AbstractDraweeController controller_1 = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setUri(uri_1)
                .build();

        this.annualmeeting_auth_top.setController(controller_1);
    }

    /**
     * Executed with a one-element String array holding the resolved path of the cropped image,
     * which uploadLogo sends as logofile under the fixed name IMAGENAME.
     */
    public class UploadLogoTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return uploadLogo((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            String result = (String) o;
            handleResult(result);
        }

        protected String uploadLogo(String... params) {
            String result = null;
            try {
                JSONObject json = new JSONObject();
                json.put("UploadAction", "seller_add_logo");
                json.put("seller_id", userEntity.getSeller_id());
                json.put("logoName", IMAGENAME);
                json.put("logofile", params[0]);
                String logJson = json.toString();
                SoapClient client = new SoapClient();
                // The result stays null when building the JSON throws, and that null is still
                // passed on to handleUploadResponse.
                result = client.postSoap(logJson, ApiConfig.uploadMethod, ApiConfig.uploadServiceUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Exceptions from parsing or updating the views are caught and printed so a bad reply does
         * not crash the activity.
         */
        protected void handleResult(String reply) {
            try {
                handleUploadResponse(reply);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void handleUploadResponse(String reply) {
            // The progress dialog is hidden first so it closes even when parsing the reply fails.
            hideProgressDialog();
            StringResponse authResponse = JsonUtil.fromJson3(reply, StringResponse.class);
            // Only Code "0000" counts as success and marks the upload done in prefs and on the
            // button; otherwise the server Message is shown, or a generic request error when there
            // is none.
            if (authResponse != null && !TextUtils.isEmpty(authResponse.Code) && authResponse.Code.equals("0000")) {
                SellerPrefs.getInstance().putBoolean("is_annualmeeting_upload", true);
                annualmeeting_auth_upload.setEnabled(false);
                annualmeeting_auth_upload.setImageResource(R.drawable.annualmeeting_auth_upload1);
                annualmeeting_auth_upload.setTag(true);
            } else if (authResponse != null && !TextUtils.isEmpty(authResponse.Message)) {
                showToast(authResponse.Message);
            } else {
                showToast(R.string.requesterror);
            }
        }
    }

    /**
     * Shared by FetchAccountTask and SubmitAccountTask. On Code "0000" it shows Data.msg and
     * branches on Data.is_auth: 1 marks the user authorized and saves user_name, 2 and 3 leave the
     * button enabled with tag false, and 3 also opens the account dialog. Any other is_auth value
     * changes nothing beyond the toast.
     */
    private void getData(String result) throws Exception {
        // Hidden before parsing so the progress dialog closes even when the reply cannot be read.
        hideProgressDialog();
        AuthResponse authResponse = JsonUtil.fromJson3(result, AuthResponse.class);
        if (authResponse != null && !TextUtils.isEmpty(authResponse.Code) && authResponse.Code.equals("0000")) {
            showToast(authResponse.Data.msg);
            switch (authResponse.Data.is_auth) {
                case 1:
                    SellerPrefs.getInstance().putBoolean("is_annualmeeting_auth", true);
                    SellerPrefs.getInstance().putString("annualmeeting_auth_name", authResponse.Data.user_name);
                    annualmeeting_auth_login.setEnabled(false);
                    annualmeeting_auth_login.setImageResource(R.drawable.annualmeeting_auth_login1);
                    annualmeeting_auth_login.setTag(true);
                    break;
                case 2:
                case 3:
                    // 3: ask the user for the OA account
                    if(authResponse.Data.is_auth==3){
                        showDialog();
                    }
                    annualmeeting_auth_login.setEnabled(true);
                    annualmeeting_auth_login.setImageResource(R.drawable.annualmeeting_auth_login);
                    annualmeeting_auth_login.setTag(false);
                    break;
            }
        } else {
            if (authResponse != null && !TextUtils.isEmpty(authResponse.Message)) {
                showToast(authResponse.Message);
            } else {
                showToast(R.string.requesterror);
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its two buttons. Confirm checks
     * the trimmed user before the password and toasts whichever is empty; with both present it
     * runs SubmitAccountTask(user, pwd), whose reply goes through getData and can reopen this
     * dialog if is_auth is again 3.
     */
    private void showDialog() {

        AppCompatDialog dialog = new AppCompatDialog(this);
        dialog.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.dialog_auth, null);
        EditText editText1 = (EditText) view.findViewById(R.id.dialog_user);
        EditText editText2 = (EditText) view.findViewById(R.id.dialog_pwd);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user = editText1.getText().toString().trim();
                String pwd = editText2.getText().toString().trim();
                if (TextUtils.isEmpty(user)) {
                    showToast(R.string.annualmeeting_auth_oa_user_tip);
                } else if (TextUtils.isEmpty(pwd)) {
                    showToast(R.string.annualmeeting_auth_oa_pwd_tip);
                } else {
                    dialog.dismiss();
                    showProgressDialog(R.string.loading);
                    new SubmitAccountTask().execute(user, pwd);
                }
            }
        });
        dialog.setContentView(view);
        dialog.setTitle(R.string.annualmeeting_auth_oa);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.annualmeeting_auth_login:
                // A missing or non-Boolean tag counts as not done, so authorization is refused
                // until an upload has succeeded.
                if (this.annualmeeting_auth_upload.getTag() == null || !(this.annualmeeting_auth_upload.getTag() instanceof Boolean) || !(boolean) this.annualmeeting_auth_upload.getTag()) {
                    showToast(R.string.annualmeeting_auth_upload_tip);
                    return;
                }
                showProgressDialog(R.string.loading);
                // No arguments are needed; fetchAccount builds its request from userEntity alone.
                new FetchAccountTask().execute();
                break;
            case R.id.annualmeeting_auth_upload:
                // Picking is refused unless NetworkUtil.isSdCardMounted reports storage as
                // mounted.
                if (!NetworkUtil.isSdCardMounted()) {
                    showToast(R.string.annualmeeting_auth_upload_mounted_error);
                    return;
                }
                Intent intent = new Intent(this, MultiImageSelectorActivity.class);
                // 是否显示拍摄图片
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                // 最大可选择图片数量
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
                // 选择模式
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
                // The same request code is matched in onActivityResult to send the chosen image to
                // the cropper.
                startActivityForResult(intent, 0x23ca);
                break;
            case R.id.annualmeeting_auth_confirm:
                // Confirm requires the upload first and then the authorization, each failing with
                // its own tip.
                if (this.annualmeeting_auth_upload.getTag() == null || !(this.annualmeeting_auth_upload.getTag() instanceof Boolean) || !(boolean) this.annualmeeting_auth_upload.getTag()) {
                    showToast(R.string.annualmeeting_auth_upload_tip);
                    return;
                }
                if (this.annualmeeting_auth_login.getTag() == null || !(this.annualmeeting_auth_login.getTag() instanceof Boolean) || !(boolean) this.annualmeeting_auth_login.getTag()) {
                    showToast(R.string.annualmeeting_auth_login_tip);
                    return;
                }
                // Broadcasts the refresh action before closing so a listening screen can reload.
                sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_DISCOVERY_AUTO_REFRESH"));
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result flow: the image selector returns under 0x23ca and starts cropping; the crop
        // returns under Crop.REQUEST_CROP, where the path is resolved and the upload starts.
        switch (requestCode) {
            case Crop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    // Progress is shown before the checks, so each early return below hides it
                    // again.
                    showProgressDialog(R.string.loading);

                    Uri output = Crop.getOutput(data);
                    String fileStr = output.getPath();
                    File file = new File(fileStr);
                    // A missing crop output ends the step without a message.
                    if (file == null || !file.exists()) {
                        hideProgressDialog();
                        return;
                    }

                    // The resolved path is what gets uploaded; a null or empty result shows the
                    // pick-error toast instead.
                    String str = NetworkUtil.resolveImagePath(fileStr);
                    if (str == null || TextUtils.isEmpty(str)) {
                        hideProgressDialog();
                        showToast(R.string.annualmeeting_auth_upload_pick_error);
                        return;
                    }

                    new UploadLogoTask().execute(new String[]{str});
                }
                break;
            case 0x23ca:
                // -1 is the value of RESULT_OK; only the first path is used, matching the
                // single-select mode set when the selector was launched.
                if (resultCode == -1) {
                    List<String> paths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                    File file = new File(paths.get(0));
                    Uri uri = Uri.fromFile(file);
                    NetworkUtil.startImageCrop(AuthActivity.this, uri);
                }
                break;
        }
    }

    /**
     * Sends the account the user typed in the dialog: params[0] is the user and params[1] the
     * password, in the order showDialog passes them.
     */
    private class SubmitAccountTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return submitAccount(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String submitAccount(String... params) {
            String result = null;
            try {
                JSONObject json = new JSONObject();
                json.put("AnnualMeetingAction", "set_oa_elvelin_account");
                json.put("seller_id", userEntity.getSeller_id());
                json.put("asd_user_no", params[0]);
                json.put("asd_pwd", params[1]);
                SoapClient client = new SoapClient();
                // Any exception is caught and printed, leaving result null for getData.
                result = client.postSoap(json.toString(), ApiConfig.annualMeetingMainMethod, ApiConfig.annualMeetingServiceUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handleResult(String reply) {
            try {
                getData(reply);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-checks authorization for this seller with authtype 2; the reply is handled by getData
     * like a dialog submission.
     */
    private class FetchAccountTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return fetchAccount(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String fetchAccount(String... params) {
            String result = null;
            try {
                JSONObject json = new JSONObject();
                json.put("AnnualMeetingAction", "get_elvelin_account");
                json.put("seller_id", userEntity.getSeller_id());
                json.put("authtype", 2);
                SoapClient client = new SoapClient();
                result = client.postSoap(json.toString(), ApiConfig.annualMeetingMainMethod, ApiConfig.annualMeetingServiceUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handleResult(String reply) {
            try {
                getData(reply);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fixed logoName sent with every upload.
     */
    private static final String IMAGENAME = "headerimg.jpg";

    /**
     * Set in initView and read by the background tasks for seller_id.
     */
    private UserEntity userEntity;
}
