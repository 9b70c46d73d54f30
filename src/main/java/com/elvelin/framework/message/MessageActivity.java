/*
 * Shows the user's conversation list, read from the local AppDatabase into a RecyclerView. When
 * the database holds no conversations, four placeholder ones are built, saved and shown. The list
 * reloads on any of three app broadcasts, including the one MessageListActivity sends after it
 * marks a type as read. The receiver is registered in onCreate and unregistered in onDestroy, so
 * it is live for the whole life of the activity.
 */
package com.elvelin.framework.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.elvelin.framework.base.IUserData;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.db.AppDatabase;
import com.elvelin.framework.message.adapter.ConversationAdapter;
import com.elvelin.framework.message.entity.ConversationEntity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends SuperActivity implements OnClickListener {

	IUserData iUserData;
	UserEntity userEntity;
	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLinearLayoutManager;
	private ConversationAdapter adapter;
	/**
	 * Any of the three actions reloads the whole list from the database. No intent extras are
	 * read.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			String action = intent.getAction();
			if (action.equals("com.u3c4u.b2bapp.ACTION_CHAT_MESSAGE")
					|| action.equals("com.u3c4u.b2bapp.ACTION_SYSTEM_MESSAGE")||action.equals("com.u3c4u.b2bapp.ACTION_MESSAGE_REFRESH")) {
				refreshList();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		// Loaded before initView because the ConversationAdapter is built with this user.
		userEntity = UserEntityStore.loadUserEntity();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_CHAT_MESSAGE");
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_SYSTEM_MESSAGE");
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_MESSAGE_REFRESH");
		registerReceiver(receiver, intentFilter);
		
		initView();
	}

	/**
	 * Depends on adapter, so it may only run after initView has created it. The adapter's own list
	 * is cleared and refilled in place, then notified. Because the defaults are saved as they are
	 * built, a later refresh finds them in the database and does not build them again.
	 */
	private void refreshList() {
		List<ConversationEntity> list = AppDatabase.getInstanceLazy()
				.findConversations();
		if (list == null || list.size() == 0)
			list = getInitList();
		adapter.getList().clear();
		if (list != null && list.size() > 0)
			adapter.getList().addAll(list);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds four conversations with types 5, 4, 2 and 0, all with unread 0, and saves each one.
	 * They are returned in reverse order of creation, so the type 0 entry (the OpenIM title,
	 * chatId "7", stamped with the current time) comes first and type 5 comes last.
	 */
	private List<ConversationEntity> getInitList(){
		List<ConversationEntity> list = new ArrayList<ConversationEntity>();
		
		ConversationEntity entity0 = new ConversationEntity();
		entity0.title = "账户消息";
		entity0.desc = "暂无消息";
		entity0.type = 5;
		entity0.unread = 0;
		
		ConversationEntity entity1 = new ConversationEntity();
		entity1.title = "订单消息";
		entity1.desc = "暂无消息";
		entity1.type = 4;
		entity1.unread = 0;
		
		ConversationEntity entity2 = new ConversationEntity();
		entity2.title = "系统消息";
		entity2.desc = "暂无消息";
		entity2.type = 2;
		entity2.unread = 0;
		
		ConversationEntity entity3 = new ConversationEntity();
		entity3.title = getString(R.string.custom_OpenIM);
		entity3.desc = "";
		entity3.type = 0;
		entity3.unread = 0;
		entity3.chatId = "7";
		entity3.timeMillis = System.currentTimeMillis();
		
		AppDatabase.getInstance().saveConversation(entity0);
		AppDatabase.getInstance().saveConversation(entity1);
		AppDatabase.getInstance().saveConversation(entity2);
		AppDatabase.getInstance().saveConversation(entity3);
		
		list.add(entity3);
		list.add(entity2);
		list.add(entity1);
		list.add(entity0);

		return list;
	}
	
	private void initView() {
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

		// The RecyclerView uses the platform id android.R.id.list from activity_message.
		mRecyclerView = (RecyclerView) findViewById(android.R.id.list);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mLinearLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		adapter = new ConversationAdapter(this,userEntity);
		mRecyclerView.setAdapter(adapter);
		
		// Runs last so that adapter is set before refreshList touches it.
		refreshList();
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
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
}
