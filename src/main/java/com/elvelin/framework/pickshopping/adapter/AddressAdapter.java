/*
 * Backs a list of delivery addresses kept in an in-memory list that callers fill through getList
 * before notifying the adapter. Each row shows the recipient, the joined province, city, area and
 * street, the mobile number, a red or gray default marker, and a certified or uncertified badge
 * with a masked ID card number. Edit taps go to an OnOperationListener by row position. Delete
 * taps start a DeleteAddressTask, which posts a JSON request on a background thread and, on code
 * "0000", broadcasts the deleted id rather than changing the list itself. check keeps one entity
 * flagged, and checkPosition tracks it.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter {
	/**
	 * getList returns this list as is, so callers add and remove entries directly and then call
	 * notifyDataSetChanged themselves.
	 */
	private ArrayList<AddressEntity> list;
	Context context;
	/**
	 * Index of the entity whose checked flag check last set; it starts at 0.
	 */
	public int checkPosition;
	
	public AddressAdapter(final Context context) {
		this.context = context;
		list = new ArrayList<AddressEntity>();
	}
	
	
	/**
	 * Moves the single checked flag: clears it on the entity at checkPosition, sets it at
	 * position, records position and redraws. With checkPosition 0 and position 3, entity 0
	 * becomes unchecked and entity 3 checked; the list must hold both indexes.
	 */
	public void check(int position) {
		list.get(checkPosition).checked=false;
		list.get(position).checked=true;
		checkPosition=position;
		notifyDataSetChanged();
	}
	
	/**
	 * Caches the row's views in the row tag so that recycled rows skip findViewById.
	 */
	class AddressViewHolder {
		LinearLayout itemLayout,taxLayout,editLayout,deleteLayout,realNameLayout;
		TextView nameText;
		TextView idCardText;
		TextView noRealNameText;
		TextView consigneeText;
		TextView phoneText;
		ImageView defaultImage;
		ImageView noRealNameImage;
	}

	public ArrayList<AddressEntity> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AddressViewHolder mViewHolder;
		// Inflates and looks up views only for a new row; a recycled convertView already carries
		// its holder from setTag.
		if (convertView == null) {
			mViewHolder = new AddressViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.addressee_list_activity_item, null);
			mViewHolder.itemLayout = (LinearLayout)convertView.findViewById(R.id.addressee_list_activity_item_ll);
			mViewHolder.editLayout = (LinearLayout)convertView.findViewById(R.id.addressee_list_activity_item_name_onseller_edit_rl);
			mViewHolder.nameText = (TextView)convertView.findViewById(R.id.addressee_list_activity_item_name);
			mViewHolder.phoneText = (TextView)convertView.findViewById(R.id.addressee_list_activity_item_detail_phone);
			mViewHolder.consigneeText = (TextView)convertView.findViewById(R.id.order_manager_order_item_consignee);
			mViewHolder.defaultImage = (ImageView) convertView.findViewById(R.id.addressee_list_activity_item_name_onseller_default);
			mViewHolder.deleteLayout = (LinearLayout)convertView.findViewById(R.id.address_delete);
			mViewHolder.taxLayout = (LinearLayout)convertView.findViewById(R.id.llyt_address_Tx);
			mViewHolder.idCardText = (TextView)convertView.findViewById(R.id.address_sfzTx);
			mViewHolder.noRealNameImage = (ImageView) convertView.findViewById(R.id.no_rzimg);
			mViewHolder.noRealNameText = (TextView) convertView.findViewById(R.id.no_sfzrz);
			mViewHolder.realNameLayout = (LinearLayout)convertView.findViewById(R.id.llyt_rz);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (AddressViewHolder) convertView.getTag();
		}
		final AddressEntity entity = list.get(position);
		// Only the string "1" counts as default; any other value, null included, shows the gray
		// marker.
		if("1".equals(entity.getDefaultNum())){
			mViewHolder.defaultImage.setImageResource(R.drawable.ico_default_red);
		}else{
			mViewHolder.defaultImage.setImageResource(R.drawable.ico_default_gray);
		}
		mViewHolder.editLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens until setOperationListener has been called; the position passed
				// is the row index captured at bind time.
				if (onOperationListener != null)
					onOperationListener.edit(position);
			}
		});
		// An empty or null card number marks the address as not certified. Both branches set the
		// image, the text and the background, so a recycled row never keeps the other state.
		if(TextUtils.isEmpty(entity.getCard_no())){
			mViewHolder.taxLayout.setVisibility(View.GONE);
			mViewHolder.noRealNameImage.setImageResource(R.drawable.tab_global_normal);
			mViewHolder.noRealNameText.setText("未认证");
			mViewHolder.realNameLayout.setBackgroundResource(R.drawable.box_gray_90round_conner);
		}else{
			mViewHolder.taxLayout.setVisibility(View.GONE);
			mViewHolder.noRealNameImage.setImageResource(R.drawable.tab_global_pressed);
			mViewHolder.noRealNameText.setText("海淘认证");
			mViewHolder.realNameLayout.setBackgroundResource(R.drawable.box_hux_kong_red);
			// Keeps the first four and last four characters with nine asterisks between, whatever
			// the real length. An 18-character number shows as its first four, nine asterisks,
			// then its last four; substring needs at least four characters.
			String card_noStart = entity.getCard_no().substring(0, 4);
			String card_noEnd = entity.getCard_no().substring(entity.getCard_no().length() - 4, entity.getCard_no().length());
			mViewHolder.idCardText.setText(card_noStart+"*********"+card_noEnd);
		}
		mViewHolder.nameText.setText(entity.getAccept_name());
		// The four parts are concatenated with no separator between them.
		mViewHolder.consigneeText.setText(entity.getProvince_name()+entity.getCity_name()+entity.getArea_name()+entity.getAddress());
		mViewHolder.phoneText.setText(entity.getMobile());
		
		mViewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the stored user id, or an empty string if none is stored, and passes it
				// with this row's address id as the task's two parameters, in that order.
				String userid = PreferenceHelper.getInstance().getPreferences().getString("userid", "");
				 new DeleteAddressTask().execute(new String[] {userid, entity.getId()});
			}
		});

		return convertView;
	}
	
	
	
	private OnOperationListener onOperationListener;

	public void setOperationListener(OnOperationListener onOperationListener) {
		this.onOperationListener = onOperationListener;
	}

	/**
	 * Callback for edit taps; it receives the row position, so the receiver looks the entity up
	 * through getList.
	 */
	public interface OnOperationListener {
		void edit(int position);
	}
	
	/**
	 * Runs the delete request off the main thread and handles the reply on it. addressId is stored
	 * in the background step so that onPostExecute can put it in the broadcast.
	 */
	public class DeleteAddressTask extends AsyncTask<String, String, String> {
		String addressId;

		@Override
		protected String doInBackground(String... params) {
			return requestDelete(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onDeleteResult(result);
		}

		/**
		 * Expects params[0] to be the user id and params[1] the address id. Returns the raw reply,
		 * or null when the network is unavailable or building the JSON throws. Without a network
		 * it posts a message to the application handler, because this method runs on the
		 * background thread.
		 */
		protected String requestDelete(String... params) {
			final String userId = params[0];
			addressId = params[1];
			String resultStr = null;
			if (NetworkUtil.isNetworkAvailable()) {
				try {
					JSONObject json = new JSONObject();
					json.put("addressAction", "deluser_address");
					json.put("user_id", userId);
					json.put("id", addressId);
					SoapClient client = new SoapClient();
					resultStr = client.postSoap(json.toString(),
							ApiConfig.mainAddressAltMethod,
							ApiConfig.addressServiceUrlAlt);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				MaisidiApplication.getInstance().handler
						.obtainMessage(0, "亲，没网络哦").sendToTarget();
			}
			return resultStr;
		}

		/**
		 * Dismisses the loading dialog in every case; a null or empty result then ends with no
		 * message.
		 */
		protected void onDeleteResult(String result) {
			LoadingDialogUtil.dismissLoading();
			if (!TextUtils.isEmpty(result)) {
				// A reply that does not parse gives null and a data-format message. A code other
				// than "0000", or no code, shows a data-error toast.
				BaseResponse response = JsonUtil.fromJson3(result, BaseResponse.class);
				if (response == null) {
					MaisidiApplication.getInstance().handler.obtainMessage(0,
							R.string.data_format_error).sendToTarget();
				} else if (!TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
					//删除成功
					context.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_ADDRESS_DELET")
						.putExtra("id", addressId));
				} else {
					Toast.makeText(context, R.string.data_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
