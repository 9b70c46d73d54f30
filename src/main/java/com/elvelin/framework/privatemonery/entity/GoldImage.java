/*
 * A TextView drawn from a background resource and placed in a FrameLayout as a random-sized
 * square; setLocation sizes and positions it, then hides it until a caller shows it.
 */
package com.elvelin.framework.privatemonery.entity;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.RandomUtil;

public class GoldImage extends TextView {

    public GoldImage(Context context, int resid) {
        super(context);
        setBackgroundResource(resid);
    }

    public void setLocation(int xOffset, int leftMargin, int topMargin) {
        // Side is RandomUtil.randomInt(50, 60) times screen density, e.g. 55 at density 2 gives
        // 110 pixels.
        int w = (int) (RandomUtil.randomInt(50, 60)* NetworkUtil.getDensity());
        int h = w;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.gravity = Gravity.LEFT;
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        this.setVisibility(View.INVISIBLE);
        super.setLayoutParams(params);
    }

}
