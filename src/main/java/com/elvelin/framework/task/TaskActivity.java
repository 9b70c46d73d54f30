/*
 * Shows a seller's task list under a header that describes the current task state, with data
 * fetched from the activity SOAP service. TaskListTask loads the list at creation, on
 * pull-to-refresh and whenever the refresh broadcast arrives. Its result fills the adapter and
 * sets Is_Start, Is_canTake, mastTask and willGet_Amount, which later clicks read and forward. The
 * header button runs LaunchTask, whose success sends the refresh broadcast, so a launch always
 * ends in a fresh list load. The rule text is cached in preferences under "task_rule" and
 * refreshed by RuleTask, which can also show it in a dialog.
 */
package com.elvelin.framework.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.task.adapter.TaskAdapter;
import com.elvelin.framework.task.entity.MastTask;
import com.elvelin.framework.task.entity.TaskEntity;
import com.elvelin.framework.task.entity.response.TaskResponse;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务列表
 */
public class TaskActivity extends SuperActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TaskAdapter.OnItemButtonClickListener{
	
	/**
	 * Pull-to-refresh container; its handler starts a list load, and processTaskResponse calls
	 * refreshComplete to end the refresh state.
	 */
	private PtrClassicFrameLayout mPtrFrame;
	private ListView mListView;

	/**
	 * Loaded once in onCreate; every request reads its seller id from a background thread.
	 */
	private UserEntity userEntity;
	private TaskAdapter adapter;
	
	/**
	 * Non-selectable list header with two description texts and the launch button; it takes list
	 * position 0, which is why onClick(int) subtracts one.
	 */
	private View headerView;
	/**
	 * Task state from the last successful list response: 0 and 2 show the get and get-again texts
	 * and let the header button launch, 1 shows the in-progress texts. It stays 0 until a load
	 * succeeds, so rows cannot be opened before then.
	 */
	private int Is_Start;
	/**
	 * These three fields are copied from the last successful list response and only forwarded to
	 * TaskDetailActivity.
	 */
	private int Is_canTake;
	private int willGet_Amount;
	private MastTask mastTask;
	
	/**
	 * Cached rule text; when it is null or empty, the rule option must fetch it before showing
	 * anything.
	 */
	private String rule;
	
	/**
	 * Reloads the list on the refresh action, which LaunchTask sends after a successful launch;
	 * registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null) {
				if(intent.getAction().equals("com.u3c4u.b2bapp.ACTION_TASK_REFRESH")) {
					initTask();
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refresh_list);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();

		// The custom view fills the whole action bar and replaces the default title, so the title,
		// back button and rule option come from actionbar_view.
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(actionbarView, layoutParams);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			
		((TextView)findViewById(R.id.actionbar_title)).setText(R.string.task_title);
		
		findViewById(R.id.option_text).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.option_text)).setText(R.string.task_rule);
		
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.option_text).setOnClickListener(this);
		
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.swipe_refresh_widget);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull-down reload skips the progress dialog because the frame's own header
				// shows progress.
				new TaskListTask().execute();
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// mPtrFrame.init(); (ultra-ptr 1.0.11 has no init(): its constructor sets the layout up)
		
		mListView = (ListView) findViewById(android.R.id.list);

		headerView = getLayoutInflater().inflate(R.layout.activity_task_list_header, null);
		headerView.findViewById(R.id.activity_list_task_header_btn).setOnClickListener(this);
		// The false makes the header non-selectable, so taps on it do not reach onItemClick; its
		// button has its own click listener.
		mListView.addHeaderView(headerView, null, false);
		
		mListView.setOnItemClickListener(this);
		userEntity = UserEntityStore.loadUserEntity();
		adapter = new TaskAdapter(TaskActivity.this, userEntity);
		adapter.setOnItemButtonClickListener(this);
		mListView.setAdapter(adapter);
		
		// A rule stored in an earlier session lets the rule option show a dialog at once.
		rule = PreferenceHelper.getInstance().getPreferences().getString("task_rule", null);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.u3c4u.b2bapp.ACTION_TASK_REFRESH");
		registerReceiver(receiver, filter);
		
		// The first load shows the blocking progress dialog, unlike a pull-down refresh.
		initTask();
	}
	
	private void initTask() {
		showProgressDialog(R.string.loading);
		new TaskListTask().execute();
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.option_text:
			// Without a cached rule, RuleTask(true) fetches it behind the progress dialog and then
			// shows it. Otherwise the cached text is shown at once, and RuleTask(false) refreshes
			// the cache silently for the next tap.
			if(TextUtils.isEmpty(rule)) {
				showProgressDialog(R.string.loading);
				new RuleTask().execute(true);
			} else {
				new AlertDialog.Builder(this).setCancelable(false).setMessage(rule).setPositiveButton(R.string.confirm, null).show();
				new RuleTask().execute(false);
			}
			break;
		case R.id.activity_list_task_header_btn:
			// States 0 and 2 always allow a launch. In state 1, a launch is allowed only when the
			// last list entry has state 1 or 3.
			if(Is_Start == 0 || Is_Start == 2) {
				showProgressDialog(R.string.loading);
				new LaunchTask().execute();
			} else {
				TaskEntity taskEntity = null;
				// With an empty list, get(-1) throws; the catch leaves taskEntity null, so the tap
				// does nothing.
				try {
					taskEntity = (TaskEntity) adapter.getList().get(adapter.getCount() - 1);
				} catch(Exception e) {
					e.printStackTrace();
				}
				if(taskEntity != null) {
					if(taskEntity.state == 1 || taskEntity.state == 3) {
						showProgressDialog(R.string.loading);
						new LaunchTask().execute();
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onClick(position);
	}

	@Override
	public void onItemButtonClick(int position) {
		onClick(position);
	}
	
	private void onClick(int position) {
		// Removes the header offset: list position 1 is adapter index 0, so tapping the first task
		// row opens entry 0.
		position -= 1;//headerview
		// Rows do nothing while Is_Start is 0 or when the index is past the end of the list.
		if(Is_Start != 0 && position < adapter.getList().size()) {
			TaskEntity detal = (TaskEntity) adapter.getList().get(position);
			TaskEntity nextDetal = null;
			// nextDetal stays null when the tapped entry is the last one, because the out-of-range
			// get throws and is ignored.
			try {
				nextDetal = (TaskEntity) adapter.getList().get(position + 1);
			} catch (Exception e) {}
			boolean showBtn = false;
			// showBtn is true only in state 1 for the last entry. With three tasks in state 1,
			// tapping the third (index 2) gives showBtn true, and the other two give false.
			switch (Is_Start) {
			case 1:
				showBtn = nextDetal == null;
				break;
			default:
				break;
			}
			startActivity(detal, position, showBtn);
		}
	}
	
	/**
	 * The tapped entry, its adapter index, showBtn and the state fields from the last load all
	 * travel as extras, so TaskDetailActivity works from this snapshot.
	 */
	private void startActivity(TaskEntity detal, int position, boolean showBtn) {
		Intent intent = new Intent(TaskActivity.this, TaskDetailActivity.class);
		intent.putExtra("Is_Start", Is_Start);
		intent.putExtra("Is_canTake", Is_canTake);
		intent.putExtra("entity", detal);
		intent.putExtra("mastTask", mastTask);
		intent.putExtra("willGet_Amount", willGet_Amount);
		intent.putExtra("position", position);
		intent.putExtra("showBtn", showBtn);
		startActivity(intent);
	}

	/**
	 * Sends the request off the UI thread and applies the result on it; a failure while applying
	 * is only printed.
	 */
	public class TaskListTask extends AsyncTask<String, Void, String> {
		private String tagName = this.getClass().getSimpleName();

		@Override
		protected String doInBackground(String... params) {
			return this.requestTaskList(params);
		}

		@Override
		protected void onPostExecute(String result) {
			this.handleTaskResult(result);
		}

		protected String requestTaskList(String... args) {
			String result = null;

			try {
				JSONObject json = new JSONObject();
				json.put("ActivityAction", "seller_get_largeentries");
				json.put("seller_id", userEntity.getSeller_id());

				SoapClient api = new SoapClient();
				// result stays null when building the JSON fails, and processTaskResponse then
				// finds nothing to apply.
				result = api.postSoap(json.toString(), ApiConfig.activityMainMethod, ApiConfig.activityServiceUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		protected void handleTaskResult(String result) {
			try {
				this.processTaskResponse(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void processTaskResponse(String result) {
			// Runs before parsing so the dialog and the refresh state end even when the response
			// is null, malformed or an error.
			hideProgressDialog();
			mPtrFrame.refreshComplete();
			TaskResponse response = JsonUtil.fromJson3(result, TaskResponse.class);
			if (response != null) {
				// "0000" is the success code; any other code shows the server message, if there is
				// one.
				if(!TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
					if(response.Data != null) {
						// The list is replaced, not appended to; a null or empty taskDetailList
						// leaves it empty.
						adapter.getList().clear();
						if(response.Data.taskDetailList != null && response.Data.taskDetailList.size() > 0) {
							adapter.getList().addAll(response.Data.taskDetailList);
						}
						Is_Start = response.Data.Is_Start;
						headerView.findViewById(R.id.activity_list_task_header_btn).setVisibility(View.VISIBLE);
						switch (Is_Start) {
						case 0:
							((TextView) headerView.findViewById(R.id.activity_list_task_header_text1)).setText(R.string.task_item_get_desc1);
							((TextView) headerView.findViewById(R.id.activity_list_task_header_text2)).setText(R.string.task_item_get_desc2);
							headerView.findViewById(R.id.activity_list_task_header_btn).setBackgroundResource(R.drawable.btn_round_conner_orange_selector);
							((TextView) headerView.findViewById(R.id.activity_list_task_header_btn)).setText(R.string.task_item_get);
							break;
						case 1: {
							String level = response.Data.levelName;
							String string = getString(R.string.task_item_ing_desc1) + level;
							SpannableStringBuilder stringBuilder = new SpannableStringBuilder(string);
							// The colour span covers only the level name after the label. With a
							// 5-character label and level "Gold", the span runs from 5 to 9.
							stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.order_label)), getString(R.string.task_item_ing_desc1).length(), string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							
							String number = String.valueOf(response.Data.willGet_Amount);
							String s = String.format(getString(R.string.task_item_ing_desc2), number);
							
							SpannableStringBuilder s2 = new SpannableStringBuilder(s);
							// The amount is coloured and enlarged from offset 5 to 5 plus its
							// length, which takes the formatted text to place the number at index
							// 5. An amount of 120 gives the span 5 to 8.
							s2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.order_label)), 5, 5+number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							s2.setSpan(new RelativeSizeSpan(1.5f), 5, 5+number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							
							((TextView) headerView.findViewById(R.id.activity_list_task_header_text1)).setText(stringBuilder);
							((TextView) headerView.findViewById(R.id.activity_list_task_header_text2)).setText(s2);
							headerView.findViewById(R.id.activity_list_task_header_btn).setBackgroundColor(getResources().getColor(R.color.gray));
							((TextView) headerView.findViewById(R.id.activity_list_task_header_btn)).setText(R.string.task_item_ing);
							} break;
						case 2: {
							String level = response.Data.levelName;
							String string = getString(R.string.task_item_get_again_desc1) + level;
							SpannableStringBuilder stringBuilder = new SpannableStringBuilder(string);
							stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.order_label)), getString(R.string.task_item_get_again_desc1).length(), string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							
							String number = String.valueOf(response.Data.willGet_Amount);
							String s = String.format(getString(R.string.task_item_get_again_desc2), number);
							
							SpannableStringBuilder s2 = new SpannableStringBuilder(s);
							// Same highlighting as state 1, but the number is taken to start at
							// index 4.
							s2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.order_label)), 4, 4+number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							s2.setSpan(new RelativeSizeSpan(1.5f), 4, 4+number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							
							((TextView) headerView.findViewById(R.id.activity_list_task_header_text1)).setText(stringBuilder);
							((TextView) headerView.findViewById(R.id.activity_list_task_header_text2)).setText(s2);
							headerView.findViewById(R.id.activity_list_task_header_btn).setBackgroundResource(R.drawable.btn_round_conner_orange_selector);
							((TextView) headerView.findViewById(R.id.activity_list_task_header_btn)).setText(R.string.task_item_get_again);
							} break;
						default:
							break;
						}
						// The adapter keeps its own copy of the state for drawing rows.
						adapter.Is_Start = response.Data.Is_Start;
						Is_canTake = response.Data.Is_canTake;
						mastTask = response.Data.mastTask;
						willGet_Amount = response.Data.willGet_Amount;
						// The show_detal list is replaced, not merged, before the adapter redraws.
						adapter.getShow_detal().clear();
						adapter.getShow_detal().addAll(response.Data.show_detal);
						adapter.notifyDataSetChanged();
					}
				} else if(!TextUtils.isEmpty(response.Message)){
					showToast(response.Message);
				}
			}
		}
	}
	
	/**
	 * The argument selects the mode: true fetches behind the progress dialog and then shows the
	 * rule; false only refreshes the cache.
	 */
	public class RuleTask extends AsyncTask<Boolean, Void, String> {
		private String tagName = this.getClass().getSimpleName();
		private boolean showDialog;

		@Override
		protected String doInBackground(Boolean... params) {
			return this.requestRule(params);
		}

		@Override
		protected void onPostExecute(String result) {
			this.handleRuleResult(result);
		}

		protected String requestRule(Boolean... args) {
			// The mode is stored here because onPostExecute receives only the result.
			showDialog = args[0];
			String result = null;

			try {
				JSONObject json = new JSONObject();
				json.put("ActivityAction", "seller_getrule_largeentries");
				json.put("seller_id", userEntity.getSeller_id());
				json.put("type_id", 0);

				SoapClient api = new SoapClient();
				result = api.postSoap(json.toString(), ApiConfig.activityMainMethod, ApiConfig.activityServiceUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		protected void handleRuleResult(String result) {
			try {
				this.processRuleResponse(result, showDialog);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void processRuleResponse(String result, boolean showDialog) {
			// Only the fetch-and-show path opened the progress dialog, so only that path closes
			// it.
			if(showDialog) {
				hideProgressDialog();
			}
			StringResponse response = JsonUtil.fromJson3(result, StringResponse.class);
			if (response != null) {
				if(!TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
					if(response.Data != null) {
						rule = response.Data;
						// Persisting the rule lets later taps, even in a new session, show it
						// without waiting.
						PreferenceHelper.getInstance().putString("task_rule", rule);
						// In silent mode the fresh text is only stored, because onClick has
						// already shown the cached copy.
						if(showDialog && !TextUtils.isEmpty(rule)) {
							new AlertDialog.Builder(TaskActivity.this).setCancelable(false).setMessage(rule).setPositiveButton(R.string.confirm, null).show();
						}
					}
				} else if(!TextUtils.isEmpty(response.Message)){
					showToast(response.Message);
				}
			}
		}
	}
	
	/**
	 * Starts or restarts the seller's task on the server and updates nothing locally; the list
	 * refresh comes from the broadcast.
	 */
	public class LaunchTask extends AsyncTask<String, Void, String> {
		private String tagName = this.getClass().getSimpleName();

		@Override
		protected String doInBackground(String... params) {
			return this.requestLaunch(params);
		}

		@Override
		protected void onPostExecute(String result) {
			this.handleLaunchResult(result);
		}

		protected String requestLaunch(String... args) {
			String result = null;

			try {
				JSONObject json = new JSONObject();
				json.put("ActivityAction", "seller_launch_largeentries");
				json.put("seller_id", userEntity.getSeller_id());

				SoapClient api = new SoapClient();
				result = api.postSoap(json.toString(), ApiConfig.activityMainMethod, ApiConfig.activityServiceUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		protected void handleLaunchResult(String result) {
			try {
				this.processLaunchResponse(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void processLaunchResponse(String result) {
			hideProgressDialog();
			BaseResponse response = JsonUtil.fromJson3(result, BaseResponse.class);
			if (response != null) {
				if(!TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
					// The broadcast reaches this activity's receiver, which calls initTask, so the
					// header and list reload behind the progress dialog.
					sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TASK_REFRESH"));
				} else if(!TextUtils.isEmpty(response.Message)){
					showToast(response.Message);
				}
			}
		}
	}
}
