/*
 * Runs a timed red-envelope grab screen for one annual-meeting session, chosen by the "meeting_id"
 * extra. On start it fetches the user's rob log, which gives the window length, the taps needed
 * per window and whether the user may still grab. Tapping the enabled button fetches server time
 * and checks it against the session's begin and end, read from the meeting list cached in shared
 * preferences. While the session runs, a popup rains coin views; each tapped coin lowers left_num,
 * and a repeating timer sends a rob request at the end of each window in which enough coins were
 * tapped. Winning amounts add up in total_result, and a result popup shows that total when the
 * coin popup closes or the session ends.
 */
package com.elvelin.framework.annualmeeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.annualmeeting.Entity.LogResponse;
import com.elvelin.framework.annualmeeting.Entity.RobEntity;
import com.elvelin.framework.annualmeeting.Entity.RobResponse;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.http.GsonStringRequest;
import com.elvelin.framework.http.response.DataResponse;
import com.elvelin.framework.http.response.MeetingResponse;
import com.elvelin.framework.http.response.entity.MeetingEntity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.privatemonery.activity.ExtendFrameLayout;
import com.elvelin.framework.privatemonery.entity.GoldImage;
import com.elvelin.framework.privatemonery.entity.SyncState;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.RandomUtil;
import com.elvelin.framework.util.SellerPrefs;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.TimeUtil;
import com.elvelin.framework.util.ToastUtils;
import com.elvelin.framework.util.UserEntityStore;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also serves as the click listener for the action-bar back button.
 */
public class GoldActivity extends SuperActivity implements OnClickListener{

	private TextView annualmeeting_gold_title;
	private ImageButton annualmeeting_gold_rob;
	/**
	 * Session id from the launching intent, 0 when absent; it is matched against the id of each
	 * entry in the cached meeting list.
	 */
	private int meeting_id;
	
	/**
	 * Refreshes the title when the shake-start broadcast arrives by re-reading the cached meeting
	 * list; it is registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && intent.getAction().equals(BroadcastActions.annualMeetingShakeStartAction)) {
				try {
					loadAnnualMeetingTitle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		private void loadAnnualMeetingTitle() throws Exception {
			// When no entry matches meeting_id, the title is left unchanged.
			String meetingJson = SellerPrefs.getInstance().getPrefs().getString("annualmeeting_info", null);
			MeetingResponse response = JsonUtil.fromJson3(meetingJson, MeetingResponse.class);
			if(response != null && response.hb != null && response.hb.size() != 0) {
				for(int i=0;i<response.hb.size();i++) {
					MeetingEntity meeting = response.hb.get(i);
					if(meeting_id == meeting.id)
					{
						annualmeeting_gold_title.setText(meeting.name);
						break;
					}
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_annualmeeting_gold);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().show();
		LayoutParams actionBarLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(actionBarView, actionBarLayoutParams);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView)findViewById(R.id.actionbar_title)).setText("抢红包");
		
		annualmeeting_gold_title = (TextView)this.findViewById(R.id.annualmeeting_gold_title);
		annualmeeting_gold_rob = (ImageButton)this.findViewById(R.id.annualmeeting_gold_rob);
		// Both background tasks send this user's seller id, so it must be loaded before they start
		// below.
		userEntity = UserEntityStore.loadUserEntity();
		annualmeeting_gold_rob.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Only parseRobLog sets the tag to true, when isRob is 0; before the log arrives
				// the tag is null and taps do nothing.
				if(arg0.getTag() != null && ((Boolean)arg0.getTag())) {
					showProgressDialog(R.string.loading);
					getServerTime();
				}
			}
		});
		// RobLogTask reads meeting_id on its worker thread, so it must be set before the tasks are
		// executed below.
		meeting_id = getIntent().getIntExtra("meeting_id", 0);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.annualMeetingShakeStartAction);
		this.registerReceiver(receiver, filter);
		
		// The sound pool and its map must exist before any tap or win handler reads them;
		// onDestroy releases the pool.
		loadSound();
		
		// parseRobLog hides this dialog once the rob log reply is handled.
		showProgressDialog(R.string.loading);
		new MeetingInfoTask().execute(new String[0]);
		new RobLogTask().execute();
	}
	
	/**
	 * Fetches the user's rob record for this meeting on a worker thread and applies it on the UI
	 * thread.
	 */
	private class RobLogTask extends AsyncTask<String, Object, Object> {
		@Override
		protected Object doInBackground(String... params) {
			return requestRobLog(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleRobLogResult((String)result);
		}
		
		/**
		 * Returns the raw service reply, or null when building or posting the request throws.
		 */
		protected String requestRobLog(String... params) {
			String result = null;
	        try {
	        	JSONObject jsonObject = new JSONObject();
	        	jsonObject.put("AnnualMeetingAction", "get_rob_annualmeeting_log");
	        	jsonObject.put("seller_id", userEntity.getSeller_id());
	        	jsonObject.put("meeting_id", meeting_id);
				
				SoapClient soapClient = new SoapClient();
				String soap = jsonObject.toString();
				result = soapClient.postSoap(soap,ApiConfig.annualMeetingMainMethod,ApiConfig.annualMeetingServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		/**
		 * A parse or UI error is only logged, and the button keeps its current state.
		 */
		protected void handleRobLogResult(String result) {
			try {
				parseRobLog(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void parseRobLog(String result) {
			hideProgressDialog();
			LogResponse response = JsonUtil.fromJson3(result, LogResponse.class);
			if(response != null && !TextUtils.isEmpty(response.Code)
					&& response.Code.equals("0000")) {
				// valid_time is the window length in seconds used by startRobAnnualMeetingTask;
				// valid_num is how many coins must be tapped in one window; left_num counts down
				// from valid_num.
				valid_time = response.Data.valid_time;
				valid_num = response.Data.valid_num;
				left_num = valid_num;
				// isRob 0 enables grabbing. Any other value shows the second button image, sets
				// the tag to false so taps are ignored, and shows the server message if one is
				// present.
				switch(response.Data.isRob) {
				case 0:
					annualmeeting_gold_rob.setVisibility(View.VISIBLE);
					annualmeeting_gold_rob.setImageResource(R.drawable.annualmeeting_hb_btn);
					annualmeeting_gold_rob.setTag(true);
					break;
				default:
					if(!TextUtils.isEmpty(response.Data.msg)) {
						showToast(response.Data.msg);
					}
					annualmeeting_gold_rob.setVisibility(View.VISIBLE);
					annualmeeting_gold_rob.setImageResource(R.drawable.annualmeeting_hb_btn1);
					annualmeeting_gold_rob.setTag(false);
					break;
				}
			}else {
				if(response != null && !TextUtils.isEmpty(response.Message)) {
					showToast(response.Message);
				}else {
					showToast(R.string.requesterror);
				}	
			}
		}

	}	
	
	/**
	 * Sends one rob request for this meeting with rob_type fixed at "2", and handles the reply on
	 * the UI thread.
	 */
	private class RobTask extends AsyncTask<String, Object, Object> {
		@Override
		protected Object doInBackground(String... params) {
			return requestRob(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleRobResult((String)result);
		}
		
		protected String requestRob(String... params) {
			String result = null;
	        try {
	        	JSONObject jsonObject = new JSONObject();
	        	jsonObject.put("AnnualMeetingAction", "rob_annualmeeting");
	        	jsonObject.put("seller_id", userEntity.getSeller_id());
	        	jsonObject.put("meeting_id", meeting_id);
	        	jsonObject.put("rob_type", "2");
				
				SoapClient soapClient = new SoapClient();
				String soap = jsonObject.toString();
				result = soapClient.postSoap(soap,ApiConfig.annualMeetingMainMethod,ApiConfig.annualMeetingServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}	
		
		protected void handleRobResult(String result) {
			try {
				parseRobResult(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void parseRobResult(String result) {
			// Clearing isRequst first tells back() that no request is pending any more.
			isRequst = false;
			hideProgressDialog();
			RobResponse response = JsonUtil.fromJson3(result, RobResponse.class);
			if(response != null && !TextUtils.isEmpty(response.Code)
					&& response.Code.equals("0000")) {
				RobEntity entity = response.Data;
				// A win is counted, shown and saved even when the popup was closed while this
				// request ran.
				if(isRobbing || (entity != null && entity.isGet)) {
					if(entity.isGet) {
						// no sounds are loaded into the pool, so only play when one is present
						Integer soundId = soundPoolMap.get(1);
						if(soundId != null) {
							sndPool.play(soundId, 1, 1, 0, 0, 1.2f); 
						}
						// An amount that does not parse counts as 0.0 but is still logged, shown
						// and saved.
						double result_part = 0.0;
						try {
							result_part = Double.parseDouble(entity.result);
						} catch (Exception e) {
							e.printStackTrace();
						}
						total_result += result_part;
						LogUtil.info(tag, String.format("本次抢到%1$s元，总共%2$s元", result_part, total_result));
						ToastUtils.showStyledToast(String.format(getString(R.string.annualmeeting_meeting_rob_result), result_part));
						
						entity.meeting_id = meeting_id;
						// The saved time comes from the device clock, not from the server time
						// used to check the session.
						entity.time = TimeUtil.formatTime("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
						// Hands the entity, with meeting id and time added, to RobRecordSaveTask
						// as JSON.
						new RobRecordSaveTask().execute(new String[]{JsonUtil.toJson2(entity)});
					}else {
						if(!TextUtils.isEmpty(entity.result)) {
							showToast(entity.result);
						}
					}
				}
				// With isRobbing false, back() has already closed the coin popup and shown only a
				// progress dialog, so the total popup is shown here. Example: the popup is closed
				// with 3.5 collected and a 1.2 win still pending, so this shows 4.7.
				if(!isRobbing) {
					try {
						shakeMonery(total_result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			else {
				if(!isRobbing) {
					// The popup was closed while this request ran, so show the total collected so far.
					try {
						shakeMonery(total_result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(response != null && !TextUtils.isEmpty(response.Message)) {
					showToast(response.Message);
				}else {
					showToast(R.string.requesterror);
				}	
			}
		}

	}	
	
	private double total_result;
	private int valid_time;
	private int valid_num;
	private int left_num;
	private void loadSound() {
		soundPoolMap = new HashMap<Integer, Integer>();
		sndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
	}
	private HashMap<Integer, Integer> soundPoolMap;
	private SoundPool sndPool;
	UserEntity userEntity;
	private View popupView; 
	private PopupWindow popupWindow; 
	/**
	 * Checks the tap against the server clock rather than the device clock; a missing Date shows a
	 * server-time error, and a Date that parses to 0 or less shows a format error.
	 */
	private void getServerTime() {
		GsonStringRequest<DataResponse> request = new GsonStringRequest<DataResponse>
		(Request.Method.GET, "http://www.mall.example/m/json/GetServiceDate.ashx?type=GetDate", DataResponse.class,
				new GsonStringRequest.onResponseListener<DataResponse>() {
					@Override
					public void onResponse(DataResponse response, VolleyError error) {
						hideProgressDialog();
						if(response != null && !TextUtils.isEmpty(response.Date)) {
							long server_time = TimeUtil.parseTime("yyyy/MM/dd HH:mm:ss", response.Date);
							if(server_time <= 0) {
								showToast(R.string.annualmeeting_meeting_server_time_format_error);
							}else {
								String meetingJson = SellerPrefs.getInstance().getPrefs().getString("annualmeeting_info", null);

								MeetingResponse response1 = JsonUtil.fromJson3(meetingJson, MeetingResponse.class);
								if(response1 != null && response1.hb != null && response1.hb.size() != 0) {
									// 0: meeting not found, -2: not begun, -1: ended, 1: running
									int match = 0;
									MeetingEntity meeting = null;
									long end_time = 0L;
									long begin_time = 0L;
									for(int i=0;i<response1.hb.size();i++) {
										meeting = response1.hb.get(i);
										if(meeting_id == meeting.id)
										{
											begin_time = TimeUtil.parseTime("yyyy/MM/dd HH:mm:ss", meeting.begin);
											end_time = TimeUtil.parseTime("yyyy/MM/dd HH:mm:ss", meeting.end);
											
											// The edges are exclusive: a server time equal to
											// begin counts as not begun, and one equal to end
											// counts as ended.
											if(server_time <= begin_time)
												match = -2;
											else if(server_time >= end_time)
												match = -1;
											else match = 1;
											break;
										}
									}
									// match stays 0 when no cached entry has meeting_id.
									switch(match) {
									case 0:
										showToast(R.string.annualmeeting_meeting_info_not_match);
										break;
									case 1:
										try {
											// The popup lives for the rest of the session.
											// Example: end 20:30:00 and server time 20:25:00 give
											// 300000 ms.
											shakeRank(end_time - server_time);
										} catch (Exception e) {
											e.printStackTrace();
										}
										break;
									case -1:
										showToast(R.string.annualmeeting_meeting_is_end);
										break;
									case -2:
										showToast(R.string.annualmeeting_meeting_not_begin);
										break;
									}
								}else {
									showToast(R.string.annualmeeting_meeting_info_data_error);
								}
							}
						}else {
							showToast(R.string.annualmeeting_meeting_server_time_error);
						}
					}
				});
		MaisidiApplication.getInstance().addToRequestQueue(request);
	}
	
	/**
	 * isRequst is true from sending a rob request until its reply is parsed; isRobbing is true
	 * while the coin popup is open.
	 */
	private boolean isRequst;
	private boolean isRobbing;
	private CountDownTimer meetingTimer;
	private CountDownTimer robTimer;
	/**
	 * Opens the coin popup and starts both timers; interval is the number of milliseconds left
	 * until the session ends.
	 */
	private void shakeRank(long interval) throws Exception{
		// Each round starts from zero, and the total grows on every winning response of the round.
		total_result = 0.0;
		
		popupView = getLayoutInflater().inflate(R.layout.activity_privtepopupgold, null);
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		
		// Focus in touch mode lets the popup view receive the back key, which ends the round
		// through back(); returning false still passes the key on.
		popupView.setFocusableInTouchMode(true);
		popupView.setOnKeyListener(new OnKeyListener(){
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        switch(keyCode) {
		        case KeyEvent.KEYCODE_BACK:
		        	back();
		            break;
		        default:break;
		        }
		        return false;
		    }});
		
		popupView.findViewById(R.id.annualmeeting_gold_close).setVisibility(View.VISIBLE);
		popupView.findViewById(R.id.annualmeeting_gold_close).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				back();
			}});
		goldLayout = (ExtendFrameLayout) popupView.findViewById(R.id.gold_layout);
		// Posting defers getParam until the popup has been laid out, since it reads on-screen
		// positions of views inside it.
		goldLayout.post(new Runnable() {
			@Override
			public void run() {
				getParam(goldLayout);
			}
		});
		
		popupWindow.showAtLocation((View) findViewById(R.id.annualmeeting_gold_parent), Gravity.CENTER, 0, 0);
		// Only the finish matters: at session end it closes the round exactly as the close button
		// does.
		meetingTimer = new CountDownTimer(interval, 1000){
			@Override
			public void onFinish() {
				back();
			}
			@Override
			public void onTick(long arg0) {}
			
		}.start();
		
		// isRobbing must be true by the time the first window ends, or the window loop stops after
		// one round.
		isRobbing = true;
		startRobAnnualMeetingTask();
	}
	
	/**
	 * One window lasts valid_time seconds. At its end a request is sent only if left_num has
	 * reached zero or below, meaning at least valid_num coins were tapped in it; the count then
	 * resets and the next window starts. Example: with valid_time 5 and valid_num 3, four taps in
	 * five seconds send one request, and two taps send none.
	 */
	private void startRobAnnualMeetingTask() {
		int total = valid_time * 1000;
		robTimer = new CountDownTimer(total, 1000){
			@Override
			public void onFinish() {
				if(isRobbing) {
					if(left_num <= 0) {
						LogUtil.debug(tag, "is request rob api");
						isRequst = true;
						new RobTask().execute();
					}else {
						LogUtil.debug(tag, "not request rob api");
					}
					left_num = valid_num;
					startRobAnnualMeetingTask();
				}
			}

			@Override
			public void onTick(long arg0) {}
		}.start();
	}
	
	/**
	 * Ends the round by stopping both timers. If the coin popup is showing, it is dismissed and
	 * the total is shown; when a rob request is still pending, a progress dialog is shown instead,
	 * and parseRobResult hides it before showing the total.
	 */
	private void back() {
		isRobbing = false;
		if(meetingTimer != null) meetingTimer.cancel();
		if(robTimer != null) robTimer.cancel();
		if(popupWindow != null && popupWindow.isShowing())
    	{
    		popupWindow.dismiss(); 
    		if(isRequst)
    		{
    			showProgressDialog(R.string.loading);
    		}else {
    			try {
        			shakeMonery(total_result);
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
    		}
    	}
	}
		
	/**
	 * Replaces popupView and popupWindow with the result popup. A positive total shows the win
	 * background and the amount to two decimals; zero or less shows the empty-result background
	 * and tip.
	 */
	private void shakeMonery(double result) throws Exception{
		popupView = getLayoutInflater().inflate(R.layout.activity_annualmeeting_gold_result, null);
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		RelativeLayout annualmeeting_gold_result_parent = (RelativeLayout)popupView.findViewById(R.id.annualmeeting_gold_result_parent);
		TextView annualmeeting_gold_result_tip = (TextView)popupView.findViewById(R.id.annualmeeting_gold_result_tip);
		TextView annualmeeting_gold_result_txt = (TextView)popupView.findViewById(R.id.annualmeeting_gold_result_txt);
		ImageView  annualmeeting_gold_result_close = (ImageView)popupView.findViewById(R.id.annualmeeting_gold_result_close);
		annualmeeting_gold_result_close.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();  
			}
		});
		if(result > 0) {
			annualmeeting_gold_result_parent.setBackgroundResource(R.drawable.privatemonery_monery);
			annualmeeting_gold_result_tip.setText(R.string.annualmeeting_meeting_rob_total_result);
			annualmeeting_gold_result_txt.setText("\uffe5"+NetworkUtil.formatDecimal(String.valueOf(result), 2));
		}else {
			annualmeeting_gold_result_parent.setBackgroundResource(R.drawable.privatemonery_relutno);
			annualmeeting_gold_result_tip.setText(R.string.annualmeeting_meeting_rob_total_result_null);
		}
		popupWindow.showAtLocation((View) findViewById(R.id.annualmeeting_gold_parent), Gravity.CENTER, 0, 0);
	}
	
	@Override
	public void onDestroy() {
		this.unregisterReceiver(receiver);
		if(meetingTimer != null) meetingTimer.cancel();
		if(robTimer != null) robTimer.cancel();
		sndPool.release();
		super.onDestroy();
	}


	/**
	 * Handles only the action-bar back button, which finishes the activity without going through
	 * back().
	 */
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId())
		{
		case R.id.actionbar_back:
			finish();
			break;
		default:break;
		}
	}

	/**
	 * Created with the activity on the UI thread, so removeGold's posted removals run there.
	 */
	Handler handler = new Handler();
	private ExtendFrameLayout goldLayout;
	private int titleBarHeight;
	private int width;
	private int height;
	private static final int minX = 0;
	private static final int minY = 0;
	/**
	 * Keyed by coin id. imageCache holds the view, animateCache its fall animation and map its
	 * position and timing. Ids are ranks 0 to 7, so a replacement coin overwrites the entries of
	 * the coin it follows.
	 */
	private Map<Integer, GoldImage> imageCache=null;
	private Map<Integer, TranslateAnimation> animateCache=null;
	private Map<Integer, SyncState> map=null;
	
	/**
	 * frame.top is the top of the visible window area; init uses it to turn screen y values into
	 * popup y values, then spawns 8 coins.
	 */
	private void getParam(ExtendFrameLayout extendLayout) {
		Rect frame = new Rect(); 
		Window window = getWindow();
		extendLayout.getWindowVisibleDisplayFrame(frame);
		titleBarHeight = frame.top;
		window.findViewById(android.R.id.content).getTop();
		init(extendLayout, 8);

	}

	/**
	 * The caches are created once and kept across rounds. height becomes the landing line: the
	 * screen y of privatemonery_qd, minus titleBarHeight, minus 85. Example: y 1500 and
	 * titleBarHeight 60 give 1355.
	 */
	private void init(ExtendFrameLayout goldLayout, final int count) {
		if (imageCache==null) {
			imageCache=new HashMap<Integer, GoldImage>();
		}
		if (animateCache==null) {
			animateCache=new HashMap<Integer, TranslateAnimation>();
		}
		if (map==null) {
			map=new HashMap<Integer, SyncState>();
		}
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels - titleBarHeight;
		int[] p=new int[2];
		popupView.findViewById(R.id.privatemonery_qd).getLocationOnScreen(p);
		height=(p[1]-titleBarHeight)-85;
		for (int i = 0; i < count; i++) {
			initGold(goldLayout, i);
		}
	}
	/**
	 * Coins start 100 px above the top, so each falls height - fromY pixels, e.g. 1355 + 100 =
	 * 1455.
	 */
	private int fromY=-100;
	
	/**
	 * Spawns one coin with a random x between minX and width, a start delay of 0 to 1000 ms and a
	 * fall time of 1000 to 3000 ms.
	 */
	private void initGold(ExtendFrameLayout goldLayout, int rank) {
		final int x = RandomUtil.randomInt(minX, width);
		final long delay = RandomUtil.randomInt(0, 1000);
		final long duration = RandomUtil.randomInt(1000, 3000);
		
		// The coin id equals rank, so each replacement reuses its predecessor's id.
		GoldImage gold = getGold(rank, x,fromY, delay, duration);
		int id=gold.getId();
		goldLayout.addView(gold);
		
		imageCache.put(id, gold);
		animateCache.put(id, animate(id, gold, delay, duration));
	}

	/**
	 * The SyncState fields hold coin data: retryCount is x, maxRetries the start y, lastSyncTime
	 * the wall-clock time the fall begins (now plus delay), and nextSyncTime the fall duration.
	 * The tap handler reads them to work out where the coin is.
	 */
	private GoldImage getGold(int id, int x, int y, long delay, long duration) {
		GoldImage gold = new GoldImage(getApplicationContext(), R.drawable.annualmeeting_hb_gold_coin_smt);
		gold.setId(id);
		gold.setOnClickListener(onClickListener);
		gold.setLocation(id, x, y);
		long now=System.currentTimeMillis();
		SyncState sState=new SyncState();
		sState.retryCount=x;
		sState.maxRetries=y;
		sState.lastSyncTime=now+delay;
		sState.nextSyncTime=duration;
		map.put(id, sState);
		return gold;
	}

	/**
	 * A straight vertical fall of height - fromY pixels; the linear interpolator keeps position
	 * proportional to elapsed time, which the tap handler depends on.
	 */
	private TranslateAnimation animate(final int id, final GoldImage gold,
			final long delay, final long duration) {
		TranslateAnimation animation = new TranslateAnimation(0, 
				0, 
				0,
				0, 
				0, 
				0, 
				0, 
				(height-fromY));
		
		animation.setStartOffset(delay);
		animation.setDuration(duration);
		animation.setInterpolator(this, android.R.anim.linear_interpolator);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The coin becomes visible only once its start delay has passed.
				imageCache.get(id).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageCache.get(id).setVisibility(View.INVISIBLE);
				// A tapped coin is removed when its fly-off ends instead.
				if(gold.getTag() == null) {
					removeGold(gold);
				}
				// Every finished fall spawns a coin with the same id, so that id's cache entries
				// now point to the new coin.
				initGold(goldLayout, id);
			}
		});
		gold.startAnimation(animation);
		return animation;
	}
	
	private void removeGold(final View v) {
		// Posted, since a view is not removed safely while its animation end is dispatched.
		handler.post(new Runnable() {
			@Override
			public void run() {
				goldLayout.removeView(v);
			}
		});
	}
	
	/**
	 * Moves a tapped coin off its fall and flies it to the bg_for view, counting one tap when the
	 * flight ends.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// no sounds are loaded into the pool, so only play when one is present
			Integer soundId = soundPoolMap.get(0);
			if(soundId != null) {
				sndPool.play(soundId, 1, 1, 0, 0, 1.2f); 
			}
			final int id=v.getId();
			SyncState sState=map.get(id);
			long now=System.currentTimeMillis();
			TranslateAnimation gold=animateCache.get(id);
			// The tag marks the coin as tapped so that the end of its fall does not remove it.
			v.setTag(true);
			if(gold!=null)
			{
				v.clearAnimation();
			}
			int l[]=new int[2];
			popupView.findViewById(R.id.bg_for).getLocationOnScreen(l);
			
			int w=v.getWidth();
			// current falling position of the tapped coin, from elapsed time of its fall
			int curY=(int)(((float)(height-fromY)*(float)(now-sState.lastSyncTime)/(float)sState.nextSyncTime));
			curY=curY-fromY;
			curY=curY-100;
			int toY= l[1];
			// Example: width 1080, x 300 and w 60 give toX 240 and a move of 210, so the coin's
			// left edge lands at 510 and its center at 540, mid-screen.
			int toX= (width/2)-sState.retryCount;
			
			gold=new TranslateAnimation(
					Animation.ABSOLUTE, 0f,
					Animation.ABSOLUTE, toX-(w/2), 
					Animation.ABSOLUTE, curY,
					Animation.ABSOLUTE, toY
						);
			gold.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					imageCache.get(id).setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					imageCache.get(id).setVisibility(View.INVISIBLE);
					// Each finished flight counts one tap toward the current window; robTimer
					// checks left_num when the window ends.
					left_num--;
					removeGold(v);
				}
			});
			// A short 250 ms accelerating flight toward the target view.
			gold.setDuration(250);
			gold.setInterpolator(GoldActivity.this, android.R.anim.accelerate_interpolator);
			v.startAnimation(gold);
		}
	};
}
