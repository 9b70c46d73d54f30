/*
 * Base for list screens. initList sets the layout, header, pull-to-refresh and adapter, then calls
 * the subclass's load(). Subclasses can send requests through postList, whose reply handler ends
 * the progress dialog and pull header before passing the parsed list on or showing an error toast.
 */
package com.elvelin.framework.base;

import android.text.TextUtils;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.http.response.ListResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 带顶部栏和下拉刷新列表（layout s3_list）的页面：子类在 onCreate 里调 initList，在 load() 里发请求。
 */
public abstract class SuperListActivity extends SuperActivity {
    protected PtrClassicFrameLayout mPtrFrame;
    protected ListView listView;

    /** 数据列表的回调 */
    public interface OnData<T> {
        void onData(List<T> data);
    }

    /** 载入页面：标题、返回、下拉刷新（调 load()），设好适配器后首次加载 */
    protected void initList(int titleRes, ListAdapter adapter) {
        setContentView(R.layout.s3_list);
        ((TextView) findViewById(R.id.actionbar_title)).setText(titleRes);
        findViewById(R.id.actionbar_back).setOnClickListener(v -> finish());
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.swipe_refresh_widget);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh reruns the same load() as the first display.
                load();
            }
        });
        listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        // The dialog opened here is closed by loadDone, which postList calls on every reply.
        showProgressDialog(R.string.loading);
        load();
    }

    /** 拉取列表 */
    protected abstract void load();

    /** 收起进度框和下拉头 */
    protected void loadDone() {
        hideProgressDialog();
        mPtrFrame.refreshComplete();
    }

    /**
     * 发请求；应答 Code 为 0000 时把 Data 列表交给 onData，否则提示 Message。
     * @param type ListResponse&lt;T&gt; 的 TypeToken 类型
     */
    protected <T> void postList(JSONObject json, String method, String url, final Type type, final OnData<T> onData) {
        new AsyncHttpUtils().post(json.toString(), method, url, (status, text, error) -> {
            // Runs before parsing, so the spinner and pull header stop whatever the outcome.
            loadDone();
            ListResponse<T> response = JsonUtil.fromJson(text, type);
            if (response != null && response.ok()) {
                onData.onData(response.Data);
            } else if (response != null && !TextUtils.isEmpty(response.Message)) {
                showToast(response.Message);
            } else {
                // Falls back to a generic data-error toast when the reply is missing or carries no
                // message.
                showToast(R.string.dataerr);
            }
        });
    }
}
