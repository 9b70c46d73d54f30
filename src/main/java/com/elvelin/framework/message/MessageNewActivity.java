/*
 * Shows the message conversation list fetched from a SOAP service. The list has one local OpenIM
 * entry plus the server's conversations. onCreate shows a progress dialog and starts
 * ConversationLoadTask. That task posts the request on a background thread and rebuilds the
 * adapter list on the main thread. An ACTION_MESSAGE_NEW_REFRESH broadcast starts a fresh load
 * without the dialog.
 */
package com.elvelin.framework.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.message.adapter.ConversationNewAdapter;
import com.elvelin.framework.message.entity.ConversationNewEntity;
import com.elvelin.framework.message.response.ConversationNewResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 消息列表Activity
 *
 */
public class MessageNewActivity extends SuperActivity implements OnClickListener {
	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLinearLayoutManager;
	private ConversationNewAdapter adapter;
	private UserEntity userEntity;
	/** 广播接收者 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			String action = intent.getAction();
			if (action.equals("com.u3c4u.b2bapp.ACTION_MESSAGE_NEW_REFRESH")) {
				// An AsyncTask instance can execute only once, so each refresh creates a new task.
				new ConversationLoadTask().execute();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();
		
		//自定义返回和标题
		LayoutParams params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER );
        View  actionbar_view = getLayoutInflater().inflate(R.layout.actionbar_view,null);
        getSupportActionBar().setCustomView(actionbar_view, params);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        //返回按钮
    	findViewById(R.id.actionbar_back).setOnClickListener(this);
    	((TextView)findViewById(R.id.actionbar_title)).setText(R.string.myself_message);
		
		mRecyclerView = (RecyclerView) findViewById(android.R.id.list);
		
		//注册刷新广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_MESSAGE_NEW_REFRESH");
		registerReceiver(receiver, intentFilter);

		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mLinearLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		userEntity = UserEntityStore.loadUserEntity();
		adapter = new ConversationNewAdapter(this, userEntity);
		mRecyclerView.setAdapter(adapter);
		
		// The dialog is hidden at the start of updateList, whatever the server returned.
		showProgressDialog(R.string.loading);
		new ConversationLoadTask().execute();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//注销广播接收者
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_back:
            this.finish();
            break;
		default:
			break;
		}
	}
	
	/**
	 * A non-static inner class, so it reads userEntity and adapter from the enclosing activity.
	 */
	private class ConversationLoadTask extends AsyncTask<String, Void, String>{
		
		@Override
		protected String doInBackground(String... params) {
			return fetchMessages(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}
		
		/**
		 * Sends {"FAction":"GetMessageList","uid":<seller id>} to IchatMain at icatMessageUrl. Any
		 * exception, including a null userEntity, is printed and returns null.
		 */
		protected String fetchMessages(String... params){
			String response = null;
			try{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("FAction", "GetMessageList");
					jsonObject.put("uid", userEntity.getSeller_id());
					response = new SoapClient().postSoap(jsonObject.toString(), "IchatMain", ApiConfig.icatMessageUrl);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}
		
		/**
		 * Exceptions from updateList are only printed. The dialog is already hidden by then,
		 * because updateList hides it first.
		 */
		protected void handleResult(String result){
			try{
				updateList(result);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * The OpenIM entry is added and shown even when the request failed, so the list is never
		 * empty. On code "0000", server items are inserted at index 0, which leaves the OpenIM
		 * entry last. For example, 3 server items give 4 rows with OpenIM at index 3.
		 */
		private void updateList(String result) throws Exception{
			hideProgressDialog();
			adapter.getList().clear();
			
			//添加OpenIM会话消息
			com.alibaba.mobileim.conversation.a_2 conversation = LoginSampleHelper.getInstance().getConversation();
			ConversationNewEntity entity = new ConversationNewEntity();
			entity.type = "0";
			entity.title = getString(R.string.custom_OpenIM);
			// When there is no conversation object, the count is 0 and the content is empty.
			entity.mcount = conversation!=null?conversation.a():0;
			entity.content = conversation!=null?conversation.d().getContent():"";
			adapter.getList().add(entity);
			adapter.notifyDataSetChanged();
			
			ConversationNewResponse response = JsonUtil.fromJson3(result, ConversationNewResponse.class);
			if (response != null && !TextUtils.isEmpty(response.Code)
					&& response.Code.equals("0000")) {
				if(response.Data != null && response.Data.size() != 0){
					adapter.getList().addAll(0, response.Data);
					adapter.notifyDataSetChanged();
				}
			} else if (response != null && !TextUtils.isEmpty(response.Message)) {
				showToast(response.Message);
			} else {
				showToast(R.string.requesterror);
			}
		}
	}

}
