/*
 * Lists the stored messages of one type, taken from the launching intent's "type" extra, and shows
 * its title in the action bar. Every refresh reloads messages of that type from AppDatabase,
 * passes 0 and the type to updateConversationUnread, and broadcasts ACTION_MESSAGE_REFRESH so
 * MessageActivity reloads its conversations. A new intent delivered to a running instance goes
 * through the same parseIntent path, so type, title and list are replaced. System message
 * broadcasts cause a refresh only when they carry the same type.
 */
package com.elvelin.framework.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.db.AppDatabase;
import com.elvelin.framework.message.adapter.MessageListAdapter;
import com.elvelin.framework.message.entity.ConversationEntity;
import com.elvelin.framework.message.entity.MessageEntity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.service.NotificationService;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.NetworkUtil;
import com.u3c4u.b2bapp.R;

import java.util.List;

public class MessageListActivity extends SuperActivity implements OnClickListener {
	public int type;
	public String title;
	public UserEntity userEntity;
	private ListView mListView;
	private MessageListAdapter adapter;
	/** 广播接收者 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			String action = intent.getAction();
			if (action.equals("com.u3c4u.b2bapp.ACTION_SYSTEM_MESSAGE")) {
				// A broadcast without a "type" extra is ignored, and so is one whose type differs
				// from the type currently shown.
				if(intent.hasExtra("type") && type == intent.getIntExtra("type", 0))
					refreshList();
			}
		}
	};
	
	/**
	 * Runs on every open and on every matching broadcast. Each run sends ACTION_MESSAGE_REFRESH,
	 * which this activity does not listen for, so it does not trigger itself again.
	 */
	private void refreshList(){
		List<MessageEntity> list = AppDatabase.getInstanceLazy().findMessagesByType(type);
		adapter.getList().clear();
		if(list!= null && list.size()>0)
			adapter.getList().addAll(list);
		adapter.notifyDataSetChanged();
		AppDatabase.getInstance().updateConversationUnread(0, "type", String.valueOf(type));
		sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_MESSAGE_REFRESH"));
	}
	
	@Override  
	public void onNewIntent(Intent intent) {  
	    super.onNewIntent(intent);  
	    parseIntent(intent);//获取Intent信息  
	}
	
	/**
	 * A missing "type" extra gives 0. This touches the title view and, through refreshList, the
	 * adapter, so it must run only after setContentView and after the adapter has been created.
	 */
	private void parseIntent(Intent it){
		userEntity = (UserEntity)it.getSerializableExtra("UserEntity");
		type = it.getIntExtra("type", 0);
		title = it.getStringExtra("title");
		((TextView)findViewById(R.id.actionbar_title)).setText(title);
		refreshList();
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
    	 		
    	// The adapter receives the first value from getScreenSize, the screen width.
    	int maxWidth = NetworkUtil.getScreenSize()[0];
		mListView = (ListView)findViewById(android.R.id.list);
		adapter = new MessageListAdapter(MessageListActivity.this, maxWidth);
		mListView.setAdapter(adapter);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_SYSTEM_MESSAGE");
		registerReceiver(receiver, intentFilter);
		
		// Called after the adapter and receiver are set up. type is valid only after this call,
		// and the preference check below relies on it.
		parseIntent(getIntent());

		// When the opened type equals the stored "message_type" preference (default 0),
		// NotificationService is stopped.
		int message_type = PreferenceHelper.getInstance().getPreferences()
				.getInt("message_type", 0);
		if (type == message_type)
			stopService(new Intent(this, NotificationService.class));
		
		com.elvelin.framework.message.entity.MessageEntity entity = new MessageEntity();
		entity.id = "1234567890";
		entity.title = "营销学院消息标题";
		entity.content = "描述性内容";
		entity.imgurl = "http://www.baidu.com";
		entity.link = "http://www.baidu.com";
		entity.action = "阅读全文";
		entity.type = 1;

		String json = JsonUtil.toJson2(entity);
		
		ConversationEntity ce = new ConversationEntity();
		ce.type =  1;
		ce.title = "营销学院";
		ce.message = json;
		ce.desc = "营销学院描述";
		ce.icon = "";
		ce.timestamp = "2015/04/13 15:27:00";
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
	
	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
