/*
 * Builds a tab page's action bar and coordinates with other screens only through broadcasts.
 * onCreateView inflates the layout, wires the click handlers in initView and registers a receiver
 * for five actions, which onDestroyView unregisters. Several outgoing action names get currentID
 * appended, so only listeners for the selected sub-tab react. A tab-change broadcast clears the
 * selection state under the old id before currentID switches to the new one. showAdd swaps the bar
 * between a normal mode and a selection mode, and setMenuVisibility requests pick and score data
 * once, on first visibility.
 */
package com.elvelin.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvelin.framework.base.IUserData;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.zxing.activity.CaptureActivity;
import com.u3c4u.b2bapp.R;

public class PickScoreFragment extends SuperFragment implements IUserData {
	private View view;
	UserEntity userEntity = new UserEntity();
	/**
	 * Suffix for the per-tab action names, replaced by the "parentid" extra on each tab change; if
	 * that extra is missing, concatenation turns the null into the suffix "null".
	 */
	String currentID = "0";
	/**
	 * Set on the first visible call of setMenuVisibility so the two data requests go out only once
	 * per fragment instance.
	 */
	private boolean loaded_data;
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.pickfind, container, false);
		initView(view);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastActions.touristLoginAction);
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_TAB");
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_RECOVERY");
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_EARBSCORE");
		intentFilter.addAction("com.u3c4u.b2bapp.ACTION_PICKING_RIGHT");
		// Registered on the host activity, so it must be balanced by the unregisterReceiver call
		// in onDestroyView.
		getActivity().registerReceiver(receiver, intentFilter);
		return view;
	}

	private void initView(final View getView)
	{
		String seller_type = PreferenceHelper.getInstance().getPreferences().getString("dt_seller_type", "0");
		getView.findViewById(R.id.pick_left).setVisibility(View.VISIBLE);
		// Seller type "1" or "3" keeps the title text; any other value, including the default "0",
		// hides the title and shows the edit layout holding the search field.
		if (seller_type.equals("1") || seller_type.equals("3")) {
			getView.findViewById(R.id.actionbar_title).setVisibility(View.INVISIBLE);
			getView.findViewById(R.id.actionbar_title).setVisibility(View.VISIBLE);
			((TextView) getView.findViewById(R.id.actionbar_title)).setText(R.string.main_info);
		}else{
			getView.findViewById(R.id.actionbar_title).setVisibility(View.INVISIBLE);
			getView.findViewById(R.id.ll_layout_edit).setVisibility(View.VISIBLE);
		}

		getView.findViewById(R.id.pick_right).setVisibility(View.GONE);
		// Search does not start a screen here; it broadcasts a request that another receiver acts
		// on.
		getView.findViewById(R.id.ed_search).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.SEARCH_ACTIVITY"));
			}
			
		});
		
		getView.findViewById(R.id.actionbar_back).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), CaptureActivity.class));
			}
			
		});
		
		((CheckBox)getView.findViewById(R.id.actionbar_check)).setOnClickListener(new OnClickListener(){

			
			@Override
			public void onClick(View v) {
				boolean flag = ((CheckBox)getView.findViewById(R.id.actionbar_check)).isChecked();
				// The action name carries the current tab id, for example "...ACTIONBAR_CHECK5"
				// when currentID is "5", and the "selectAll" extra holds the checkbox state.
				getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_ACTIONBAR_CHECK" + currentID).putExtra("selectAll", flag));
			}
		});
		
		getView.findViewById(R.id.option_icon).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_skip_classify_MAIN"));
			}
			
		});
		
		getView.findViewById(R.id.option_text).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				boolean flag = ((CheckBox)getView.findViewById(R.id.actionbar_check)).isChecked();
				getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT" + currentID).putExtra("isChecked", flag));
			}
			
		});
		
		getView.findViewById(R.id.option_text_left).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Tells the current tab to leave selectable mode, then showAdd(false) restores the
				// normal bar locally.
				getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_OPTION_TEXT_LEFT" + currentID).putExtra("selectable", false));
				showAdd(false);
			}
			
		});

		//未审核通过的卖家隐藏扫一扫
		String is_pass=PreferenceHelper.getInstance().getPreferences().getString("is_pass", "");
		if(seller_type.equals("1")&&is_pass.equals("0")){
			getView.findViewById(R.id.actionbar_back).setVisibility(View.GONE);
		}
	}
	
	/**
	 * flag true enters selection mode: it shows the checkbox, its label and both option texts, and
	 * hides the back button and option icon. flag false reverses this and clears the texts. For
	 * seller type "1" with is_pass "0", the back button stays hidden either way, matching
	 * initView. It relies on getView(), so call it only while the view exists.
	 */
	private void showAdd(boolean flag) {
		String sellerType = PreferenceHelper.getInstance().getPreferences().getString(
				"dt_seller_type", "0");
		String is_pass=PreferenceHelper.getInstance().getPreferences().getString("is_pass", "");
		if(sellerType.equals("1")&&is_pass.equals("0")){
			getView().findViewById(R.id.actionbar_back).setVisibility(View.GONE);
		}else {
			getView().findViewById(R.id.actionbar_back).setVisibility(flag ? View.GONE : View.VISIBLE);
		}
		getView().findViewById(R.id.option_icon).setVisibility(flag ? View.GONE : View.VISIBLE);
		getView().findViewById(R.id.actionbar_check).setVisibility(flag ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.actionbar_check_text).setVisibility(flag ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.option_text).setVisibility(flag ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.option_text_left).setVisibility(flag ? View.VISIBLE : View.GONE);
		((TextView)getView().findViewById(R.id.actionbar_check_text)).setText(flag ? getString(R.string.selectall) : "");
		((TextView)getView().findViewById(R.id.option_text)).setText(flag ? getString(R.string.pickshopping_addshop) : "");
		((TextView)getView().findViewById(R.id.option_text_left)).setText(flag ? getString(R.string.cancel) : "");
	}

	//接收广播的点
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null)
			{
				
				if (intent.getAction().equals(BroadcastActions.touristLoginAction))
				{
					// Reloads the stored user so getUserData returns the logged-in entity.
					userEntity = UserEntityStore.loadUserEntity();
				}
				if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_CURRENT_TAB"))
				{	
					// Order matters: the reset broadcasts go out under the old currentID, so the
					// tab being left drops its selection, and only then is currentID switched.
					showAdd(false);
					((CheckBox)getView().findViewById(R.id.actionbar_check)).setChecked(false);
					((TextView)getView().findViewById(R.id.actionbar_check_text)).setText("");
					getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_ACTIONBAR_CHECK" + currentID).putExtra("selectAll", false));
					getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_SELECTABLE" + currentID).putExtra("selectable", false));
					currentID = intent.getStringExtra("parentid");
				}
				if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKSHOPPING_RECOVERY")) {
					showAdd(false);
				}
				if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_PICKING_RIGHT")) {
					String seller_type = PreferenceHelper.getInstance().getPreferences().getString("dt_seller_type", "0");
					if (seller_type.equals("1") || seller_type.equals("3")) {
					}
					else {
					}
				}
				if (intent.getAction().equals("com.u3c4u.b2bapp.ACTION_EARBSCORE")) {
					// 赚积分的“选货”：回到选货页
					getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TAB_CURRENTITEM").putExtra("item", ((TabActivity) getActivity()).pickIndex));
				}
			}
		}
	};


	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void setMenuVisibility(boolean menuVisibility) {
		super.setMenuVisibility(menuVisibility);
		if (menuVisibility && !loaded_data) {
			loaded_data = true;
			getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_GET_PICK_DATA"));
			getActivity().sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_GET_SCORE_DATA"));
		}
	}

	@Override
	public UserEntity getUserData() {
		// Until a tourist-login broadcast arrives, this is the empty UserEntity created with the
		// field.
		return userEntity;
	}
}
