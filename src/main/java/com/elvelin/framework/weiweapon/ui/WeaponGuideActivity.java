/*
 * Shows the shop logo and a QR code of the shop address, both read from shared preferences under
 * "ShopImgUrl" and "shopurl", and lets the user save the code image. The bitmap is kept in qrCode
 * so the save button writes the same image that is on screen.
 */
package com.elvelin.framework.weiweapon.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.u3c4u.b2bapp.R;

/**
 * 微武器：店铺 logo（ShopImgUrl）和店铺地址（shopurl）的二维码，可保存到相册用于宣传。
 */
public class WeaponGuideActivity extends SuperActivity {
    private Bitmap qrCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weapon_guide);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.s3_weapon_title);
        findViewById(R.id.actionbar_back).setOnClickListener(v -> finish());
        ImageLoaderUtil.displayImage(this, PreferenceHelper.getInstance().getPreferences().getString("ShopImgUrl", null),
                (ImageView) findViewById(R.id.s3_logo));
        // Errors while creating or showing the code are only logged, so the page still opens. A
        // missing "shopurl" preference is encoded as an empty string.
        try {
            qrCode = NetworkUtil.createQrCode(null, PreferenceHelper.getInstance().getPreferences().getString("shopurl", ""));
            ((ImageView) findViewById(R.id.s3_qr)).setImageBitmap(qrCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.s3_submit).setOnClickListener(v -> {
            // If saving fails, the error is logged and no toast is shown.
            try {
                NetworkUtil.saveImage(this, qrCode);
                showToast(R.string.s3_weapon_saved);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
