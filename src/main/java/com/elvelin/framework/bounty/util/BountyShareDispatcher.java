/*
 * Turns a set of share data into a bottom share sheet and sends each tapped item down its own
 * sharing path. The constructor only stores the title, link, description, image, type codes and
 * the IWXAPI handle. show() must run next, because it builds the BountySharePopupWindow that the
 * click listener dismisses on every tap. The listener then passes the stored fields to a
 * per-service helper, opens the SMS composer, copies the link, or starts SaveQrCodeTask. That task
 * downloads the user logo off the main thread, then renders and saves a QR code for the share
 * link.
 */
package com.elvelin.framework.bounty.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.QqShareHelper;
import com.elvelin.framework.pickshopping.util.WeChatShareHelper;
import com.elvelin.framework.pickshopping.util.WeiboShareHelper;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PackageUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 赏金分享
 */
public class BountyShareDispatcher {
    Activity activity;
    String shareTitle;
    String shareDesc;
    String shareUrl;
    String shareImage;
    int shareType;
    IWXAPI wxApi;
    /**
     * Set by show(); the click listener closes it before handling any item.
     */
    BountySharePopupWindow popupWindow;
    /**
     * Passed to the popup, which picks its layout and hides items by comparing this value with
     * "1", "2" and "3".
     */
    String posterType;
    /**
     * Only compared with "1", and only when the SMS item is tapped.
     */
    String smsType;
    /**
     * Re-read from preferences on each QR-code tap and passed to SaveQrCodeTask as the URL to
     * download.
     */
    String userLogo;

    public BountyShareDispatcher(Activity context, String title, IWXAPI wxApi, String url, String desc, String img, int shareType, String posterType, String smsType) {
        this.activity = context;
        this.shareTitle = title;
        this.wxApi = wxApi;
        this.shareUrl = url;
        this.shareDesc = desc;
        this.shareImage = img;
        this.shareType = shareType;
        this.posterType = posterType;
        this.smsType = smsType;
    }

    /**
     * Builds a new popup on every call, so each call starts its own logo download and delayed QR
     * render; rootView only anchors the window at bottom centre.
     */
    public void show(View rootView) {
        this.popupWindow = new BountySharePopupWindow(this.activity, clickListener, shareUrl, posterType);
        this.popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);//设置layout在PopupWindow中显示的位置
    }

    /**
     * 为弹出窗口实现监听类
     */

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dismissed first, so the sheet closes whatever the tapped id is, including ids that
            // match no case below.
            popupWindow.dismiss();
            switch (v.getId()) {
                case R.id.weixin:
                    // The last WeChatShareHelper argument picks the target, 0 or 1 as the Chinese
                    // comments mark. When the package is missing, a message with what 0 carrying a
                    // string resource id goes to the application handler instead.
                    if(PackageUtil.isPackageInstalled("com.tencent.mm")) {
                        // 0：微信会话
                        new WeChatShareHelper(activity, shareTitle, wxApi, shareUrl, shareDesc, shareImage, 0);
                    }else{
                        Message msg = MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.noweixin);
                        msg.sendToTarget();
                    }

                    break;

                case R.id.weixinfriend:
                    if(PackageUtil.isPackageInstalled("com.tencent.mm")) {
                        // 1：微信朋友圈
                        new WeChatShareHelper(activity, shareTitle, wxApi, shareUrl, shareDesc, shareImage, 1);
                    }else{
                        Message msg = MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.noweixin);
                        msg.sendToTarget();
                    }
                    break;

                case R.id.qq:
                    String qzone_url = shareUrl;
                    // Both QQ items pass shareType through to QqShareHelper unchanged; only the
                    // method called afterwards differs.
                    new QqShareHelper(activity, shareTitle, qzone_url, shareDesc, shareImage, shareType).shareToQq();

                    break;

                case R.id.qzoneshare:
                    String qqShareTitle = shareTitle;
                    new QqShareHelper(activity, qqShareTitle, shareUrl, shareDesc, shareImage, shareType).shareToQzone();
                    break;

                case R.id.xinlang:
                    new WeiboShareHelper(activity, shareTitle, shareUrl, shareDesc, shareImage).startShare();
                    break;

                case R.id.dunxin:
                    // With smsType "1" a fixed Chinese invitation sentence follows the link; any
                    // other value sends the bare link.
                    if (smsType.equals("1")) {
                        String smsContent = shareUrl + "诚邀您一起来创业，一起赚钱！";
                        sendSms(smsContent);
                    } else {
                        sendSms(shareUrl);
                    }

                    break;

                case R.id.lianjie:
                    ClipboardUtil.copyText(activity, shareUrl);
                    break;

                case R.id.checkerweima:
                    //保存二维码到本地

                    userLogo = PreferenceHelper.getInstance().getPreferences().getString("myUser_logo", null);
                    new SaveQrCodeTask().execute(userLogo);
                    break;
            }
        }
    };


    /**
     * 发信息
     */
    private void sendSms(String smsBody) {
        // An empty smsto: URI with ACTION_SENDTO leaves the recipient blank, and the sms_body
        // extra pre-fills the text for the user to edit and send.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", smsBody);
        activity.startActivity(intent);
    }

    /**
     * Downloads on a background thread, then builds and saves the QR image on the main thread; it
     * reads the outer activity and shareUrl.
     */
    class SaveQrCodeTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... url) {

            Bitmap bitmap = null;
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                // Any failure here, including a null or malformed logo URL, is swallowed and
                // leaves bitmap null, which saveQrCode then replaces with the bundled logo.
                URL aURL = new URL(url[0]);
                LogUtil.log("------------->", aURL + "");
                conn = (HttpURLConnection) aURL.openConnection();
                conn.connect();

                int length = conn.getContentLength();
                is = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024];
                int len = 0;
                // Reads the whole body into memory in 1 KB chunks before decoding, so the decoder
                // sees the full image whatever the reported content length.
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }

                bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
                        baos.size());

            } catch (Exception e) {

            } finally {
                // Stream and connection are closed whether the read succeeded or not.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {

                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            saveQrCode(result);
        }

        protected void saveQrCode(Bitmap result) {
            super.onPostExecute(result);
            // Only used to build the success message text; the image itself is written by
            // NetworkUtil.saveImage.
            File file = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);

            //头像获取失败时使用默认logo
            if (result == null) {
                result = BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo);
            }

            // Scales the logo to 40 × 2 = 80 pixels per side. A 160×120 source gets factors 0.5
            // and about 0.667, giving 80×80, so non-square logos are stretched.
            int logoSize = 40; //logo size
            Matrix matrix = new Matrix();
            final float SCALE = 2.0F;
            matrix.setScale(logoSize * SCALE / result.getWidth(), logoSize * SCALE / result.getHeight());
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, false);

            try {
                // Any exception from QR creation or saving is printed, and the success message is
                // then not posted.
                Bitmap qr_bitmap = NetworkUtil.createQrCode(result, shareUrl);
                //保存图片到本地
                NetworkUtil.saveImage(activity, qr_bitmap);
                MaisidiApplication.getInstance().handler.obtainMessage(0, "保存成功" + file + File.separator + "yng.jpg").sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
