/*
 * Lets the user edit one order's note, capped at 50 characters, and saves it to the order service.
 * onCreate builds a custom action bar. Its back and save items and the clear button all go to
 * onClick. It then reads the note, order number and user from the launching Intent, fills the
 * field and attaches the length watcher. Save runs SaveRemarkTask, which posts an update_note
 * request off the main thread and passes the reply to getUpdateOrderRemarkData. On the reply "成功",
 * the edited note goes back as the activity result under "remark" and the screen closes.
 */
package com.elvelin.framework.myshop.order.management.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.entity.MyShopEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

/**
 * 修改订单备注名称界面
 */
public class OrderRemarkActivity extends SuperActivity implements
		View.OnClickListener {

	UserEntity userEntity;
	EditText setNameEv;
	/**
	 * Limit used both for trimming typed text and for the "n/50" counter label.
	 */
	private int maxLen = 50;
	/**
	 * Written in onTextChanged and read in afterTextChanged, so the counter label depends on that
	 * callback order.
	 */
	int currentSize = 0;
	MyShopEntity myShopEntity = new MyShopEntity();
	TextView sizeTv;
	ImageButton imageButton;
	String remark;
	String order_no;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myshop_set_shop_name);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().show();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View v = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(v, params);

		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);

		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.option_text).setOnClickListener(this);
		findViewById(R.id.option_text).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.actionbar_title))
				.setText(R.string.order_manager_remark_et);
		((TextView) findViewById(R.id.option_text))
				.setText(R.string.pickshopping_save);
		// getData must run before initView, which writes remark into the field. The watcher is
		// attached last, so that initial setText does not reach it, and initView sets the counter
		// itself.
		getData();
		initView();
		addListener();
	}

	private void getData() {
		Intent intent = getIntent();
		// The launcher must put extras on the Intent; getExtras() returns null when there are
		// none.
		remark = intent.getExtras().getString("remark");
		order_no = intent.getExtras().getString("order_no");
		userEntity = (UserEntity) intent.getSerializableExtra("UserEntity");
	}

	private void initView() {
		setNameEv = (EditText) findViewById(R.id.myshop_set_shop_name_et);
		imageButton = (ImageButton) findViewById(R.id.myshop_set_shop_name_imgBtn);
		sizeTv = (TextView) findViewById(R.id.myshop_set_shop_name_tv);
		setNameEv.setHint(R.string.order_manager_remark_hint);

		// A null or empty note leaves the field blank so the hint shows.
		if (!TextUtils.isEmpty(remark) && !"".equals(remark)) {
			setNameEv.setText(remark);
		}

		// Seeds the counter from the prefilled text, e.g. a 12-character note shows "12/50".
		currentSize = setNameEv.getText().length();
		sizeTv.setText(currentSize + "/" + maxLen);

	}

	/**
	 * 监听输入变化，限制最大长度
	 */
	private void addListener() {
		imageButton.setOnClickListener(this);
		setNameEv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Editable editable = setNameEv.getText();
				currentSize = editable.length();
				// Example: pasting text that makes 53 characters keeps the first 50. A cursor that
				// sat at 53 is clamped to 50.
				if (currentSize > maxLen) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();

					// 截取新字符串
					String newStr = str.substring(0, maxLen);
					// setText calls this watcher again. The nested call sees length 50, skips
					// trimming and leaves currentSize at 50.
					setNameEv.setText(newStr);
					editable = setNameEv.getText();

					// 新字符串的长度
					int newLen = editable.length();
					// 旧光标位置超过字符串长度
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after onTextChanged has refreshed currentSize, so the label matches the
				// trimmed text.
				sizeTv.setText(currentSize + "/" + maxLen);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myshop_set_shop_name_imgBtn:
			remark = "";
			// After clearing, the length is 0 and the label becomes "0/50".
			setNameEv.getText().clear();
			Editable editable = setNameEv.getText();
			currentSize = editable.length();
			if (currentSize > maxLen) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();

				// 截取新字符串
				String newStr = str.substring(0, maxLen);
				setNameEv.setText(newStr);
				editable = setNameEv.getText();

				// 新字符串的长度
				int newLen = editable.length();
				// 旧光标位置超过字符串长度
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);
			}
			sizeTv.setText(currentSize + "/" + maxLen);
			break;

		case R.id.option_text:
			// Each tap starts a new task; the field is read only when it runs.
			new SaveRemarkTask().execute();
			break;

		case R.id.actionbar_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改备注信息
	 *
	 */
	public class SaveRemarkTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			handleUpdateResponse(result);
		}

		@Override
		protected String doInBackground(String... params) {
			return sendUpdateRequest(params);
		}

		protected String sendUpdateRequest(String... params) {
			String result = null;
			try {
				boolean isWifiConnected = NetworkUtil.isWifiConnected();
				boolean isMobileConnected = NetworkUtil.isMobileConnected();
				if (!isWifiConnected && !isMobileConnected) {
					showToast("亲，没网络哦");
				} else {
					// Read again here, so the value sent and later returned as the result is the
					// field's text at save time.
					remark = setNameEv.getText().toString();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("orderAction", "update_note");
					jsonObject.put("order_no", order_no);
					jsonObject.put("note", remark);
					// The seller id comes from the UserEntity passed in the Intent.
					jsonObject.put("seller_id", userEntity.getSeller_id());
					String jsonString = jsonObject.toString();
					result = new SoapClient().postSoap(jsonString,
							ApiConfig.orderActionMainMethod, ApiConfig.orderServiceUrlAlt);
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stays null when there is no network or the request throws.
			return result;

		}

		protected void handleUpdateResponse(String result) {
			getUpdateOrderRemarkData(result);

		}
	}

	private void getUpdateOrderRemarkData(String result) {
		try {
			// 关闭加载视图
			LoadingDialogUtil.dismiss();

			JSONObject json = new JSONObject(result);
			// Only the exact reply "成功" counts as success.
			if (json.has("Message")
					&& json.getString("Message").equals("成功")) {
				Intent intent = new Intent();
				intent.putExtra("remark", remark);
				// Set before finish() so the caller receives the new note.
				this.setResult(RESULT_OK, intent);
				// Sends the success string's resource id as the message object, with what = 0, to
				// the application's handler.
				MaisidiApplication
						.getInstance()
						.handler
						.obtainMessage(0,
								R.string.order_manage_remark_success)
						.sendToTarget();
				finish();
			} else if (json.has("Message")
					&& json.getString("Message").equals("数据错误")) {
				showToast(json.getString("Message"));
			} else {
				// Any other message is shown as is; a missing or unreadable reply shows a failure
				// message, leaving the screen open.
				showToast(json.getString("Message"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			showToast("保存失败，请重试");
		}
	}
}
