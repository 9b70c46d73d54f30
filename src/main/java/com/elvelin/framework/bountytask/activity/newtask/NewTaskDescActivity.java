/*
 * Builds the first step of a reward-task editor, where the seller enters a title, a cropped icon,
 * a description, sample images with minimum and maximum counts, and a mobile number that can
 * receive a code. Every input is validated and copied into one shared RewardTaskEntity. Large
 * sample images are then compressed one at a time, from the last one back to the first, before the
 * entity is passed to NewTaskSetActivity. An existing task can arrive in the intent: a rejected
 * task (state 3) shows the review feedback and a cancel option, and a task in state 5 or 6 is
 * reset so it is saved as a new one. Picker, crop and next-step results come back through
 * onActivityResult, and a broadcast can close the screen from elsewhere.
 */
package com.elvelin.framework.bountytask.activity.newtask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bountytask.activity.newtask.entity.ImgEntity;
import com.elvelin.framework.bountytask.activity.newtask.entity.RewardTaskEntity;
import com.elvelin.framework.bountytask.adapter.ImgAdapter;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.BitmapUtils2;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.web.WebViewActivity;
import com.elvelin.framework.widget.FixedGridView;
import com.soundcloud.android.crop.Crop;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;

/**
 * Button clicks for the action bar, the form and the icon all arrive in the shared onClick switch,
 * keyed by view id.
 */
public class NewTaskDescActivity extends SuperActivity implements View.OnClickListener {

    private ImageView state;
    private EditText title;
    private ImageView icon, del;
    private EditText content;
    private TextView content_limit;
    private FixedGridView gridview;
    private TextView content_desc;
    /**
     * Text field for the minimum number of images; on Next it is parsed into entity.min_num_img.
     */
    private EditText min_num_img;//最小数量
    /**
     * Text field for the maximum number of images; on Next it is parsed into entity.img_count, and
     * it must be at least the minimum and no more than 6.
     */
    private EditText max_num_img;//最大数量
    private NestedScrollView scrollView;
    private EditText mobile, code;
    private TextView get_code, mobile_validate;

    /**
     * The task draft the screen edits. It is loaded from the intent or created empty, changed by
     * the pickers and the form, sent to the next screen, and replaced by whatever that screen
     * returns.
     */
    private RewardTaskEntity entity;
    private ImgAdapter adapter;
    private UserEntity userEntity;
    /**
     * The code-request countdown. It is kept as a field so onDestroy can cancel it before it
     * updates a destroyed view.
     */
    private CountDownTimer codeTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newtask_desc);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        // The custom action bar view fills the whole bar, so the back button, title and help icon
        // come from actionbar_view and not from the default toolbar title.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
        View v = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        v.setBackgroundResource(R.drawable.dot_line_bottom);
        getSupportActionBar().setCustomView(v, params);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.bountytask_new_title);
        findViewById(R.id.option_icon).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.option_icon)).setImageResource(R.drawable.ioc_question);
        findViewById(R.id.option_icon).setOnClickListener(this);

        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        state = (ImageView) findViewById(R.id.state);
        title = (EditText) findViewById(R.id.title);
        icon = (ImageView) findViewById(R.id.icon);
        del = (ImageView) findViewById(R.id.del);
        content = (EditText) findViewById(R.id.content);
        content_limit = (TextView) findViewById(R.id.content_limit);
        gridview = (FixedGridView) findViewById(R.id.gridview);
        content_desc = (TextView) findViewById(R.id.content_desc);
        min_num_img = (EditText) findViewById(R.id.min_num_img);
        max_num_img = (EditText) findViewById(R.id.max_num_img);
        mobile = (EditText) findViewById(R.id.mobile);
        get_code = (TextView) findViewById(R.id.get_code);
        code = (EditText) findViewById(R.id.code);
        mobile_validate = (TextView) findViewById(R.id.mobile_validate);

        // The scroll view takes focus before its children and grabs focus on touch, so no EditText
        // is focused (and no keyboard opens) until the user taps a field. Tapping blank space
        // takes focus away from a field being edited.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls
                // normally.
                return false;
            }
        });
        // Starts the counter at 0 characters. The watcher below rewrites it after each edit with
        // the current length of the content text.
        content_limit.setText(String.format(getString(R.string.bountytask_new_desc_desc_limit), 0));
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                content_limit.setText(String.format(getString(R.string.bountytask_new_desc_desc_limit), s.length()));
            }
        });
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        content_desc.setText(String.format(getString(R.string.bountytask_new_desc_img_content), "4001234567"));

        // The receiver lets another screen close this one by sending this action. It is
        // unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.u3c4u.b2bapp.ACTION_FINISH_NEWTASK_DESC");
        registerReceiver(receiver, intentFilter);

        adapter = new ImgAdapter(this, true, true, 6);
        gridview.setAdapter(adapter);

        // The stored user supplies seller_id for the code request and for the cancel request.
        userEntity = UserEntityStore.loadUserEntity();

        // An entity extra means an existing task is being edited. Without one, a blank entity with
        // state -1 is created, and that state is what makes the mobile number required on Next.
        if (getIntent().hasExtra("entity")) {
            entity = (RewardTaskEntity) getIntent().getSerializableExtra("entity");
            initTask();
            // A rejected task (state 3) hides the layout_unvalidate section and shows the number
            // it was registered with, a cancel button and a dialog with the review text.
            if (entity.task_state == 3) {//未通过
                findViewById(R.id.layout_unvalidate).setVisibility(View.GONE);
                findViewById(R.id.mobile_validate).setVisibility(View.VISIBLE);
                findViewById(R.id.cancel).setVisibility(View.VISIBLE);

                showUnpassDialog(entity);

            } else if (entity.task_state == 5 || entity.task_state == 6) {
                entity.task_state = -1;
                entity.id = 0;
            }

        } else {
            entity = new RewardTaskEntity();
            entity.task_state = -1;
        }
    }

    /**
     * Copies the incoming entity into the form. Existing sample images are added to the adapter's
     * own list, which Next later assigns back to entity.img_str.
     */
    private void initTask() {
        title.setText(entity.title);
        ImageLoaderUtil.displayImageWithPlaceholders(this, entity.icon, icon, R.drawable.image_bountymissions_none, R.drawable.image_bountymissions_none, R.drawable.image_bountymissions_none);
        content.setText(entity.content);
        if (entity.img_str != null && entity.img_str.size() > 0) {
            adapter.getList().addAll(entity.img_str);
            adapter.notifyDataSetChanged();
        }
        min_num_img.setText(String.valueOf(entity.min_num_img));
        max_num_img.setText(String.valueOf(entity.img_count));
        mobile.setText(entity.mobile);
        mobile_validate.setText(String.format(getString(R.string.bountytask_new_desc_mobile_validate), entity.mobile));
    }

    private void showUnpassDialog(RewardTaskEntity entity) {
        final AppCompatDialog dialog = new AppCompatDialog(this);
        dialog.setCancelable(false);
        View v = LayoutInflater.from(this).inflate(R.layout.activity_newtask_dialog, null);
        TextView review_content = (TextView) v.findViewById(R.id.review_content);
        review_content.setText(entity.review_content);
        v.findViewById(R.id.i_see).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(v);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles three results: images from the picker, the cropped icon, and the entity returned
        // by the next step (request code 1).
        switch (requestCode) {
            case 9162://返回图片
                if (resultCode == RESULT_OK) {
                    // A flag of 1 means the picker result is for the sample-image grid. Any other
                    // value, including a missing extra that defaults to 0, means a single image
                    // picked for the icon.
                    int tag = data.getIntExtra("flag", 0);
                    if (tag == 1) {
                        int size = adapter.getList().size();
                        // Walks the list from the end so that removing an item doesn't shift the
                        // indices still to be checked. Items with a local imgPath are dropped,
                        // because the picker returns the full new local selection. Items with only
                        // a server img_url stay. Example: [url, path, path] becomes [url] before
                        // the new paths are added.
                        for (; size > 0; size--) {
                            if (!TextUtils.isEmpty(adapter.getList().get(size - 1).imgPath)) {
                                adapter.getList().remove(size - 1);
                            }
                        }
                        ArrayList<String> images = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                        List<ImgEntity> list = new ArrayList<>();
                        ImgEntity entity;
                        for (String imgStr : images) {
                            entity = new ImgEntity();
                            entity.imgPath = imgStr;
                            list.add(entity);
                        }
                        adapter.getList().addAll(list);
                        adapter.notifyDataSetChanged();
                        // The entity shares the adapter's list object, so later changes to the
                        // grid are also seen through entity.img_str.
                        this.entity.img_str = adapter.getList();
                    } else {
                        // 单张图片作为图标，先进入裁剪
                        ArrayList<String> images = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                        // Only the first selected path is used, because the icon picker asks for
                        // one image. The crop result comes back as Crop.REQUEST_CROP.
                        NetworkUtil.startCrop(NewTaskDescActivity.this, Uri.fromFile(new File(images.get(0))));
                    }
                }
                break;
            case Crop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    Uri imgUri = Crop.getOutput(data);
                    String cPath = imgUri.getPath();
                    File file = new File(cPath);

                    // If the cropped file exists, it becomes the icon. The server icon URL is
                    // cleared, and a one-item iconList holds the local path and file name, so that
                    // the icon check on Next passes through iconList.
                    if (file != null && file.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(cPath);
                        icon.setImageBitmap(bitmap);

                        entity.icon = null;
                        entity.iconList = new ArrayList<>();
                        // This local variable hides the entity field, so the field is reached as
                        // this.entity on the next lines.
                        ImgEntity entity = new ImgEntity();
                        entity.imgPath = cPath;
                        entity.imgname = new File(cPath).getName();
                        this.entity.iconList.add(entity);
                    }
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // Takes back the entity edited on the next screen, so its changes are kept if
                    // the user returns here and presses Next again.
                    this.entity = (RewardTaskEntity) data.getSerializableExtra("entity");
                }
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_FINISH_NEWTASK_DESC")) {
                finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver in onCreate and stops a running countdown so it can't
        // tick after the activity is gone.
        unregisterReceiver(receiver);
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Asks for confirmation before leaving, because leaving drops the unsaved draft. Both the
     * system back key and the action-bar back button come here.
     */
    private void back() {
        new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.bountytask_new_dialog_back_msg).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setNegativeButton(R.string.bountytask_new_dialog_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                back();
                break;
            case R.id.next://下一步
                // Checks run in screen order and stop at the first failure with a toast. The title
                // must be non-empty, at least 4 characters after trimming, and must pass
                // NetworkUtil.isInvalidText.
                String t = title.getText().toString().trim();
                if (TextUtils.isEmpty(t)) {
                    showToast(R.string.bountytask_new_desc_title_tip);
                    return;
                } else if (t.length() < 4) {
                    showToast(R.string.bountytask_new_desc_title_tip2);
                    return;
                }
                if (NetworkUtil.isInvalidText(t)) {
                    showToast(R.string.bountytask_new_desc_title_tip3);
                    return;
                }
                // An icon is present if the entity still has a server URL or the first iconList
                // entry has a local path.
                if (TextUtils.isEmpty(entity.icon) && (entity.iconList == null || entity.iconList.size() == 0 || TextUtils.isEmpty(entity.iconList.get(0).imgPath))) {
                    showToast(R.string.bountytask_new_desc_icon_tip);
                    return;
                }

                String c = content.getText().toString().trim();
                if (TextUtils.isEmpty(c)) {
                    showToast(R.string.bountytask_new_desc_desc_tip);
                    return;
                }
                if (NetworkUtil.isInvalidText(c)) {
                    showToast(R.string.bountytask_new_desc_desc_tip2);
                    return;
                }

                String min = min_num_img.getText().toString().trim();
                if (TextUtils.isEmpty(min)) {
                    showToast(R.string.bountytask_new_desc_min_tip);
                    return;
                }
                String max = max_num_img.getText().toString().trim();
                if (TextUtils.isEmpty(max)) {
                    showToast(R.string.bountytask_new_desc_max_tip);
                    return;
                }
                // A number that doesn't parse shows the same toast as a maximum below the minimum.
                // Examples: min 3 and max 2 is rejected, max 7 is rejected by the upper bound of
                // 6, and min 2 with max 6 passes.
                try {
                    if (Integer.parseInt(max) < Integer.parseInt(min)) {
                        showToast(R.string.bountytask_new_desc_max_min_tip);
                        return;
                    }
                    if (Integer.parseInt(max) > 6) {
                        showToast(R.string.bountytask_new_desc_max_min_tip2);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.bountytask_new_desc_max_min_tip);
                    return;
                }

                String m = mobile.getText().toString().trim();
                // The mobile number is required only for a new task (state -1). An edited or
                // rejected task may leave the field empty.
                if (entity.task_state == -1 && (TextUtils.isEmpty(m))) {
                    showToast(R.string.mobile_is_null);
                    return;
                }

                entity.title = t;
                entity.content = c;
                entity.min_num_img = Integer.parseInt(min);
                entity.img_count = Integer.parseInt(max);
                entity.mobile = m;
                // The adapter's list becomes the entity's image list, so the compression task
                // below changes the same objects the grid shows.
                entity.img_str = adapter.getList();

                if (entity.img_str != null && entity.img_str.size() > 0) {
                    showProgressDialog(R.string.loading);
                    // Compression starts at the last index. Each task starts the next one for the
                    // index below it, and the one that finishes index 0 opens NewTaskSetActivity.
                    new CompressImgTask().execute(entity.img_str.size() - 1, entity.img_str);
                } else {
                    startActivityForResult(new Intent(NewTaskDescActivity.this, NewTaskSetActivity.class).putExtra("entity", entity), 1);
                }
                break;
            case R.id.cancel://取消任务
                // Cancelling a rejected task needs a second confirmation. The progress dialog
                // stays up until cancelRewardTask gets a response.
                new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.bountytask_new_dialog_cancel_msg2).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgressDialog(R.string.loading);
                        cancelRewardTask();
                    }
                }).setNegativeButton(R.string.bountytask_new_dialog_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.option_icon://帮助页面
                startActivity(new Intent(this, WebViewActivity.class).putExtra("url", ApiConfig.shangjinFaqUrl));
                break;
            // Removing the icon clears both the URL and the local list, so the icon check on Next
            // fails until a new icon is chosen.
            case R.id.del://删除图片
                del.setVisibility(View.INVISIBLE);
                del.setTag(false);
                entity.icon = null;
                entity.iconList = null;
                icon.setImageResource(R.drawable.ico_tianjiatupian);
                break;
            case R.id.icon://添加图片
                // The picker runs only if NetworkUtil.isSdCardMounted returns true, and asks for
                // one image with the camera option shown.
                if (!NetworkUtil.isSdCardMounted()) {
                    showToast(R.string.mounted_error);
                } else {
                    Intent intent = new Intent(NewTaskDescActivity.this, MultiImageSelectorActivity.class);
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, 0);

                    startActivityForResult(intent, 9162);
                }
                break;
            // The number must be non-empty and pass NetworkUtil.isMobileNo before a code is
            // requested. The button is then locked for 60 seconds.
            case R.id.get_code: {//获取验证码
                m = mobile.getText().toString().trim();
                if (TextUtils.isEmpty(m)) {
                    showToast(R.string.mobile_is_null);
                    return;
                }
                if (!NetworkUtil.isMobileNo(m)) {
                    showToast(R.string.mobile_is_error);
                    return;
                }

                getCode(m);

                get_code.setEnabled(false);
                get_code.setTag(false);

                // Ticks every 500 ms and shows whole seconds left using integer division, so
                // 59,500 ms is shown as 59s. onFinish restores the label and enables the button
                // again.
                codeTimer = new CountDownTimer(60000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        get_code.setText(getString(R.string.bountytask_new_desc_code) + "(" + millisUntilFinished / 1000 + "s)");
                    }

                    @Override
                    public void onFinish() {
                        get_code.setText(R.string.bountytask_new_desc_code);
                        get_code.setEnabled(true);
                    }
                }.start();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Posts a get_code action with the seller id and number to the reward-task service. On code
     * "0000" the get_code tag is set to true and the returned Data is stored as the tag of the
     * code field. Any other response shows the server message, or a generic error if there is
     * none.
     */
    private void getCode(String m) {
        try {
            JSONObject json = new JSONObject();
            json.put("RewardTaskAction", "get_code");
            json.put("seller_id", userEntity.getSeller_id());
            json.put("mobile", m);

            new AsyncHttpUtils().post(json.toString(), ApiConfig.couponsMainMethod, ApiConfig.rewardTaskServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int statusCode, String content, Throwable throwable) {
                    StringResponse response = JsonUtil.fromJson3(content, StringResponse.class);
                    if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                        // An empty Data field shows a tip, but the request is still marked as
                        // successful through the tag.
                        if (TextUtils.isEmpty(response.Data)) {
                            showToast(R.string.bountytask_new_desc_code_tip2);
                        }
                        get_code.setTag(true);
                        code.setTag(response.Data);
                    } else if (response != null && !TextUtils.isEmpty(response.Message)) {
                        showToast(response.Message);
                    } else {
                        showToast(R.string.requesterror);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts cancel_reward_task for the current task id. On success the state becomes 6 and the
     * commit screen opens. A broadcast asks the task list to refresh, and this screen closes.
     */
    private void cancelRewardTask() {
        try {
            JSONObject json = new JSONObject();
            json.put("RewardTaskAction", "cancel_reward_task");
            json.put("seller_id", userEntity.getSeller_id());
            json.put("t_id", entity.id);

            new AsyncHttpUtils().post(json.toString(), ApiConfig.couponsMainMethod, ApiConfig.rewardTaskServiceUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int statusCode, String content, Throwable throwable) {
                    // The progress dialog opened by the confirmation is hidden first, on every
                    // response path.
                    hideProgressDialog();
                    StringResponse response = JsonUtil.fromJson3(content, StringResponse.class);
                    if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                        if (!TextUtils.isEmpty(response.Data)) {
                            showToast(response.Data);
                        }
                        entity.task_state = 6;
                        startActivity(new Intent(NewTaskDescActivity.this, NewTaskCommitActivity.class).putExtra("entity", entity));
                        sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_NEWTASK_LIST_REFRESH"));
                        finish();
                    } else if (response != null && !TextUtils.isEmpty(response.Message)) {
                        showToast(response.Message);
                    } else {
                        showToast(R.string.requesterror);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one image per run. position and images come from the execute arguments, and
     * compressedPath stays null unless a new file is written, which tells onPostExecute whether to
     * replace the image path.
     */
    private class CompressImgTask extends AsyncTask<Object, Integer, Boolean> {
        private int position;
        private List<ImgEntity> images;
        private String compressedPath;

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                position = (int) params[0];
                images = (List<ImgEntity>) params[1];
                ImgEntity i = images.get(position);
                if (i == null) return false;
                // Images that already have a server URL need no upload file and count as done.
                if (!TextUtils.isEmpty(i.img_url)) return true;

                if (TextUtils.isEmpty(i.imgPath)) return false;
                File file = new File(i.imgPath);
                if (file == null || !file.exists() || !file.isFile()) {
                    return false;
                }

                // Files under 512 KB are kept as they are. A missing or non-regular file fails the
                // whole chain.
                if (file.length() < 512 * 1024) {
                    return true;
                }

                // The scale is the ratio of the size limit to the file size, applied to both width
                // and height. For a 2 MB file, scale = 524288 / 2097152 = 0.25, so a 4000×3000
                // image becomes 1000×750.
                float scale = 512 * 1024f / file.length();

                Bitmap source = BitmapFactory.decodeFile(file.getPath());
                Bitmap bitmap = ThumbnailUtils.extractThumbnail(source, (int) (source.getWidth() * scale), (int) (source.getHeight() * scale), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                // The smaller image is written to the app cache directory under a name from
                // NetworkUtil.newFileName.
                File thumbnailDir = MaisidiApplication.getInstance().getCacheDir();
                thumbnailDir.mkdirs();

                compressedPath = thumbnailDir.getPath() + File.separator + NetworkUtil.newFileName();
                BitmapUtils2.saveBitmap(bitmap, compressedPath);

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // On success the image's path is replaced by the compressed copy, if one was made.
            // Index 0 ends the chain and moves to the next screen; a higher index starts a new
            // task for the index below.
            if (aBoolean) {
                entity.img_str.get(position).imgPath = (!TextUtils.isEmpty(compressedPath)) ? compressedPath : entity.img_str.get(position).imgPath;
                if (position == 0) {
                    hideProgressDialog();
                    startActivityForResult(new Intent(NewTaskDescActivity.this, NewTaskSetActivity.class).putExtra("entity", entity), 1);
                } else {
                    new CompressImgTask().execute(position - 1, entity.img_str);
                }
            } else {
                hideProgressDialog();
                // On failure the chain stops and the toast names the image by its 1-based number,
                // so a failure at index 2 reports image 3.
                showToast(String.format(getString(R.string.bountytask_new_desc_img_tip), position + 1));
            }
        }
    }

}
