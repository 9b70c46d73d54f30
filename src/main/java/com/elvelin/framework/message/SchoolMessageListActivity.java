/*
 * Shows the marketing-school message list fetched from a SOAP address service, not from the local
 * database. Each delivered intent, whether in onCreate or onNewIntent, stores type, title and
 * user, shows a progress dialog and starts a new MessageLoadTask. The task posts the seller id in
 * the background. On the main thread it then unpacks each item, whose content is double-encoded
 * JSON, into MessageEntity rows for the shared MessageListAdapter.
 */
package com.elvelin.framework.message;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.message.adapter.MessageListAdapter;
import com.elvelin.framework.message.entity.ConversationEntity;
import com.elvelin.framework.message.entity.MessageEntity;
import com.elvelin.framework.message.response.MessageResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.NetworkUtil;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 营销学院消息列表
 *
 */
public class SchoolMessageListActivity extends SuperActivity implements OnClickListener {
	public int type;
	public String title;
	public UserEntity userEntity;
	/** 消息列表 */
	private ListView mListView;
	/** 消息列表适配器 */
	private MessageListAdapter adapter;
	
	@Override  
	public void onNewIntent(Intent intent) {  
	    super.onNewIntent(intent);  
	    parseIntent(intent);//获取Intent信息  
	}
	
	/**
	 * Must run after the adapter exists, because the task it starts writes to it. The request uses
	 * only the seller id from the UserEntity extra. If that extra is missing, the exception is
	 * caught and the result is null.
	 */
	private void parseIntent(Intent it){
		userEntity = (UserEntity)it.getSerializableExtra("UserEntity");
		type = it.getIntExtra("type", 0);
		title = it.getStringExtra("title");
		((TextView)findViewById(R.id.actionbar_title)).setText(title);
		
		showProgressDialog(R.string.loading);
		new MessageLoadTask().execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		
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
    	 		
    	int maxWidth = NetworkUtil.getScreenSize()[0];
		mListView = (ListView)findViewById(android.R.id.list);
		adapter = new MessageListAdapter(SchoolMessageListActivity.this, maxWidth);
		mListView.setAdapter(adapter);
		
		parseIntent(getIntent());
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
	
	public class MessageLoadTask extends AsyncTask<String, Void, String> {

		/**
		 * Kept on the task and returned by fetchMessages. It stays null when offline or when the
		 * call throws.
		 */
		private String response = null;

		@Override
		protected String doInBackground(String... params) {
			return fetchMessages(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String fetchMessages(String... params) {
			try {
				// When offline, no request is sent. The networkerr string id is posted to the
				// application handler, and null is returned.
				if (NetworkUtil.isNetworkConnected()) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("addressAction", "get_marketing_mess");
					jsonObject.put("seller_id", userEntity.getSeller_id());
					SoapClient client = new SoapClient();
					response = client.postSoap(jsonObject.toString(),ApiConfig.mainAddressMethod, ApiConfig.addressServiceUrl);
				}else{
					MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.networkerr).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		protected void handleResult(String result){
			try{
				updateList(result);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * hideProgressDialog comes first, so the dialog closes for every outcome, including a null
		 * result.
		 */
		private void updateList(String result){
			hideProgressDialog();

			MessageResponse response = JsonUtil.fromJson3(result, MessageResponse.class);
			if (response != null && !TextUtils.isEmpty(response.Code)
					&& response.Code.trim().equals("0000")) {
				// The list is cleared only on success, so a failed load leaves the previous
				// messages on screen.
				adapter.getList().clear();
				if(response.Data != null){
					for(int i=0; i < response.Data.size(); i++){
						// Each item's content is a ConversationEntity in JSON, and its message
						// field is a MessageEntity in JSON. Timestamp and type are taken from the
						// outer conversation. Items whose content or inner message parses to null
						// are skipped.
						ConversationEntity ce = JsonUtil.fromJson3(response.Data.get(i).content, ConversationEntity.class);
						MessageEntity me = ce == null ? null : JsonUtil.fromJson3(ce.message, MessageEntity.class);
						if(me!=null){
							me.timestamp = ce.timestamp;
							me.type = ce.type;
							adapter.getList().add(me);
						}
					}
				}
				adapter.notifyDataSetChanged();
			} else if (response != null && !TextUtils.isEmpty(response.Message)) {
				showToast(response.Message);
			}
		}
	}
}
