/*
 * Shows one bounty task and the current user's progress on it, using data from the reward-task
 * SOAP service. onCreate sets up a custom action bar, then initView binds the views and starts
 * LoadItemTask with either a detail id or a task id, chosen by the "restart" extra. When the reply
 * arrives, applyItemData fills the header, participant strip, image grid and description. It also
 * stores t_type, join_state, task_state, d_id and item_id in fields. onClick later reads those
 * fields to decide whether the main button opens the submit screen at once or first runs
 * LoadTaskDetailTask, which fetches the claimed detail and then opens the success screen.
 */
package com.elvelin.framework.bountytask.launch.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elvelin.framework.activity.ImageDetailActivity;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bountytask.activity.BountyAppealActivity;
import com.elvelin.framework.bountytask.activity.BountyPartUserActivity;
import com.elvelin.framework.bountytask.activity.BountySubmitActivity;
import com.elvelin.framework.bountytask.activity.BountySubmitSuccessActivity;
import com.elvelin.framework.bountytask.adapter.BountyGuidViewAdapter;
import com.elvelin.framework.bountytask.adapter.UserAdapter;
import com.elvelin.framework.bountytask.photo.activity.NoScrollGridView;
import com.elvelin.framework.bountytask.response.JoinDetailResponse;
import com.elvelin.framework.bountytask.response.LaunchImageResponse;
import com.elvelin.framework.listener.RecyclerViewDisableOnItemTouchListener;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchItemActivity extends SuperActivity implements View.OnClickListener {

	/**
	 * Filled from the item reply's "d_id" and sent as detail_id by LoadTaskDetailTask; it stays
	 * null until applyItemData has run.
	 */
	private String d_id;// 已领取detail id
	private RecyclerView mRecyclerView;
	private TextView hottitle, hot_one, hot_three, bounty_content, hot_playuser, bountytask_style;
	/**
	 * Taken from the "id" extra; initView sends it as a detail id when restart is "5" and as a
	 * task id otherwise.
	 */
	private String id;
	/**
	 * Filled from the reply's "id"; the participant list uses it instead of id when restart is
	 * "5".
	 */
	private String item_id;// 当前id
	private UserAdapter userAdapter;
	private String last_did = "";
	UserEntity userEntity = new UserEntity();
	private NoScrollGridView noScrollgridview;
	private String title;
	private BountyGuidViewAdapter guidViewAdapter;
	private TextView hot_bountytask, item_but, overplus_num, hot_alltask;
	/**
	 * Drives both the multi-task badge in applyItemData and which branch the main button takes in
	 * onClick.
	 */
	private int t_type;// 0 单次 1 多次
	/**
	 * Parsed from the reply; the multi-task button label shows it as a count, for example
	 * join_state 2 gives "…（X2)".
	 */
	private int join_state;
	/**
	 * Set from the reply's "task_state"; onClick checks it for 8 before deciding whether to fetch
	 * the task detail.
	 */
	private int task_state;
	private ImageView hot_receivestate, hotimg;
	private LinearLayout linearvis, linearrw, partuser;
	/**
	 * The "" default is replaced in initView by the "restart" extra, which then decides the
	 * request ids and the participant-list id.
	 */
	private String restart = "";
	/**
	 * Only the value "1" is tested; it picks between the two button state tables in applyItemData
	 * and the two paths in onClick.
	 */
	private String stateType;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bountytask_new_launch_item);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();
		// The custom view fills the bar and is centred; with only DISPLAY_SHOW_CUSTOM set, the
		// default title and home views are not shown.
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View customView = getLayoutInflater().inflate(R.layout.actionbar_view, null, false);
		getSupportActionBar().setCustomView(customView, layout);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.bountytask);
		((TextView) findViewById(R.id.option_text)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.option_text)).setText(R.string.bounty_shensu);
		((TextView) findViewById(R.id.option_text)).setOnClickListener(this);//申诉

		// initView must run first, because initEvent attaches listeners to partuser and item_but,
		// which initView assigns; in the reverse order both would still be null.
		initView();
		initEvent();
	}

	private void initEvent() {
		partuser.setOnClickListener(this);
		item_but.setOnClickListener(this);
	}

	/**
	 * Binds views, reads the intent extras and starts the item request; the two content sections
	 * stay hidden until a successful reply shows them.
	 */
	private void initView() {
		userEntity = UserEntityStore.loadUserEntity();
		mRecyclerView = (RecyclerView) findViewById(R.id.bountytask_users);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		mRecyclerView.addOnItemTouchListener(new RecyclerViewDisableOnItemTouchListener());// 禁止用户滑动

		partuser = (LinearLayout) findViewById(R.id.partuser);
		hotimg = (ImageView) findViewById(R.id.hotimg);
		hottitle = (TextView) findViewById(R.id.hottitle);
		overplus_num = (TextView) findViewById(R.id.overplus_num);
		hot_bountytask = (TextView) findViewById(R.id.hot_bountytask);
		hot_playuser = (TextView) findViewById(R.id.hot_playuser);
		hot_alltask = (TextView) findViewById(R.id.hot_alltask);
		hot_receivestate = (ImageView) findViewById(R.id.hot_receivestate);
		bounty_content = (TextView) findViewById(R.id.bounty_content);
		item_but = (TextView) findViewById(R.id.item_but);
		linearvis = (LinearLayout) findViewById(R.id.linearvis);
		// Hidden here and shown only at the end of a successful applyItemData, so a failed or
		// rejected load leaves both sections hidden.
		linearvis.setVisibility(View.GONE);
		linearrw = (LinearLayout) findViewById(R.id.linearrw);
		linearrw.setVisibility(View.GONE);
		bountytask_style = (TextView) findViewById(R.id.bountytask_style);

		hot_one = (TextView) findViewById(R.id.hot_one);
		hot_three = (TextView) findViewById(R.id.hot_three);

		id = getIntent().getStringExtra("id");
		restart = getIntent().getStringExtra("restart");
		stateType = getIntent().getStringExtra("stateType");
		// With restart "5", id goes out as detail_id and t_id is empty; otherwise detail_id is
		// empty and id goes out as t_id. For example, id "42" with restart "0" sends {"", "42"}.
		if (restart.equals("5")) {
			showProgressDialog(R.string.loading);
			new LoadItemTask().execute(new String[]{id, ""});
		} else {
			showProgressDialog(R.string.loading);
			new LoadItemTask().execute(new String[]{"", id});
		}

		// The grid adapter is created after the task starts, but onPostExecute runs on the main
		// thread only after onCreate returns, so the adapter exists when the reply adds images.
		noScrollgridview = (NoScrollGridView) findViewById(R.id.noScrollgridview);
		guidViewAdapter = new BountyGuidViewAdapter(this);
		noScrollgridview.setAdapter(guidViewAdapter);

	}

	@Override
	public void onClick(View v) {
		// The back control closes the screen, option_text opens the appeal screen with no extras,
		// and the main button and the participant row use the fields filled by applyItemData.
		switch (v.getId()) {
			case R.id.actionbar_back:
				this.finish();
				break;
			case R.id.option_text:
				Intent intent = new Intent(this, BountyAppealActivity.class);
				startActivity(intent);
				break;
			// With stateType "1", a multi-use task (t_type 1) or a single task whose task_state is
			// 8 opens the submit screen at once. Every other case, including any stateType other
			// than "1", first fetches the claimed detail through d_id.
			case R.id.item_but:
				if (stateType.equals("1")){
					if(t_type == 1) {
						Intent intent2= new Intent(this, BountySubmitActivity.class);
						intent2.putExtra("title", title);
						intent2.putExtra("t_id", id);
						intent2.putExtra("stateType", stateType);
						startActivity(intent2);
					} else {
						if(task_state == 8) {
							Intent intent3= new Intent(this, BountySubmitActivity.class);
							intent3.putExtra("title", title);
							intent3.putExtra("t_id", id);
							intent3.putExtra("stateType", stateType);
							startActivity(intent3);
						} else {
							// The request starts before the progress dialog is shown; this still
							// works because the reply is handled on the main thread only after
							// this click handler returns.
							new LoadTaskDetailTask().execute(new String[]{d_id});
							showProgressDialog(R.string.loading);
						}
					}
				} else {
					new LoadTaskDetailTask().execute(new String[]{d_id});
					showProgressDialog(R.string.loading);
				}
				break;
			case R.id.partuser://参与人列表
				// When restart is "5", id holds a detail id, so the task's own id read from the
				// reply (item_id) is passed to the participant list instead.
				startActivity(new Intent(this, BountyPartUserActivity.class).putExtra("HotFragmentEntity", restart.equals("5") ? item_id : id));
				break;
		}
	}

	/**
	 * Fetches the detail of the task the user has claimed, identified by d_id, and opens the
	 * submit-success screen when the service accepts the request.
	 */
	public class LoadTaskDetailTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			// The raw AsyncTask hands over the same String[] that the caller passed to execute, so
			// this cast holds for the callers in this class.
			return requestTaskDetail((String[]) params);
		}

		@Override
		protected void onPostExecute(Object o) {
			onDetailLoaded((String) o);
		}

		/**
		 * Returns the raw reply string, or null when the network is unavailable or any exception
		 * occurs. When offline it also posts the networkerr message to the application handler.
		 */
		protected String requestTaskDetail(String... params) {
			String postSoap = null;
			try {
				if (NetworkUtil.isNetworkAvailable()) {
					JSONObject json = new JSONObject();
					json.put("RewardTaskAction", "get_task_detail_Info");
					// seller_id comes from the stored "userid" preference; it is sent as an empty
					// string when that preference is absent.
					json.put("seller_id", PreferenceHelper.getInstance().getPreferences().getString("userid", ""));
					json.put("detail_id", params[0]);

					String soap = json.toString();
					SoapClient client = new SoapClient();
					postSoap = client.postSoap(soap, ApiConfig.couponsMainMethod, ApiConfig.rewardTaskServiceUrl);
				} else {
					MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.networkerr).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return postSoap;
		}

		/**
		 * Parsing errors are only printed here, so unlike onItemLoaded no toast is shown when the
		 * reply cannot be read.
		 */
		protected void onDetailLoaded(String postSoap) {
			try {
				applyDetailResult(postSoap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * hideProgressDialog runs first, so the dialog is dismissed on every path. A Code of
		 * "0000" stores the data and opens the success screen; any other code shows the server's
		 * Message, and a null reply shows dataerr.
		 */
		private void applyDetailResult(String jsonString) throws JSONException {
			hideProgressDialog();
			if (jsonString != null) {
				JSONObject json = new JSONObject(jsonString);
				if (json.getString("Code").equals("0000")) {
					// Both values are written to shared preferences under fixed keys before the
					// next screen starts; Data is stored as its raw string.
					PreferenceHelper.getInstance().putString("BountySubmit_shfaile", "true");
					PreferenceHelper.getInstance().putString("BountySubmitDesc", json.getString("Data").toString());
					// Parsing Data as an object here means a Data value that is not a JSON object
					// throws JSONException before the success screen starts.
					json = new JSONObject(json.getString("Data"));

					Intent intent = new Intent(LaunchItemActivity.this, BountySubmitSuccessActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("t_id", id);
					intent.putExtra("stateType", stateType);
					startActivity(intent);

				} else {
					LaunchItemActivity.this.showToast(json.getString("Message"));
				}
			} else {
				LaunchItemActivity.this.showToast(R.string.dataerr);
			}
		}
	}

	/**
	 * Loads the task and the user's state on it, then fills the whole screen and sets the fields
	 * that onClick depends on.
	 */
	public class LoadItemTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return requestItem((String[]) params);
		}

		@Override
		protected void onPostExecute(Object o) {
			onItemLoaded((String) o);
		}

		/**
		 * Sends both detail_id and t_id; initView leaves exactly one of them empty, depending on
		 * restart.
		 */
		protected String requestItem(String... params) {
			String postSoap = null;
			try {
				if (NetworkUtil.isNetworkAvailable()) {
					JSONObject json = new JSONObject();
					json.put("RewardTaskAction", "get_task_Info");
					json.put("seller_id", PreferenceHelper.getInstance().getPreferences().getString("userid", ""));
					json.put("detail_id", params[0]);
					json.put("t_id", params[1]);

					String soap = json.toString();
					SoapClient client = new SoapClient();
					postSoap = client.postSoap(soap, ApiConfig.couponsMainMethod, ApiConfig.rewardTaskServiceUrl);
				} else {
					MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.networkerr).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return postSoap;
		}

		/**
		 * Any exception in applyItemData, including parse and index errors, ends with a dataerr
		 * toast. The dialog is already hidden because that is applyItemData's first step.
		 */
		protected void onItemLoaded(String postSoap) {
			try {
				applyItemData(postSoap);
			} catch (Exception e) {
				e.printStackTrace();
				LaunchItemActivity.this.showToast(R.string.dataerr);
			}
		}

		private void applyItemData(String jsonString) throws JSONException {
			hideProgressDialog();
			if (jsonString != null) {
				JSONObject json = new JSONObject(jsonString);
				if (json.getString("Code").equals("0000")) {
					// Data is read three ways: as a JSONObject for single fields, and through
					// JsonUtil as JoinDetailResponse and later as LaunchImageResponse.
					JSONObject jsonObject = new JSONObject(json.getString("Data"));
					PreferenceHelper.getInstance().putString("BountySubmitDesc", json.getString("Data").toString());
					JoinDetailResponse response = JsonUtil.fromJson3(json.getString("Data"), JoinDetailResponse.class);
					// With no join records, the adapter gets join_count and mode 1; otherwise it
					// gets the list size and mode 0. For example, an empty list with join_count
					// "3" gives UserAdapter(…, 3, [], 1).
					if (response.join_detail.size() == 0) {
						int join_count = Integer.parseInt(jsonObject.getString("join_count"));
						UserAdapter adapter = new UserAdapter(LaunchItemActivity.this, join_count, response.join_detail, 1);
						mRecyclerView.setAdapter(adapter);
					} else {
						UserAdapter adapter = new UserAdapter(LaunchItemActivity.this, response.join_detail.size(), response.join_detail, 0);
						mRecyclerView.setAdapter(adapter);
					}

					RatingBar ratings = (RatingBar) findViewById(R.id.hot_rat);
					// The same drawable is passed for all three drawable arguments of
					// displayRoundedImage.
					int a = R.drawable.image_bountymissions_none;
					title = jsonObject.getString("title");

					hottitle.setText(title);
					hot_playuser.setText(jsonObject.getString("join_count"));
					overplus_num.setText(getString(R.string.bountytask_item_left_times) + jsonObject.getString("surplus_number"));
					ImageLoaderUtil.displayRoundedImage(LaunchItemActivity.this, jsonObject.getString("icon"), hotimg, a, a, a, 0);

					String s = jsonObject.getString("reward_str");
					// Splits on either "<" or ">", and the limit -1 keeps trailing empty parts.
					// For example, "A<12.5>B" gives ["A","12.5","B"]: part 0 goes to hot_one, part
					// 2 to hot_three, and part 1 is formatted to 2 decimals. A string with fewer
					// than three parts throws at strr[2], which onItemLoaded turns into a dataerr
					// toast.
					String[] strr = s.split("<|>", -1);
					String str = "";
					String aa = "" + strr[0];
					String bb = "" + strr[2];
					String cc = "" + strr[1];
					hot_one.setText(str + aa);
					hot_three.setText("" + bb);
					hot_bountytask.setText(NetworkUtil.formatDecimal("" + cc, 2));

					String r = "" + jsonObject.getString("hots");
					// "hots" is formatted to one decimal and then parsed as a float for the rating
					// bar.
					ratings.setRating(Float.valueOf(NetworkUtil.formatDecimal(r, 1)));
					// These numeric fields arrive as strings; a non-numeric value throws
					// NumberFormatException, stops the rest of the fill and ends in onItemLoaded's
					// toast.
					t_type = Integer.parseInt(jsonObject.getString("t_type"));
					join_state = Integer.parseInt(jsonObject.getString("join_state"));
					last_did = jsonObject.getString("last_did");
					d_id = jsonObject.getString("d_id");//已领取detail id
					item_id = jsonObject.getString("id");//当前id
					// t_type 0 hides the total-task text and the badge; 1 shows an orange
					// multi-task badge built from p_count; any other value leaves both as they are
					// in the layout.
					if (t_type == 0) {
						hot_alltask.setVisibility(View.GONE);
						bountytask_style.setVisibility(View.GONE);
					} else if (t_type == 1) {
						bountytask_style.setBackgroundResource(R.drawable.bountytask_round_conner_orange);
						bountytask_style.setTextColor(getResources().getColor(R.color.bountytask_more));
						//多次
						bountytask_style.setText(getString(R.string.bountytask_item_multi_task) + "：" + jsonObject.getString("p_count"  )
							 + getString(R.string.ci) + "/" + getString(R.string.person));
						bountytask_style.setVisibility(View.VISIBLE);
					}

					// Only state values 0 and 1 change the corner image; any other value keeps the
					// layout's image.
					int job_issue_state = Integer.parseInt(jsonObject.getString("state"));//发布方任务状态
					if (job_issue_state == 0) {// 可接单
						if (join_state == 0) {// 未领取则说明这个任务是未接的/正常 显示NEW
							hot_receivestate.setImageResource(R.drawable.image_bountymissions_newmissions);
						} else if (join_state > 0) {//参于次数大于0
							// When the user has joined, the corner image is hidden and comes back
							// as the reward image only if receive_state is above 0. receive_state
							// is read only in this branch.
							hot_receivestate.setVisibility(View.INVISIBLE);
							int receive_state = Integer.parseInt(jsonObject.getString("receive_state"));
							if (receive_state > 0) {//判断任务是领取或接收状态
								hot_receivestate.setVisibility(View.VISIBLE);
								hot_receivestate.setImageResource(R.drawable.image_bountymissions_reward);//详情页右上角
							}
						}
					} else if (job_issue_state == 1) {//任务结束
						hot_receivestate.setImageResource(R.drawable.image_bountymissions_end);
					}

					final LaunchImageResponse response1 = JsonUtil.fromJson3(json.getString("Data"), LaunchImageResponse.class);
					// Images are appended to the adapter's existing list.
					guidViewAdapter.getList().addAll(response1.img_str);
					// response1 is final so the listener can pass the full image list and the
					// tapped position to the detail screen.
					noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							Intent intent = new Intent(LaunchItemActivity.this, ImageDetailActivity.class);
							intent.putExtra("list", (Serializable) response1.img_str);
							intent.putExtra("position", position);
							startActivity(intent);
						}
					});

					// A "\r\n" pair becomes one "\n", and any remaining "\r" becomes "\n".
					bounty_content.setText(jsonObject.getString("content").replace("\r\n", "\n").replace("\r", "\n"));
					task_state = Integer.parseInt(jsonObject.getString("task_state"));//用户任务状态
					// For stateType "1" with a multi-use task, states 7, 8, 9 and 10 each have a
					// label, and any other state shows the "more" label with join_state. In all
					// other cases, states 2, 4, 5, 7, 8 and 10 have labels, and other values leave
					// the button as it is in the layout.
					if (stateType.equals("1")) {
						if(t_type == 1) {

							if(task_state == 7) {
								item_but.setText(getApplicationContext().getString(R.string.bountytask_record_end));
								item_but.setBackgroundResource(R.color.gray);
								// A disabled button no longer delivers clicks, so onClick's
								// item_but case cannot run after this state.
								item_but.setEnabled(false);
							} else if(task_state == 8) {
								item_but.setText(getApplicationContext().getString(R.string.bountytask_record_start));
								item_but.setBackgroundResource(R.color.red);
							} else if(task_state == 9) {
								item_but.setText(getApplicationContext().getString(R.string.bountytask_more));
								item_but.setBackgroundResource(R.color.red);
								item_but.setEnabled(false);
								item_but.setVisibility(View.VISIBLE);
							} else if(task_state == 10) {
								item_but.setText(getApplicationContext().getString(R.string.bountytask_new_end));
								item_but.setBackgroundResource(R.color.gray);
								item_but.setEnabled(false);
								item_but.setVisibility(View.VISIBLE);
							} else {
								item_but.setText(getString(R.string.bountytask_new_more) + "（X" + join_state + ")");
								item_but.setBackgroundResource(R.color.red);
							}
						} else {
							if (task_state == 2) {
								//审核中
								item_but.setText(getApplicationContext().getString(R.string.bountytask_record_shenhe));
								item_but.setBackgroundResource(R.color.bountytask_shenhe_color);
							} else if (task_state == 5) {
								item_but.setText(getApplicationContext().getString(R.string.bountytask_record_success));
								item_but.setBackgroundResource(R.color.red);
							} else if (task_state == 4) {
								//驳回
								item_but.setText(getApplicationContext().getString(R.string.bountytask_submit_bohui));
								item_but.setBackgroundResource(R.color.bountytask_single_bh);
							} else if (task_state == 7) {
								item_but.setText(getApplicationContext().getString(R.string.bountytask_record_end));
								item_but.setBackgroundResource(R.color.gray);
								item_but.setEnabled(false);
							} else if (task_state == 8) {
								item_but.setText(getApplicationContext().getString(R.string.bountytask_record_start));
								item_but.setBackgroundResource(R.color.red);
							} else if(task_state == 10) {
								item_but.setText(getApplicationContext().getString(R.string.bountytask_new_end));
								item_but.setBackgroundResource(R.color.gray);
								item_but.setEnabled(false);
							}
						}
					} else {
						if (task_state == 2) {
							//审核中
							item_but.setText(getApplicationContext().getString(R.string.bountytask_record_shenhe));
							item_but.setBackgroundResource(R.color.bountytask_shenhe_color);
						} else if (task_state == 5) {
							item_but.setText(getApplicationContext().getString(R.string.bountytask_record_success));
							item_but.setBackgroundResource(R.color.red);
						} else if (task_state == 4) {
							//驳回
							item_but.setText(getApplicationContext().getString(R.string.bountytask_submit_bohui));
							item_but.setBackgroundResource(R.color.bountytask_single_bh);
						} else if (task_state == 7) {
							item_but.setText(getApplicationContext().getString(R.string.bountytask_record_end));
							item_but.setBackgroundResource(R.color.gray);
							item_but.setEnabled(false);
						} else if (task_state == 8) {
							item_but.setText(getApplicationContext().getString(R.string.bountytask_record_start));
							item_but.setBackgroundResource(R.color.red);
						} else if(task_state == 10) {
							item_but.setText(getApplicationContext().getString(R.string.bountytask_new_end));
							item_but.setBackgroundResource(R.color.gray);
							item_but.setEnabled(false);
						}
					}
					// Runs after the t_type branch, so type 2 replaces the badge background, text
					// and colour. It does not change visibility, so with t_type 0 the badge stays
					// hidden.
					if(Integer.parseInt(jsonObject.getString("type")) == 2){
						bountytask_style.setBackgroundResource(R.drawable.box_conner_light_red_background);
						bountytask_style.setText(getString(R.string.bountytask_new_cuxy));
						bountytask_style.setTextColor(getResources().getColor(R.color.white));
						hottitle.setTextColor(getResources().getColor(R.color.bountytask_more));
					} else {
						hottitle.setTextColor(getResources().getColor(R.color.material_deep_orange_A700));
					}
					// Both sections become visible only here, after every field above has been
					// filled without an exception.
					linearvis.setVisibility(View.VISIBLE);
					linearrw.setVisibility(View.VISIBLE);
				} else {
					LaunchItemActivity.this.showToast(json.getString("Message"));
				}
			} else {
				LaunchItemActivity.this.showToast(R.string.dataerr);
			}
		}
	}
}
