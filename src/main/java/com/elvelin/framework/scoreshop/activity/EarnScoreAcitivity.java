/*
 * Shows four ways to earn points, each an image that either opens another screen or sends a
 * broadcast. The toolbar gets a custom view whose back button and title are set up in onCreate.
 * initView loads the stored user and finds the images, initEvent wires them to this activity's
 * onClick, and onClick picks the destination by view id. Three destinations receive the user as
 * the "UserEntity" extra.
 */
package com.elvelin.framework.scoreshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.ToMakeMoneyActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.shake.activity.MyShakeActivity;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

public class EarnScoreAcitivity extends SuperActivity implements OnClickListener{
	/**
	 * Loaded once in initView from UserEntityStore. It is forwarded to the sign-in, shake and
	 * friend screens but not sent with the broadcast.
	 */
	UserEntity userEntity;
	private ImageView mScore_singnday_img;
	private ImageView mScore_shake_img;
	private ImageView mScore_friend_img;
	private ImageView mScore_pick_img;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earnscore);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
				Gravity.CENTER);
		View actionView = this.getLayoutInflater().inflate(
				R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(actionView, params);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// The custom view must be attached before this lookup, because actionbar_back lives in
		// actionbar_view and is only reachable once the toolbar holds it.
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.lottery_earn);
		// initView has to run first, since initEvent dereferences the four image fields it
		// assigns; swapping them would throw NullPointerException.
		initView();
		initEvent();
	}
	
	private void initEvent() {
		mScore_singnday_img.setOnClickListener(this);
		mScore_shake_img.setOnClickListener(this);
		mScore_friend_img.setOnClickListener(this);
		mScore_pick_img.setOnClickListener(this);
	}
	private void initView() {
		userEntity = UserEntityStore.loadUserEntity();
		mScore_singnday_img = (ImageView)findViewById(R.id.score_singnday_img);
		mScore_shake_img = (ImageView)findViewById(R.id.score_shake_img);
		mScore_friend_img = (ImageView)findViewById(R.id.score_friend_img);
		mScore_pick_img = (ImageView)findViewById(R.id.score_pick_img);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.score_singnday_img:
			Intent intent_scoresignday = new Intent();
			intent_scoresignday.setClass(getApplicationContext(),
					TabActivity.class);
			// With CLEAR_TOP, an existing TabActivity in the task is brought forward and the
			// screens above it are removed; finish() also closes this one.
			intent_scoresignday.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent_scoresignday.putExtra("UserEntity", userEntity);
			intent_scoresignday.putExtra("tabNum", 4);
			startActivity(intent_scoresignday);
			finish();
			break;
		case R.id.score_shake_img:
			Intent intent_scoreshake = new Intent(getApplicationContext(),MyShakeActivity.class);
			intent_scoreshake.putExtra("UserEntity", userEntity);
			// The bounty extras are fixed values, not taken from the user. No finish() follows, so
			// Back returns here.
			intent_scoreshake.putExtra("Bountyid", "5");
			intent_scoreshake.putExtra("Bountytype_id", "5");
			intent_scoreshake.putExtra("Bountytask_name", "摇一摇");
			startActivity(intent_scoreshake);
			break;
		case R.id.score_friend_img:
			Intent intent_scoreFriend = new Intent(getApplicationContext(),ToMakeMoneyActivity.class);
			intent_scoreFriend.putExtra("UserEntity", userEntity);
			startActivity(intent_scoreFriend);
			break;
		case R.id.score_pick_img:
			// No screen is started here; whatever receiver handles this action decides what
			// happens next, and this screen closes.
			Intent intent_score_pick = new Intent("com.u3c4u.b2bapp.ACTION_EARBSCORE");
			sendBroadcast(intent_score_pick);
			finish();
			break;

		default:
			break;
		}
	}

}
