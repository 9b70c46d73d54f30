/*
 * Edits one saved shipping address: the address and user passed in the launching Intent fill the
 * form, and the user can change name, phone, region, detail, ID number and default flag.
 * Submitting validates the fields and posts an update through a background task, then returns the
 * updated address with RESULT_OK. The action-bar option button instead posts a delete request and,
 * on success, broadcasts the deleted id. Both tasks share the activity's addressEntity, citycodes,
 * citystrings and isDefault fields, which the form and region dialog keep current.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.util.IdCardValidator;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.widget.CityPicker;
import com.elvelin.framework.widget.UISwitchButton;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改地址界面
 */
public class EdtAddressActivity extends SuperActivity implements View.OnClickListener{
	
	TextView address_provinceTv;
	Button submitBtn;
	EditText addressee_nameEv;
	EditText addressee_phoneEv;
	EditText detailadressEv;
	EditText addressee_sfzEv;
	LinearLayout default_rl;
	UISwitchButton mySelfSwitchButton;
	/**
	 * Region codes in province, city, area order; seeded from the address in initView, replaced
	 * wholesale when the region dialog is confirmed, then read by the save task.
	 */
	String[] citycodes = new String[3];
	/**
	 * Display names matching citycodes index for index; their concatenation is what the region
	 * TextView shows.
	 */
	String[] citystrings = new String[3];
	
	/**
	 * Holds "1" or "0"; starts from the address's default flag, follows the switch, and is sent as
	 * the request's default field.
	 */
	String isDefault;
	AddressEntity addressEntity;
	UserEntity userEntity;
	
	private CityPicker cityPicker ;
	/**
	 * Read from the Intent extra of the same name, defaulting to 0; when it equals 1, initView
	 * hides the delete option.
	 */
	int Num; 
	private boolean isglobal ;
	
	IdCardValidator idcardValidator = new IdCardValidator();
	
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edt_address_activity);
		Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();
		ActionBar.LayoutParams params=new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,Gravity.CENTER);
		final View actionbar_view = this.getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(actionbar_view, params);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.option_text).setOnClickListener(this);
		findViewById(R.id.option_text).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.actionbar_title)).setText(R.string.pickshopping_order_address_et);
		((TextView)findViewById(R.id.option_text)).setText(R.string.myshop_shoppingManage_goods_del);
		
		// Order matters: initView reads the addressEntity loaded here, and addlistener attaches to
		// views that initView looks up.
		getData();
		initView();
		addlistener();

	}

	private void getData() {
		Intent intent = getIntent();
		// Both extras are required, because initView and the click handlers dereference these
		// entities without a null check.
		addressEntity = (AddressEntity) intent.getSerializableExtra("AddressEntity");
		userEntity = (UserEntity) intent.getSerializableExtra("UserEntity");
		Num = intent.getIntExtra("Num", 0);
		isglobal = getIntent().getBooleanExtra("isglobal", false);
		View addressee_layout = findViewById(R.id.edt_address_activity_addressee_layout);
		addressee_layout.setVisibility(View.GONE);
	}

	private void initView() {
		address_provinceTv = (TextView) findViewById(R.id.edt_address_activity_address_province);
		submitBtn = (Button) findViewById(R.id.edt_address_activity_addressee_submitBtn);
		addressee_nameEv = (EditText) findViewById(R.id.edt_address_activity_addressee_nameEv);
		addressee_phoneEv = (EditText) findViewById(R.id.edt_address_activity_addressee_phoneEv);
		detailadressEv = (EditText) findViewById(R.id.edt_address_activity_addressee_detailadressEv);
		default_rl = (LinearLayout) findViewById(R.id.edt_address_activity_addressee_detailadress_default_rl);
		mySelfSwitchButton = (UISwitchButton) findViewById(R.id.edt_address_activity_addressee_detailadress_MySelfSwitchButton);
		addressee_sfzEv = (EditText) findViewById(R.id.edt_address_activity_addressee_sfzEv);
		
		// An address that is already default hides the default row with the switch checked, so
		// isDefault stays "1" and a save cannot clear it; otherwise the row is shown unchecked.
		if ("1".equals(addressEntity.getDefaultNum())) {
			isDefault = "1";
			default_rl.setVisibility(View.GONE);
			mySelfSwitchButton.setChecked(true);
		} else {
			isDefault = "0";
			default_rl.setVisibility(View.VISIBLE);
			mySelfSwitchButton.setChecked(false);
		}

		// Num为1时隐藏删除按钮
		if (Num == 1) {
			((TextView)findViewById(R.id.option_text)).setVisibility(View.GONE);
		} else {
			((TextView)findViewById(R.id.option_text)).setVisibility(View.VISIBLE);
		}

		//显示地址信息
		String _accept_name = addressEntity.getAccept_name();
		String _mobile = addressEntity.getMobile();
		String _address = addressEntity.getAddress();
		// Names are joined with no separator, e.g. "Guangdong"+"Shenzhen"+"Nanshan" gives
		// "GuangdongShenzhenNanshan", the same form the region dialog writes.
		String _city = addressEntity.getProvince_name()+addressEntity.getCity_name()+addressEntity.getArea_name();
		
		if (!TextUtils.isEmpty(_accept_name) && !"".equals(_accept_name)) {
			addressee_nameEv.setText(_accept_name);
		}
		if (!TextUtils.isEmpty(_mobile) && !"".equals(_mobile)) {
			addressee_phoneEv.setText(_mobile);
		}
		if (!TextUtils.isEmpty(_address) && !"".equals(_address)) {
			detailadressEv.setText(_address);
		}
		if (!TextUtils.isEmpty(_city) && !"".equals(_city)) {
			address_provinceTv.setText(_city);
		}
		// Seeding the arrays lets a save that never opens the region dialog resend the address's
		// existing codes and names.
		citycodes[0] = addressEntity.getProvince();
		citycodes[1] = addressEntity.getCity();
		citycodes[2] = addressEntity.getArea();
		citystrings[0] = addressEntity.getProvince_name();
		citystrings[1] = addressEntity.getCity_name();
		citystrings[2] = addressEntity.getArea_name();
		addressee_sfzEv.setText(addressEntity.getCard_no());
	}

	private void addlistener() {

		// Only isDefault changes here; nothing is sent until submit.
		mySelfSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isDefault = "1";
				} else {
					isDefault = "0";
				}
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText addressee_nameEv = (EditText) findViewById(R.id.edt_address_activity_addressee_nameEv);
				EditText addressee_phoneEv = (EditText) findViewById(R.id.edt_address_activity_addressee_phoneEv);
				EditText addressee_detailadressEv = (EditText) findViewById(R.id.edt_address_activity_addressee_detailadressEv);
				TextView address_provinceTv = (TextView) findViewById(R.id.edt_address_activity_address_province);
				
				String _addressee_nameEv = addressee_nameEv.getText().toString();
				String _addressee_phoneEv = addressee_phoneEv.getText().toString();
				String addressee_provinceTv = address_provinceTv.getText().toString();
				String _addressee_detailadressEv = addressee_detailadressEv.getText().toString();
				
				// Checks run in order and stop at the first failure, showing one message; two of
				// them go through the application's handler instead of showToast.
				if (TextUtils.isEmpty(_addressee_nameEv)) {
					showToast("收件人不能为空");
				} else if (NetworkUtil.hasSpecialChars(_addressee_nameEv)) {
					showToast("姓名不能包含特殊符号");
				} else if (TextUtils.isEmpty(_addressee_phoneEv)) {
					showToast("手机不能为空");
				} else if (!NetworkUtil.isValidPhone(_addressee_phoneEv)) {
					showToast("手机号码格式不正确");
				} 
				else if (TextUtils.isEmpty(addressee_provinceTv)) {
					MaisidiApplication.getInstance().handler.obtainMessage(0, "所在地区不能为空").sendToTarget();
				} else if (NetworkUtil.hasSpecialChars(addressee_provinceTv)) {
					showToast("地址不能包含特殊符号");
				} else if (TextUtils.isEmpty(_addressee_detailadressEv)) {
					MaisidiApplication.getInstance().handler.obtainMessage(0, "详细地址不能为空").sendToTarget();
				} else if (NetworkUtil.hasSpecialChars(_addressee_detailadressEv)) {
					showToast("详细地址不能包含特殊符号");
				} 
				else {
					String sfz = addressee_sfzEv.getText().toString();
					// The ID number is optional: empty text passes, and only non-empty text must
					// satisfy IdCardValidator.
					if(!TextUtils.isEmpty(sfz) && !idcardValidator.isValid(sfz)){
						showToast("请输入正确的身份证号");
					}else{
						// Arguments are name, phone, region text and detail; saveAddress reads
						// indexes 0, 1 and 3 and takes the region from citycodes and citystrings
						// instead.
						new AddressSaveTask().execute(_addressee_nameEv,_addressee_phoneEv,addressee_provinceTv,_addressee_detailadressEv);
					}
				}

			}
		});

		address_provinceTv.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				// A fresh picker is inflated on every open, so cityPicker always refers to the one
				// in the dialog currently shown.
				View view = LayoutInflater.from(EdtAddressActivity.this).inflate(R.layout.citypicker_dialog, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(EdtAddressActivity.this);
				cityPicker = (CityPicker) view.findViewById(R.id.citypicker);

				cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {
					public void selected (boolean selected) {
						
					}
				});
				builder.setTitle("选择城市列表");
				builder.setView(view);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 得到城市列表
						citycodes = cityPicker.getCity_code_strings();
						citystrings = cityPicker.getCity_strings();
						TextView address_provinceTv = (TextView) findViewById(R.id.edt_address_activity_address_province);
						address_provinceTv.setText(citystrings[0]+ citystrings[1]+citystrings[2]);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			this.finish();
			break;
		case R.id.option_text:
				// The seller id is sent as user_id for the delete request; the loading dialog
				// shown below is dismissed in handleDeleteResult.
				final String user_id = userEntity.getSeller_id();
				final String addressId = addressEntity.getId();
				new AddressDeleteTask().execute(user_id,addressId);
				LoadingDialogUtil.showLoading(EdtAddressActivity.this, "正在加载，请稍候...");
			break;
		default:
			break;
		}
	}

	/**
	 * 保存地址
	 *
	 */
	public class AddressSaveTask extends AsyncTask<String, Void ,String>{

		@Override
		protected String doInBackground(String... param) {
			// Runs off the main thread; its string result, which is null when there is no network
			// or an exception occurs, goes to onPostExecute on the main thread.
			return saveAddress(param);
		}
		
		protected void onPostExecute(String result) {
			handleSaveResult(result);
		};
		protected String saveAddress(String... param) {
			String result = null;
			// The entity is updated before the network check, so its fields hold the edited values
			// even when no request is sent.
			addressEntity.setAccept_name(param[0]);
			addressEntity.setMobile(param[1]);
			addressEntity.setProvince(citycodes[0]);
			addressEntity.setCity(citycodes[1]);
			addressEntity.setArea(citycodes[2]);
			addressEntity.setProvince_name(citystrings[0]);
			addressEntity.setCity_name(citystrings[1]);
			addressEntity.setArea_name(citystrings[2]);
			addressEntity.setAddress(param[3]);
			
			try {
				boolean isWifi = NetworkUtil.isWifiConnected();
				boolean isMobile = NetworkUtil.isMobileConnected();
				if (!isWifi && !isMobile) {
					MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，没网络哦").sendToTarget();
				} else {
					JSONObject obj = new JSONObject();
					obj.put("addressAction", "updateuser_address");
					JSONObject addr_obj = new JSONObject();
					addr_obj.put("id", addressEntity.getId());
					addr_obj.put("accept_name", param[0]);
					// zip, telphone and country are always sent as the constant 1.
					addr_obj.put("zip", 1);
					addr_obj.put("telphone", 1);
					addr_obj.put("country", 1);
					addr_obj.put("province", citycodes[0]);
					addr_obj.put("city", citycodes[1]);
					addr_obj.put("area", citycodes[2]);
					addr_obj.put("address", param[3]);
					addr_obj.put("mobile", param[1]);
					addr_obj.put("default", isDefault);
					// seller_id sits at the top level next to addressAction, while the address
					// fields are nested under Address.
					obj.put("seller_id", userEntity.getSeller_id());
					addr_obj.put("card_no", addressee_sfzEv.getText().toString());
					obj.put("Address", addr_obj);
					superHandler.obtainMessage(0, "正在保存").sendToTarget();
					result = new SoapClient().postSoap(obj.toString(), ApiConfig.mainAddressAltMethod,ApiConfig.addressServiceUrlAlt);
				}
			} catch (Exception e) {
				e.printStackTrace();
				MaisidiApplication.getInstance().handler.obtainMessage(0, getString(R.string.data_error)).sendToTarget();
			}
			return result;
		}
		
		protected void handleSaveResult(String result) {
			// Sent before any check, so it goes out for every outcome, including an empty result.
			superHandler.sendEmptyMessage(1);
			// An empty result returns silently; saveAddress reports the no-network and exception
			// cases itself.
			if(TextUtils.isEmpty(result)){
				return;
			}
			BaseResponse response = JsonUtil.fromJson3(result,BaseResponse.class);
			if (response == null) {
				MaisidiApplication
						.getInstance().handler
						.obtainMessage(0,R.string.data_format_error).sendToTarget();
				return;
			}
			// Only Code "0000" counts as success; any other or missing code shows the server
			// Message, falling back to the data_error string when Message is empty.
			if (TextUtils.isEmpty(response.Code)||!response.Code.equals("0000")) {
				MaisidiApplication.getInstance().handler.obtainMessage(0, TextUtils.isEmpty(response.Message)?getString(R.string.data_error):response.Message).sendToTarget();
				return;
			}
			// card_no is copied only here, after success, and the updated entity goes back to the
			// caller under the same AddressEntity key it arrived with.
			addressEntity.setCard_no(addressee_sfzEv.getText().toString());
			Intent intent = new Intent();
			intent.putExtra("AddressEntity", addressEntity);
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}
	
	/**
	 * 删除地址
	 *
	 */
	public class AddressDeleteTask extends AsyncTask<String, Void ,String>{

		/**
		 * Kept from doInBackground so the success broadcast on the main thread can carry the
		 * deleted id.
		 */
		String addressId;
		@Override
		protected String doInBackground(String... param) {
			return deleteAddress(param);
		}
		
		protected void onPostExecute(String result) {
			handleDeleteResult(result);
		};
		
		protected String deleteAddress(String... param){
			String result = null;
			addressId = param[1];
			if (NetworkUtil.isWifiConnected() || NetworkUtil.isMobileConnected()) {
				try {
					JSONObject obj = new JSONObject();
					obj.put("addressAction", "deluser_address");
					
					obj.put("user_id",param[0]);
					obj.put("id", param[1]);
					superHandler.obtainMessage(0, "正在删除").sendToTarget();
					result = new SoapClient().postSoap(obj.toString(), ApiConfig.mainAddressAltMethod,
							ApiConfig.addressServiceUrlAlt);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				MaisidiApplication.getInstance().handler.obtainMessage(0, "亲，没网络哦").sendToTarget();
			}
			return result;
		}
		protected void handleDeleteResult(String result){
			// Dismissed first so the loading dialog opened in onClick closes on every outcome.
			LoadingDialogUtil.dismissLoading();
			if(TextUtils.isEmpty(result)){
				return;
			}
			BaseResponse response = JsonUtil.fromJson3(result,BaseResponse.class);
			if (response == null) {
				MaisidiApplication
						.getInstance().handler
						.obtainMessage(0,R.string.data_format_error).sendToTarget();
				return;
			}
			if (TextUtils.isEmpty(response.Code)||!response.Code.equals("0000")) {
				MaisidiApplication.getInstance().handler.obtainMessage(0, TextUtils.isEmpty(response.Message)?getString(R.string.data_error):response.Message).sendToTarget();
				return;
			}
			// Receivers of this action get the deleted address id under the extra "id"; the
			// activity then finishes without setting a result.
			sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_ADDRESS_DELET").putExtra("id", addressId));
			finish();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean editResult = true;
		// 点击输入框以外区域时隐藏软键盘
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// The keyboard is hidden before the event is dispatched, and the down event is still
			// passed on so the touched view receives it.
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			editResult = super.dispatchTouchEvent(ev);
		} else {
			// Non-down events go to the window first and fall back to the activity's onTouchEvent
			// when no view consumes them.
			if (getWindow().superDispatchTouchEvent(ev)) {
				editResult = true;
			} else {
				editResult = onTouchEvent(ev);
			}
		}
		return editResult;
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * on-screen bounds; a null or non-EditText focus returns false.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			// Example: an EditText at left 40, top 200, 300 wide and 60 high spans 40 to 340 by
			// 200 to 260, so a tap at (100, 230) returns false and keeps the keyboard, while (100,
			// 300) returns true; touches exactly on an edge count as outside because the
			// comparisons are strict.
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
