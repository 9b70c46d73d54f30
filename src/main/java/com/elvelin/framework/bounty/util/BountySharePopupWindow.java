/*
 * Builds the bottom share sheet. It inflates one of two layouts by type code, hides items per
 * code, and wires every share item to the single listener the caller supplies. It also starts
 * DownloadBitmapTask to fetch the user logo into mBitmap. One second later, a posted runnable
 * reads mBitmap, falls back to the bundled logo, scales it, and has NetworkUtil.showQrCode draw a
 * QR code for the share URL into the bounty image. Lifting a finger above the sheet's panel
 * dismisses the window.
 */
package com.elvelin.framework.bounty.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.widget.WBShareItemView;
import com.google.zxing.WriterException;
import com.u3c4u.b2bapp.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 分享弹窗
 */
public class BountySharePopupWindow extends PopupWindow {
    /**
     * Shared state: the download task writes it on completion, and the delayed runnable reads it
     * and replaces it with the scaled copy.
     */
    Bitmap mBitmap;
    private View mMenuView;

    @SuppressLint("InflateParams")
    public BountySharePopupWindow(final Activity activity, View.OnClickListener itemsOnClick, final String shareUrl, String type) {
        super(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        // Only "1" selects the quick layout; every other value, including "2" and "3", uses the
        // bounty layout.
        if (type.equals("1")) {
            mMenuView = inflater.inflate(R.layout.quick_share_popupwindow, null);
        } else {
            mMenuView = inflater.inflate(R.layout.bounty_share_popupwindow, null);
        }
        final ImageView bounty_img = (ImageView) mMenuView.findViewById(R.id.bounty_img);
        LinearLayout weixin = (LinearLayout) mMenuView.findViewById(R.id.weixin);
        LinearLayout weixinfriend = (LinearLayout) mMenuView.findViewById(R.id.weixinfriend);
        LinearLayout qq = (LinearLayout) mMenuView.findViewById(R.id.qq);
        LinearLayout qzoneshare = (LinearLayout) mMenuView.findViewById(R.id.qzoneshare);
        LinearLayout xinlang = (LinearLayout) mMenuView.findViewById(R.id.xinlang);
        LinearLayout dunxin = (LinearLayout) mMenuView.findViewById(R.id.dunxin);
        LinearLayout lianjie = (LinearLayout) mMenuView.findViewById(R.id.lianjie);
        LinearLayout checkerweima = (LinearLayout) mMenuView.findViewById(R.id.checkerweima);

        // Codes "1" and "3" hide the QR, link and SMS items with INVISIBLE, so they keep their
        // space, and remove the image entirely. "2" only removes the image. Any other code leaves
        // everything visible.
        if (type.equals("1")) {
            checkerweima.setVisibility(View.INVISIBLE);
            lianjie.setVisibility(View.INVISIBLE);
            dunxin.setVisibility(View.INVISIBLE);
            bounty_img.setVisibility(View.GONE);
        } else if (type.equals("2")) {
            bounty_img.setVisibility(View.GONE);
        } else if (type.equals("3")) {
            checkerweima.setVisibility(View.INVISIBLE);
            lianjie.setVisibility(View.INVISIBLE);
            dunxin.setVisibility(View.INVISIBLE);
            bounty_img.setVisibility(View.GONE);
        }

        // 新浪微博
        final WBShareItemView webpageView = (WBShareItemView) mMenuView.findViewById(R.id.share_webpage_view);
        webpageView.initWithRes(R.drawable.logo,
                R.string.weibosdk_demo_share_webpage_title, R.string.weibosdk_demo_share_webpage_desc, R.string.weibosdk_demo_share_webpage_desc);

        String userLogo = PreferenceHelper.getInstance().getPreferences().getString("myUser_logo", null);
        // Runs asynchronously; its result reaches mBitmap in time only if it finishes before the
        // runnable below fires.
        new DownloadBitmapTask().execute(userLogo);

        // 设置二维码图片
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                if (mBitmap == null)
                    mBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo);

                int logoSize = 40; //logo size
                Matrix matrix = new Matrix();
                final float SCALE = 2.0F;
                // Same 40 × 2 = 80 pixel target as in the dispatcher: a 200×200 logo gets factor
                // 0.4 on both axes.
                matrix.setScale(logoSize * SCALE / mBitmap.getWidth(), logoSize * SCALE / mBitmap.getHeight());
                mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, false);

                //获取二维码图片
                try {
                    NetworkUtil.showQrCode(mBitmap, shareUrl, bounty_img);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        };
        // The one-second delay gives the logo download time to finish. If it has not, the bundled
        // logo is used, and a later result only overwrites mBitmap without redrawing.
        handler.postDelayed(runnable, 1000);

        weixin.setOnClickListener(itemsOnClick);
        weixinfriend.setOnClickListener(itemsOnClick);
        qq.setOnClickListener(itemsOnClick);
        qzoneshare.setOnClickListener(itemsOnClick);
        xinlang.setOnClickListener(itemsOnClick);
        dunxin.setOnClickListener(itemsOnClick);
        lianjie.setOnClickListener(itemsOnClick);
        checkerweima.setOnClickListener(itemsOnClick);
        webpageView.setOnClickListener(itemsOnClick);

        // 设置弹出窗口的View
        this.setContentView(mMenuView);
        // 设置弹出窗口的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗口的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗口可点击
        this.setFocusable(true);
        // 设置弹出窗口动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗口的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // The panel's top edge in mMenuView coordinates. A finger lifted above it, e.g. at
                // y 120 with a top of 300, counts as a tap outside and closes the window.
                // Returning true consumes every touch that reaches the root view.
                int height = mMenuView.findViewById(R.id.share_popupWindow).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }



    /**
     * Same download-and-decode steps as the dispatcher's SaveQrCodeTask, but the result is only
     * stored.
     */
    class DownloadBitmapTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... url) {

            Bitmap bitmap = null;
            try {
                URL aURL = new URL(url[0]);
                LogUtil.log("------------->", aURL + "");
                HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
                InputStream is = null;
                try {
                conn.connect();

                int length = conn.getContentLength();
                is = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }

                bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
                        baos.size());

                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {

                        }
                    }
                    // The connection exists once openConnection returns, so this inner finally
                    // always disconnects it; errors still reach the outer catch, which leaves
                    // bitmap null.
                    conn.disconnect();
                }

            } catch (Exception e) {

            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            applyBitmap(result);
        }

        protected void applyBitmap(Bitmap result) {
            super.onPostExecute(result);

            // A null result also overwrites mBitmap; the runnable treats null as a cue to use the
            // bundled logo.
            mBitmap = result;
        }
    }
}
