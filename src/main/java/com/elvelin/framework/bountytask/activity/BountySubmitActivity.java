/*
 * Drives the submit screen for a bounty task and sends the user's text and images to the
 * reward-task service. initView reads the JSON task description saved in preferences under
 * "BountySubmitDesc" and uses it to fill the ids, limits, hint and progress image. Images come
 * from the camera or a multi-image picker and go into mSelectList and the grid adapter's list. On
 * submit, a chain of ImageCompressTask runs from the last image index down to 0. ImageEncodeTask
 * then builds a JSON image array, and after a confirm dialog SubmitTask posts everything. initView
 * must run before Init, because the adapter is built with imageNum.
 */
package com.elvelin.framework.bountytask.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bountytask.activity.newtask.entity.ImgEntity;
import com.elvelin.framework.bountytask.adapter.ImgAdapter;
import com.elvelin.framework.bountytask.adapter.UserAdapter;
import com.elvelin.framework.bountytask.photo.activity.PhotoActivity;
import com.elvelin.framework.bountytask.photo.activity.PhotoCacheUtils;
import com.elvelin.framework.bountytask.photo.activity.PhotoSelectionState;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.BitmapUtils2;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.widget.FixedGridView;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TextWatcher for the remaining-characters counter and OnClickListener for the submit
 * button and the custom action bar's back button, both dispatched by view id in onClick.
 */
public class BountySubmitActivity extends SuperActivity implements TextWatcher, View.OnClickListener {
    private EditText bountytxt;
    private TextView bountytask_show, submit_but;
    private TextView txtnumshow;
    /**
     * Images picked for submission; stays null until the first camera or picker result arrives.
     * The compression chain later overwrites each entry's imgPath with its compressed file path.
     */
    private List<ImgEntity> mSelectList;
    private static final int TAKE_PICTURE = 0x000000;
    private ImgAdapter adapter;
    private FixedGridView noScrollgridview;
    private String path = "";
    private ArrayList mSelectPath = new ArrayList();
    /**
     * Set only when submit is confirmed: "1" when the description's "state" was "4", otherwise
     * "0". It is sent as the "type" field.
     */
    private String type;
    /**
     * Maximum number of images. It is parsed from the "BountySubmitimage" preference, which
     * initView writes from the description's img_count just before reading it back.
     */
    private int imageNum;
    /**
     * Which description keys fill t_id and detail_id depends on stateType; see initView.
     */
    private String t_id, detail_id, Data;
    private TextView submit_date, shenh_date, start_date, countdown;
    private ImageView record_liucheng;
    private LinearLayout lly_countdown;
    private String stateType;

    /**
     * Absolute path of the file the camera is told to write. photo() sets it and the camera result
     * case reads it back; being static, it is shared by every instance of this activity.
     */
    private static String picFileFullName;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private Bitmap mBitmap;
    private UserAdapter userAdapter;

    /**
     * Smallest number of images the submit button accepts, from "min_num_img".
     */
    private int min_img;
    /**
     * The description's "state" value; only its comparison with "4" is used, to choose the
     * submitted type.
     */
    private String staticStr;
    /**
     * Replaced by the stored user in initView; its seller id goes into every submit request.
     */
    UserEntity userEntity = new UserEntity();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before the views are built. initView has to precede initEvent
        // and Init: initEvent attaches listeners to the views initView finds, and Init needs
        // imageNum.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bountytask_submit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        // Replaces the toolbar's title area with a custom view that fills the bar; its back button
        // is then found through the activity and routed to onClick.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View v = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(v, layoutParams);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);

        // Another screen can close this one by broadcasting closeSubmitAction. The registration is
        // undone in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.closeSubmitAction);
        registerReceiver(receiver, intentFilter);
        initView();
        initEvent();
        Init();
    }

    /**
     * Finishes the activity when the close broadcast arrives; any other action is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(BroadcastActions.closeSubmitAction)) {
                finish();
            }
        }
    };

    private void initEvent() {
        submit_but.setOnClickListener(this);
        bountytxt.addTextChangedListener(this);
    }

    private void initView() {
        userEntity = UserEntityStore.loadUserEntity();

        // Must be present whenever a description is stored, because equals is called on it below
        // and a null would throw outside the JSONException handler.
        stateType = getIntent().getStringExtra("stateType");
        bountytxt = (EditText) findViewById(R.id.bountytxt);
        bountytask_show = (TextView) findViewById(R.id.bountytask_show);
        start_date = (TextView) findViewById(R.id.start_date);
        submit_date = (TextView) findViewById(R.id.submit_date);
        shenh_date = (TextView) findViewById(R.id.shenh_date);
        submit_but = (TextView) findViewById(R.id.bountytask_success_but);
        countdown = (TextView) findViewById(R.id.countdown);
        record_liucheng = (ImageView) findViewById(R.id.record_liucheng);
        lly_countdown = (LinearLayout) findViewById(R.id.lly_countdown);
        txtnumshow = (TextView) findViewById(R.id.txtnumshow);
        ((TextView) (findViewById(R.id.actionbar_title))).setText(getIntent().getStringExtra("title"));
        ((TextView) (findViewById(R.id.actionbar_title))).setPadding(20, 0, 10, 0);
        // An empty or missing description skips all configuration, leaving ids, min_img and
        // staticStr unset.
        Data = PreferenceHelper.getInstance().getPreferences().getString("BountySubmitDesc", "");
        if (!TextUtils.isEmpty(Data)) {
            try {
                JSONObject jsonObject = new JSONObject(Data);
                min_img = jsonObject.getInt("min_num_img");
                staticStr = jsonObject.getString("state");
                // With stateType "3" the task id is "t_id" and the detail id is "id". For any
                // other state the task id is "id" and the detail id is "d_id".
                if (stateType.equals("3")) {
                    t_id = jsonObject.getString("t_id");
                    detail_id = jsonObject.getString("id");
                } else {
                    t_id = jsonObject.getString("id");
                    detail_id = jsonObject.getString("d_id");
                }
                // "0" hides the text input and "1" shows it with "text_title" as hint; any other
                // value leaves the layout's default visibility.
                if (jsonObject.getString("input_visible").equals("0")) {
                    bountytxt.setVisibility(View.GONE);
                } else if (jsonObject.getString("input_visible").equals("1")) {
                    bountytxt.setVisibility(View.VISIBLE);
                    bountytxt.setHint(jsonObject.getString("text_title"));
                }
                bountytask_show.setText(jsonObject.getString("remark"));
                // The image limit is round-tripped through preferences and parsed below.
                PreferenceHelper.getInstance().putString("BountySubmitimage", jsonObject.getString("img_count"));
                // State "5" always shows the start image. Otherwise task_state picks it: "5" shows
                // the completed image with the close date and locks the input, "2" reviewing, "4"
                // submitted, "8" started.
                if (stateType.equals("5")) {
                    record_liucheng.setImageResource(R.drawable.bountytask_kaishi);
                } else {
                    if (jsonObject.getString("task_state").equals("5")) {
                        record_liucheng.setImageResource(R.drawable.bountytask_wancheng);
                        countdown.setText(getString(R.string.bountytask_record_successdate) +
                                NetworkUtil.formatDate(jsonObject.getString("close_date")));
                        bountytxt.setEnabled(false);
                        bountytxt.setFocusable(false);
                    }
                    if (jsonObject.getString("task_state").equals("2")) {
                        // The parsed number is not kept. A non-numeric last_review_time throws
                        // NumberFormatException, which the JSONException handler below does not
                        // catch.
                        Double.parseDouble(jsonObject.getString("last_review_time"));
                        record_liucheng.setImageResource(R.drawable.bountytask_shenhezhong);
                    }
                    if (jsonObject.getString("task_state").equals("4")) {

                        record_liucheng.setImageResource(R.drawable.bountytask_tijiao);
                    }
                    if (jsonObject.getString("task_state").equals("8")) {
                        record_liucheng.setImageResource(R.drawable.bountytask_kaishi);
                    }
                }
            } catch (JSONException e) {
                // A missing key stops configuration at that point; fields set before it keep their
                // values.
                e.printStackTrace();
            }

        }
        // The preference must hold an integer, possibly from an earlier run. An empty or missing
        // value makes parseInt throw. For example, img_count "6" gives imageNum 6.
        imageNum = Integer.parseInt(PreferenceHelper.getInstance().getPreferences().getString("BountySubmitimage", ""));
    }

    @Override
    public void onClick(View v) {
        // Submitting does nothing at all without a network connection, not even a toast.
        switch (v.getId()) {
            case R.id.bountytask_success_but:
                if (NetworkUtil.isNetworkConnected()) {
                    if (mSelectList != null) {
                        // For example, with min_img 2 and one image, the toast asks for at least 2
                        // images and no task starts.
                        if (mSelectList.size() < min_img) {
                            showToast(getString(R.string.bountytask_submit_imgNum1) + min_img + getString(R.string.bountytask_submit_imgNum2));
                            return;
                        }
                        showProgressDialog(R.string.loading);
                        ImageCompressTask task = new ImageCompressTask();
                        // Compression starts at the last index and each task starts the next lower
                        // one. For example, with three images the indices run 2, 1, 0, and then
                        // encoding begins.
                        task.execute(mSelectList.size() - 1, mSelectList);
                    } else {
                        showToast(getString(R.string.bountytask_submit_imgNum1) + min_img + getString(R.string.bountytask_submit_imgNum2));
                    }
                }
                break;
            case R.id.actionbar_back:
                // Leaving asks for confirmation first; the negative button only closes the dialog.
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.bountytask_submit_back))
                        .setPositiveButton(getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                        .setNegativeButton(getString(R.string.bountytask_new_dialog_negative),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create().show();
                break;

        }
    }

    /**
     * init GridView
     */
    public void Init() {

        noScrollgridview = (FixedGridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter receives imageNum, so the limit parsed in initView has to be set by now.
        adapter = new ImgAdapter(this, true, true, imageNum);
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The cell whose position equals the count of decoded bitmaps in
                // PhotoSelectionState opens the camera or gallery popup. Any other cell opens
                // PhotoActivity with its position as "ID".
                if (position == PhotoSelectionState.bitmaps.size()) {
                    new PopupWindows(BountySubmitActivity.this, noScrollgridview);

                } else {
                    Intent intent = new Intent(BountySubmitActivity.this, PhotoActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The counter shows characters left out of 500; 120 typed characters display "380/500". It
        // updates only while the field has focus and hides again when the text is empty.
        int txtnum = 500 - bountytxt.getText().toString().length();
        if (bountytxt.hasFocus()) {
            if (!TextUtils.isEmpty(bountytxt.getText().toString())) {
                txtnumshow.setVisibility(View.VISIBLE);
                txtnumshow.setText(txtnum + "/500");
            } else {
                txtnumshow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Overloads Context.getString(int). Calls passing R.string ids resolve to the framework
     * method, not to this one. For a null argument it returns ""; for any other argument it
     * returns null, because the loop only reads characters and path is never assigned.
     */
    public String getString(String s) {
        String path = null;
        if (s == null)
            return "";
        for (int i = s.length() - 1; i > 0; i--) {
            s.charAt(i);
        }
        return path;
    }

    /*************************************调用相机*************************/

    public void photo() {
        // Nothing happens unless external storage is mounted.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!file.exists()) {
                file.mkdirs();
            }
            // A millisecond-timestamp name keeps repeated captures from overwriting each other in
            // the public Pictures folder.
            File pictureFile = new File(file, System.currentTimeMillis() + ".jpg");
            picFileFullName = pictureFile.getAbsolutePath();
            // The camera writes the full image to this file instead of returning a thumbnail. The
            // result case therefore reads the file through picFileFullName, not through the result
            // intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Constructing it shows it at once, anchored to the bottom of the given parent view. Its three
     * buttons start the camera, open the gallery picker, or close the popup.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {

            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // PopupWindow needs a background drawable on older platform versions before outside
            // touches and the back key will dismiss it.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    photo();
                    PopupWindows.this.dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the picker in multi-select mode with its own camera hidden and a cap
                    // of imageNum. It pre-selects the paths in PhotoSelectionState.selectedPaths,
                    // and the result comes back under request code 0x000023CA.
                    Intent intent = new Intent(BountySubmitActivity.this, MultiImageSelectorActivity.class);
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, imageNum);
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
                    intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, PhotoSelectionState.selectedPaths);
                    startActivityForResult(intent, 0x000023CA);
                    PopupWindows.this.dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean shape;
        private int selectedPosition = -1;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context mContext) {
            inflater = LayoutInflater.from(mContext);
        }

        public void update() {
            loading();
        }

        @Override
        public int getCount() {
            // One extra cell beyond the decoded bitmaps serves as the add button.
            return (PhotoSelectionState.bitmaps.size() + 1);
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(final int i, View v, ViewGroup v1) {

            ViewHolder holder = null;
            if (v == null) {
                v = inflater
                        .inflate(R.layout.item_published_grida, v1, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) v
                        .findViewById(R.id.item_grida_image);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // The add cell is hidden once its position reaches imageNum. For example, with
            // imageNum 3 and three bitmaps, position 3 is the add cell and disappears.
            if (i == PhotoSelectionState.bitmaps.size()) {
                holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                if (i == imageNum) {
                    holder.imageView.setVisibility(View.GONE);
                }
            } else {
                holder.imageView.setImageBitmap(PhotoSelectionState.bitmaps.get(i));
            }

            return v;
        }

        /**
         * Runs on the thread that created the adapter. Each message with what 1 refreshes the
         * activity's ImgAdapter field, not this adapter.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        public class ViewHolder {
            public ImageView imageView;

        }

        /**
         * Decodes selectedPaths from index loadedCount upward, appends each bitmap, caches it
         * under its file name without extension, and posts a refresh after each one. It stops when
         * loadedCount equals the number of selected paths.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        if (PhotoSelectionState.loadedCount == PhotoSelectionState.selectedPaths.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            try {
                                String path = PhotoSelectionState.selectedPaths.get(PhotoSelectionState.loadedCount);

                                Bitmap bm = PhotoSelectionState.decodeBitmap(path);
                                PhotoSelectionState.bitmaps.add(bm);
                                // The cache name is the text between the last "/" and the last
                                // "."; "/sdcard/DCIM/a.jpg" gives "a".
                                String newStr = path.substring(
                                        path.lastIndexOf("/") + 1,
                                        path.lastIndexOf("."));
                                PhotoCacheUtils.saveBitmap(bm, "" + newStr);
                                // loadedCount advances only after saving succeeds, so after an
                                // IOException the next pass retries the same index.
                                PhotoSelectionState.loadedCount++;
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three request codes are handled: the plain picture path, the camera capture, and the
        // multi-image picker.
        switch (requestCode) {
            case TAKE_PICTURE:
                if (PhotoSelectionState.selectedPaths.size() < imageNum) {
                    // -1 is Activity.RESULT_OK; the path is added only while fewer than imageNum
                    // paths are selected.
                    if (resultCode == -1) {
                        PhotoSelectionState.selectedPaths.add(path);
                    }
                }
                break;
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:// 相机
                if (resultCode == Activity.RESULT_OK) {
                    File f = new File(picFileFullName);
                    // The list is created lazily, because a camera shot may be the first image
                    // chosen.
                    if (mSelectList == null) {
                        mSelectList = new ArrayList<ImgEntity>();
                    }
                    if (mSelectList.size() < imageNum) {
                        if (resultCode == -1) {
                            // The same ImgEntity object goes into both mSelectList and the
                            // adapter's list, so a later imgPath change made by compression also
                            // shows in the grid's entry.
                            ImgEntity entity = new ImgEntity();
                            entity.imgPath = f.getPath();
                            mSelectList.add(entity);
                            adapter.getList().add(entity);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 0x000023CA:
                if (resultCode == RESULT_OK) {
                    // Flag 1 marks a multi-selection. Any other flag crops the first returned
                    // image through NetworkUtil.startImageCrop.
                    if (data.getIntExtra("flag", 0) == 1) {
                        int count = adapter.getList().size();
                        // Entries with a non-empty imgPath are removed from the end backwards, so
                        // indices still to be visited stay valid. For example, [a, "", b] becomes
                        // [""]: b is removed, the empty entry kept, then a removed.
                        while (count > 0) {
                            if (!TextUtils.isEmpty(((ImgEntity) adapter.getList().get(count - 1)).imgPath)) {
                                adapter.getList().remove(count - 1);
                            }
                            count--;
                        }
                        List<String> pathResult = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                        // The picker result replaces the whole selection, including earlier camera
                        // shots, because their adapter entries were just removed and mSelectList
                        // is rebuilt.
                        mSelectList = new ArrayList<ImgEntity>();
                        for (String imgUrl : pathResult) {
                            ImgEntity entity = new ImgEntity();
                            entity.imgPath = imgUrl;
                            mSelectList.add(entity);
                        }

                        adapter.getList().addAll(mSelectList);
                        adapter.notifyDataSetChanged();
                    } else {
                        List<String> path = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                        Uri imageUri = Uri.fromFile(new File(path.get(0)));
                        NetworkUtil.startImageCrop(this, imageUri);
                    }
                }
                break;
        }
    }

    /**
     * Handles one image per instance. Its index and any compressed output path are held in the
     * fields below and read by onCompressFinished to continue the chain.
     */
    private class ImageCompressTask extends AsyncTask {
        private List<ImgEntity> selectedImages;
        private int position;
        private String compressedPath;

        @Override
        protected Object doInBackground(Object[] params) {
            // execute(int, list) boxes its arguments into an Object[], so params[0] arrives as an
            // Integer.
            return compressImages(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onCompressFinished((Boolean) result);
        }

        /**
         * Returns false for a null entry, an empty path, a missing file or any exception. Returns
         * true without changes when the entry already has an img_url or the file is under the
         * limit; otherwise it writes a scaled copy to the cache directory.
         */
        protected Boolean compressImages(Object... params) {
            try {
                // With an empty list and min_img 0 the first task gets index -1. get then throws,
                // the catch returns false, and the failure toast reports image 0.
                position = (Integer) params[0];
                selectedImages = (List<ImgEntity>) params[1];

                ImgEntity entity = selectedImages.get(position);
                if (entity == null) {
                    return false;
                }

                if (!TextUtils.isEmpty(entity.img_url)) {
                    return true;
                }

                if (TextUtils.isEmpty(entity.imgPath)) {
                    return false;
                }

                // 512 * 1024 = 524288 bytes.
                final long SIZE_LIMIT = 512 * 1024;
                File file = new File(entity.imgPath);
                if (file == null || !file.exists() || !file.isFile()) {
                    return false;
                }

                // 如果小于限定大小，则不压缩
                if (file.length() < SIZE_LIMIT) {
                    return true;
                }

                // The byte ratio is applied to each dimension, so the pixel count shrinks by its
                // square. For example, a 2097152-byte file gives scale 0.25, and 4000x3000 becomes
                // 1000x750, a sixteenth of the pixels.
                float scale = (float) SIZE_LIMIT / file.length();

                Bitmap originalBitmap = BitmapFactory.decodeFile(file.getPath());
                // OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the full-size bitmap after
                // scaling, so originalBitmap must not be used afterwards.
                Bitmap result = ThumbnailUtils.extractThumbnail(
                        originalBitmap, (int) (originalBitmap.getWidth() * scale),
                        (int) (originalBitmap.getHeight() * scale),
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                File cacheDir = MaisidiApplication.getInstance().getCacheDir();
                cacheDir.mkdirs();
                // A fresh generated name per image keeps compressed copies from overwriting each
                // other in the app cache directory.
                compressedPath = cacheDir.getPath() + File.separator + NetworkUtil.generateFileName();
                BitmapUtils2.saveBitmapToFile(result, compressedPath);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        /**
         * Success keeps the original path when no compressed copy was made, then starts the task
         * for the next lower index, or the encoder after index 0. Failure stops the chain and
         * reports the 1-based image number; a failure at index 2 reports image 3.
         */
        protected void onCompressFinished(Boolean success) {
            super.onPostExecute(success);

            if (success) {
                ImgEntity entity = mSelectList.get(position);
                entity.imgPath = TextUtils.isEmpty(compressedPath) ? entity.imgPath : compressedPath;

                if (position == 0) {
                    ImageEncodeTask task = new ImageEncodeTask();
                    // buildImageArray ignores its arguments; an empty String[] is passed only
                    // because execute needs an argument array.
                    task.execute(new String[0]);
                } else {
                    ImageCompressTask task = new ImageCompressTask();
                    task.execute(position - 1, mSelectList);
                }
            } else {
                hideProgressDialog();
                showToast(String.format(getString(R.string.bountytask_new_desc_img_tip), position + 1));
            }
        }
    }

    private class ImageEncodeTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // With a raw AsyncTask, a String[] passed to execute arrives as the params array
            // itself, so this cast succeeds.
            return buildImageArray((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showSubmitConfirm((JSONArray) result);
        }

        /**
         * Reads mSelectList directly. Entries with an empty path are skipped, and an entry whose
         * JSON put fails is skipped, so the array can be shorter than the selection.
         */
        protected JSONArray buildImageArray(String... params) {
            JSONArray imgArray = new JSONArray();
            for (int i = 0; i < mSelectList.size(); i++) {
                if (TextUtils.isEmpty(mSelectList.get(i).imgPath)) {
                    continue;
                }

                try {
                    JSONObject imgEntity = new JSONObject();
                    imgEntity.put("imgstr", NetworkUtil.encodeImage(mSelectList.get(i).imgPath));
                    // The name is generated here and is unrelated to the file's own name or
                    // format.
                    imgEntity.put("imgname", NetworkUtil.generateFileName() + ".JPEG");

                    imgArray.put(imgEntity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return imgArray;
        }

        /**
         * Hides the progress dialog while asking for confirmation. Confirming shows it again and
         * starts SubmitTask, while cancelling leaves the images compressed but unsent.
         */
        protected void showSubmitConfirm(final JSONArray mSubmitUrls) {
            super.onPostExecute(mSubmitUrls);
            hideProgressDialog();

            new AlertDialog.Builder(BountySubmitActivity.this)
                    .setMessage(R.string.bountytask_submit_is)
                    .setPositiveButton(getString(R.string.pickshopping_sure), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showProgressDialog(R.string.loading);
                            if (staticStr.equals("4")) {
                                type = "1";
                            } else {
                                type = "0";
                            }
                            // The text is URL-encoded as UTF-8 before it goes into the JSON
                            // request. requestSubmit reads the five values by position: t_id,
                            // detail_id, text, type, image JSON.
                            String bountytxts = bountytxt.getText().toString();
                            try {
                                if (stateType.equals("1")) {
                                    new SubmitTask().execute(new String[]{t_id, detail_id, URLEncoder.encode(bountytxts, "utf-8"), type, mSubmitUrls.toString()});
                                } else {
                                    new SubmitTask().execute(new String[]{t_id, detail_id, URLEncoder.encode(bountytxts, "utf-8"), type, mSubmitUrls.toString()});
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
        }
    }

    /**
     * Posts the submission over SOAP in the background, then handles the reply on the UI thread,
     * closing the screen on success and showing the server's message either way.
     */
    public class SubmitTask extends AsyncTask {
        private String response = null;

        @Override
        protected Object doInBackground(Object[] params) {
            return requestSubmit((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        /**
         * The response stays null when building the JSON fails, which leads to the failure toast
         * in parseResponse.
         */
        protected String requestSubmit(String... params) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("RewardTaskAction", "submit_task");
                obj.put("seller_id", userEntity.getSeller_id());
                obj.put("t_id", params[0]);
                obj.put("detail_id", params[1]);
                obj.put("content", params[2]);
                obj.put("type", params[3]);
                // The image array is put as its JSON text, so the request carries it as a string
                // value, not as a nested array.
                obj.put("imglist", params[4]);
                JSONObject arg = obj;
                String arg1 = ApiConfig.couponsMainMethod;
                response = new SoapClient().postSoap(arg.toString(), arg1, ApiConfig.rewardTaskServiceUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void handleResponse(String result) {
            try {
                parseResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Code "0000" clears the photo cache and finishes the activity. The server's Message is
         * shown whether or not the code succeeds. A null response shows a fixed upload-failure
         * toast instead.
         */
        private void parseResponse(String response1) {
            hideProgressDialog();
            try {
                if (response1 != null) {
                    JSONObject jsonObject = new JSONObject(response1);
                    String Code = jsonObject.getString("Code");
                    String Message = jsonObject.getString("Message");
                    if (Code.equals("0000")) {
                        PhotoCacheUtils.clearCache();
                        finish();
                    }
                    showToast(Message);
                } else {
                    // 失败
                    showToast("头像上传失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
    }
}
