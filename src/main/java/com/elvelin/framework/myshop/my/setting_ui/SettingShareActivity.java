/*
 * Edits a share message of at most 50 characters and keeps an "n/50" counter in step with the
 * field. onCreate sets up the action bar, then initView binds the views, prefills from shopName if
 * it has text, and shows the starting count. addListener wires the clear button and a TextWatcher.
 * The watcher cuts any over-long text in onTextChanged, and afterTextChanged redraws the counter
 * from currentSize, which the clear handler also resets.
 */
package com.elvelin.framework.myshop.my.setting_ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.entity.MyShopEntity;
import com.u3c4u.b2bapp.R;

public class SettingShareActivity extends SuperActivity implements View.OnClickListener {

    EditText setNameEv;
    ImageButton imageButton;
    TextView sizeTv;
    String shopName;
    /**
     * The single limit used for cutting text and for the counter's denominator.
     */
    private int maxLen = 50;
    /**
     * Shared by the watcher callbacks and the clear handler; afterTextChanged shows whatever value
     * onTextChanged last stored.
     */
    int currentSize = 0;
    MyShopEntity myShopEntity = new MyShopEntity();

    UserEntity userEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myshop_set_shop_name);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().show();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(view, params);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        this.findViewById(R.id.actionbar_back).setOnClickListener(this);
        this.findViewById(R.id.option_text).setOnClickListener(this);

        this.findViewById(R.id.option_text).setVisibility(View.VISIBLE);

        ((TextView)this.findViewById(R.id.actionbar_title)).setText("设置分享语");
        ((TextView)this.findViewById(R.id.option_text)).setText("完成");

        getData();
        initView();
        addListener();
    }

    private void getData() {
    }

    private void initView() {
        setNameEv = (EditText) findViewById(R.id.myshop_set_shop_name_et);
        imageButton = (ImageButton) findViewById(R.id.myshop_set_shop_name_imgBtn);
        sizeTv = (TextView) findViewById(R.id.myshop_set_shop_name_tv);

        setNameEv.setHint("请在此输入您要设置的分享语");

        // Prefills only when shopName has text. Otherwise the hint shows and the counter starts at
        // 0/50.
        if (!TextUtils.isEmpty(shopName) && !"".equals(shopName)) {
            setNameEv.setText(shopName);
        }
        currentSize = setNameEv.getText().length();
        sizeTv.setText(currentSize + "/" + maxLen);
    }

    private void addListener() {

        imageButton.setOnClickListener(this);
        setNameEv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the field's live Editable, so the length matches what setText below will
                // replace.
                Editable editable = setNameEv.getText();
                currentSize = editable.length();

                if (currentSize > maxLen) {
                    // The cursor end is saved because setText moves it. It is clamped afterwards:
                    // a cursor at 52 in 52 characters becomes 50.
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();

                    String newStr = str.substring(0, maxLen);
                    // setText re-enters this watcher. The inner pass sees 50 characters, skips
                    // this branch and sets currentSize to 50, so pasting 52 characters ends
                    // showing "50/50".
                    setNameEv.setText(newStr);
                    editable = setNameEv.getText();

                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after every edit, including the inner pass caused by truncation.
                sizeTv.setText(currentSize + "/" + maxLen);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.myshop_set_shop_name_imgBtn:
                // Clears shopName as well as the field's text, which is emptied in place.
                shopName = "";
                setNameEv.getText().clear();
                Editable editable = setNameEv.getText();

                // After the clear the length is 0, so the counter below shows "0/50".
                currentSize = editable.length();

                if (currentSize > maxLen) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();

                    String newStr = str.substring(0, maxLen);
                    setNameEv.setText(newStr);
                    editable = setNameEv.getText();

                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }

                sizeTv.setText(currentSize + "/" + maxLen);

                break;

        }

    }

}
