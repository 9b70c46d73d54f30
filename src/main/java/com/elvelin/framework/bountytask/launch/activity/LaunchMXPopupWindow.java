/*
 * Shows a bottom popup where the seller types a rejection reason. The window never holds the text
 * itself: each edit writes the full current text to the launch_mx_txt preference, and callers read
 * it from there. Both buttons share one listener supplied by the caller, which tells them apart by
 * view id and decides whether to send or dismiss.
 */
package com.elvelin.framework.bountytask.launch.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.elvelin.framework.util.PreferenceHelper;
import com.u3c4u.b2bapp.R;

/**
 * 驳回理由弹窗：输入的理由随时存入 launch_mx_txt，按钮 mx_popup_btn1（返回）/ mx_popup_btn2（发送）交给调用方处理。
 */
public class LaunchMXPopupWindow extends PopupWindow {

    public LaunchMXPopupWindow(Activity activity, View.OnClickListener itemsOnClick) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.launch_mx_popup, null);
        // The back and send buttons get the same listener, so the caller must switch on the
        // clicked view's id.
        view.findViewById(R.id.mx_popup_btn1).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.mx_popup_btn2).setOnClickListener(itemsOnClick);
        ((EditText) view.findViewById(R.id.mx_popup_txt)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole field is stored on every change, so the preference always holds the
                // latest text and never a fragment of it.
                PreferenceHelper.getInstance().putString("launch_mx_txt", s.toString());
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Making the window focusable lets the EditText inside it receive keyboard input.
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        // A fully transparent background leaves the inflated layout's own appearance visible, with
        // no window frame drawn around it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
