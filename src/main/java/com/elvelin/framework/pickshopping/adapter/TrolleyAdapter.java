/*
 * Drives the expandable cart list: each group is a vendor (TrolleyV2Entity with PostageInfo) and
 * each child is one ProductCartInfoEntity. Checked flags live on the entities. Group clicks, child
 * clicks and onParentViewClick keep the vendor flags, the activity's trolley_parent box and the
 * totals from onCount in step. The reduce and add buttons send the whole cart with one quantity
 * changed through UpdateCartTask, and the local quantity changes only when the reply's Code is
 * "0000". Tapping a product's image or description fetches its goods model and opens one of two
 * detail screens, chosen by good_type. The context is cast to TrolleyActivity and Activity, so it
 * must be a TrolleyActivity.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.ui.v2.GoodsDetailActivity;
import com.elvelin.framework.pickshopping.ui.v2.TrolleyActivity;
import com.elvelin.framework.pickshopping.ui.v2.entity.GoodsEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.ProductCartInfoEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.SpecEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.TrolleyV2Entity;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.scoreshop.activity.ScoreShoppingPutawayDetailActivity;
import com.elvelin.framework.scoreshop.entry.ScoreShopGoodsEntry;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.TimeUtil;
import com.google.gson.reflect.TypeToken;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** “购物车 v2”的列表适配器 */
public class TrolleyAdapter extends BaseExpandableListAdapter {

	/**
	 * Must be a TrolleyActivity, because the click handlers and onCount cast it to reach
	 * trolley_parent, trolley_total, trolley_count and the dialog and toast helpers.
	 */
	private Context context;
	private LayoutInflater inflater;
	private List<TrolleyV2Entity> list;
	private UserEntity userEntity;

	private ListView listView;

	/**
	 * Returns the live list; callers fill or replace its contents and then notify the adapter.
	 */
	public List<TrolleyV2Entity> getList() {
		return list;
	}

	public TrolleyAdapter(Context context, UserEntity userEntity, ListView listView) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<TrolleyV2Entity>();
		this.userEntity = userEntity;
		this.listView = listView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getGroupCount() {
		return null != list ? list.size() : 0;
	}

	@Override
	public int getChildrenCount(int group) {
		// Each group's ProductCartInfo must not be null, because its size is read directly.
		return list.size() > 0 ? list.get(group).ProductCartInfo.size() : 0;
	}

	@Override
	public Object getGroup(int group) {
		return null != list ? list.get(group) : null;
	}

	@Override
	public Object getChild(int group, int child) {
		return null != list ? list.get(group).ProductCartInfo.get(child) : null;
	}

	@Override
	public long getGroupId(int group) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return group;
	}

	@Override
	public long getChildId(int group, int child) {
		return child;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup arg3) {

		final GroupHolder holder;
		if (null == convertView) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.activity_trolley_item, null);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.trolley_item);
			holder.logo = (ImageView) convertView.findViewById(R.id.vendor_logo);
			holder.name = (TextView) convertView.findViewById(R.id.vendor_name);
			holder.postage = (TextView) convertView.findViewById(R.id.postage_desc);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		// The listener is set again on every bind, so a recycled view always acts on the group it
		// currently shows.
		final TrolleyV2Entity entity = list.get(groupPosition);

		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new state is flipped from the model, not read from the CheckBox, so the
				// entity stays the source of truth.
				boolean checked = (entity.PostageInfo.checked) ? false : true;
				list.get(groupPosition).PostageInfo.checked = checked;
				// The top box is updated first, then the children are set and the list redrawn,
				// then the totals are recounted from the children's new flags.
				onParentCheck();
				onGroupViewClick(groupPosition, checked);
				onCount();
			}
		});

		// setChecked does not fire the OnClickListener, so syncing the box here does not toggle
		// the model again.
		holder.checkBox.setChecked(entity.PostageInfo.checked);

		// 图片加载
		String url = entity.PostageInfo.vendor_logo;
		ImageLoaderUtil.displayRoundedImage(context, url, holder.logo, R.drawable.ico_shop, R.drawable.ico_shop, R.drawable.ico_shop, 0);

		// 店铺名字
		holder.name.setText(entity.PostageInfo.vendor_name);

		// 邮费描述信息
		holder.postage.setText(entity.PostageInfo.postage_desc);

		return convertView;
	}

	/**
	 * Copies the group's new flag onto every child and redraws, so all of a vendor's products
	 * follow its box.
	 */
	private void onGroupViewClick(int groupPosition, boolean checked) {
		for (int i = 0; i < list.get(groupPosition).ProductCartInfo.size(); i++) {
			list.get(groupPosition).ProductCartInfo.get(i).checked = checked;
		}

		this.notifyDataSetChanged();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup arg4) {

		final ChildHolder holder;
		if (null == convertView) {
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.activity_trolley_sub_item, null);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.trolley_sub_item);
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.spec = (TextView) convertView.findViewById(R.id.spec);
			holder.specialPriceParent = (LinearLayout)convertView.findViewById(R.id.special_price_parent);
			holder.promotionsParent = (LinearLayout) convertView.findViewById(R.id.promotions_parent);
			holder.specialPriceDate = (TextView)convertView.findViewById(R.id.special_price_date);
			holder.promotionsDate = (TextView) convertView.findViewById(R.id.promotions_date);
			holder.costPrice = (TextView)convertView.findViewById(R.id.cost_price);
			holder.countEdit = (EditText) convertView.findViewById(R.id.trolley_sub_item_count);
			holder.reduceButton = (Button) convertView.findViewById(R.id.trolley_sub_item_reduce);
			holder.addButton = (Button) convertView.findViewById(R.id.trolley_sub_item_add);
			holder.restriction = (TextView)convertView.findViewById(R.id.restriction);
			holder.descClick = (LinearLayout)convertView.findViewById(R.id.linear_desc_click);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		// Binding pushes a checked group's flag down to the child. A product under a checked
		// vendor is therefore shown and counted as checked.
		if (list.get(groupPosition).PostageInfo.checked) {
			list.get(groupPosition).ProductCartInfo.get(childPosition).checked = true;
		}

		// product is captured by the listeners below, so each click acts on this row's entity.
		final ProductCartInfoEntity product = list.get(groupPosition).ProductCartInfo.get(childPosition);

		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = (product.checked) ? false : true;
				list.get(groupPosition).ProductCartInfo.get(childPosition).checked = isChecked;
				onChildViewClick(groupPosition, isChecked);
				onCount();
			}
		});

		holder.checkBox.setChecked(product.checked);

		// IMAGE
		String url = product.img;
		ImageLoaderUtil.displayRoundedImage(context, url, holder.image, R.drawable.logo_gray, R.drawable.logo_gray,R.drawable.logo_gray, 0);

		// NAME
		holder.name.setText(product.name);

		// SPEC
		holder.spec.setText("");
		// spec_array holds a JSON list of SpecEntity. Their values are joined with a trailing
		// space, so [a, b] shows as "a b ". When the text is empty or yields null, the spec stays
		// blank.
		if (!TextUtils.isEmpty(product.spec_array)) {
			List<SpecEntity> specList = JsonUtil.fromJson2(product.spec_array, new TypeToken<List<SpecEntity>>() {}.getType());
			if (null != specList) {
				StringBuilder specBuilder = new StringBuilder();
				for (SpecEntity specEntity : specList) {
					specBuilder.append(specEntity.value).append(" ");
				}
				holder.spec.setText(specBuilder.toString());
			}
		}

		/*0，非特殊商品
		  1，特价商品
		  2，促销商品*/
		switch (product.zis_special_price){
            // Each of 0, 1 and 2 sets both panels, so a recycled row never keeps the other kind's
            // panel visible.
            case 0:
                holder.specialPriceParent.setVisibility(View.GONE);
                holder.promotionsParent.setVisibility(View.GONE);
                break;
            case 1:
                holder.specialPriceParent.setVisibility(View.VISIBLE);
                holder.promotionsParent.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(product.zend_date)){
                    // zend_date must hold a number between its first "(" and last ")": "abc(1234)"
                    // gives 1234L, which is then formatted with the pattern MM/dd. If there are no
                    // parentheses, or the text between them is not a number, substring or valueOf
                    // throws.
                    String temp = TimeUtil.formatTime("MM/dd",
							Long.valueOf(product.zend_date.substring(
							product.zend_date.indexOf("(") + 1, product.zend_date.lastIndexOf(")"))));
                    holder.specialPriceDate.setText(String.format(context.getString(R.string.trolley_v2_sub_item_date), temp));
                }else {
                    holder.specialPriceDate.setText("");
                }
                break;
            case 2:
                holder.specialPriceParent.setVisibility(View.GONE);
                holder.promotionsParent.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(product.zend_date)){
                    String temp1 = TimeUtil.formatTime("MM/dd",
							Long.valueOf(product.zend_date.substring(
							product.zend_date.indexOf("(") + 1, product.zend_date.lastIndexOf(")"))));
                    holder.promotionsDate.setText(String.format(context.getString(R.string.trolley_v2_sub_item_date), temp1));
                }else {
                    holder.promotionsDate.setText("");
                }
                break;
        }
		// PRICE
		holder.costPrice.setText("￥" + product.cost_price);

		// A final local, so the click listeners can pass this row's EditText to the task, which
		// updates it on success.
		final EditText countView = holder.countEdit;

		holder.reduceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button does nothing at quantity 1, so this path never sends a quantity below
				// 1.
				if (product.number > 1) {
					((TrolleyActivity)context).showProgressDialog(R.string.loading);
					// The argument order of group, child, EditText and increase flag must match
					// the casts in requestUpdate.
					new UpdateCartTask().execute(groupPosition, childPosition, countView, false);
				}
			}
		});

		holder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With is_xg at 1, the next quantity may not exceed xgnum. With xgnum 5, a
				// quantity of 5 is blocked (6 > 5) and a quantity of 4 may go up to 5.
				if (product.is_xg == 1 && product.number + 1 > product.xgnum) {
					((TrolleyActivity)context).showToast(String.format(context.getString(R.string.trolley_v2_sub_item_tip_restriction), product.xgnum));
				} else {
					((TrolleyActivity)context).showProgressDialog(R.string.loading);
					new UpdateCartTask().execute(groupPosition, childPosition, countView, true);
				}
			}
		});

		// Shows the model's quantity, which applyResponse changes only after the server accepts an
		// update.
		holder.countEdit.setText(String.valueOf(product.number));

		// 库存及限购提示信息
		if (product.is_xg == 1) {
			holder.restriction.setVisibility(View.VISIBLE);
			holder.restriction.setBackgroundResource(R.drawable.box_conner_single_size_balck_background);
			holder.restriction.setTextColor(context.getResources().getColor(R.color.black));
			holder.restriction.setText(String.format(context.getString(R.string.trolley_v2_sub_item_restriction), product.xgnum));
		} else if (product.store_nums == 0) {
			holder.restriction.setVisibility(View.VISIBLE);
			holder.restriction.setBackgroundColor(context.getResources().getColor(R.color.gray));
			holder.restriction.setTextColor(context.getResources().getColor(R.color.white));
			holder.restriction.setText(context.getString(R.string.trolley_v2_sub_item_restriction_store));
		} else {
			holder.restriction.setVisibility(View.GONE);
		}

		// The description area and the image both show a loading dialog and fetch the same goods
		// model.
		holder.descClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadingDialogUtil.showLoadingDialog((Activity)context,context.getString(R.string.loading));
				getGoodShowModelTask(product.goods_id + "");
			}
		});

		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadingDialogUtil.showLoadingDialog((Activity)context,context.getString(R.string.loading));
				getGoodShowModelTask(product.goods_id + "");
			}
		});

		return convertView;
	}

	/**
	 * A group counts as checked only if every child is checked. An empty group therefore stays
	 * checked.
	 */
	private void onChildViewClick(int groupPosition, boolean checked) {

		boolean isAllChecked = true;
		for (int i = 0; i < list.get(groupPosition).ProductCartInfo.size(); i++) {
			if (false == list.get(groupPosition).ProductCartInfo.get(i).checked) {
				isAllChecked = false;
				break;
			}
		}
		list.get(groupPosition).PostageInfo.checked = isAllChecked;

		//是否选中父菜单
		onParentCheck();

		this.notifyDataSetChanged();
	}

	/**
	 * 是否选中父菜单
	 */
	private void onParentCheck() {
		// The top box is checked only when every vendor is checked. An empty cart gives true.
		boolean isAllChecked = true;
		for (int i = 0; i < list.size(); i++) {
			if (false == list.get(i).PostageInfo.checked) {
				isAllChecked = false;
				break;
			}
		}
		((TrolleyActivity)context).trolley_parent.setChecked(isAllChecked);
	}

	/**
	 * 父菜单全部选中事件
	 */
	public void onParentViewClick(boolean checked){
		for (int i = 0; i < list.size(); i++){
			list.get(i).PostageInfo.checked = checked;
			for (int j = 0; j < list.get(i).ProductCartInfo.size(); j++){
				list.get(i).ProductCartInfo.get(j).checked = checked;
			}
		}
		this.notifyDataSetChanged();
		onCount();
	}

	/**
	 * 统计操作
	 */
	private void onCount() {

		// Sums cost_price × number and the units over checked products only. Checked items of 12.5
		// × 3 plus an unchecked 8 × 2 give a total of 37.5 and a count of 3.
		double total = 0;
		int count = 0;

		ProductCartInfoEntity product = null;
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).ProductCartInfo.size(); j++) {
				product = list.get(i).ProductCartInfo.get(j);
				total += (product.checked) ? product.cost_price * product.number : 0;
				count += (product.checked) ? product.number : 0;
			}
		}

		((TrolleyActivity)context).trolley_total.setText(
				String.format(context.getString(R.string.trolley_v2_total),
						ClipboardUtil.formatPrice(total)));

		if (count < 100) {
			String.format(context.getString(R.string.trolley_v2_billing), count);
		}

		((TrolleyActivity)context).trolley_count.setText(
				String.format(context.getString(R.string.trolley_v2_billing), count));
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows return false here, so only the listeners set in getChildView react to taps.
		return false;
	}

	private class GroupHolder {
		CheckBox checkBox;
		ImageView logo;
		TextView name;
		TextView postage;
	}

	private class ChildHolder {
		CheckBox checkBox;
		ImageView image;
		TextView name;
		TextView spec;
		LinearLayout specialPriceParent;
		LinearLayout promotionsParent;
		LinearLayout descClick;
		TextView specialPriceDate;
        TextView promotionsDate;
		TextView costPrice;
		Button reduceButton;
		Button addButton;
		EditText countEdit;
		TextView restriction;
	}

	/**
	 * 更新购物车商品数量
	 * 
	 */
	private class UpdateCartTask extends AsyncTask<Object, Void, String> {
		private int groupIndex;
		private int childIndex;
		private EditText countView;
		private boolean increase;

		@Override
		protected String doInBackground(Object... params) {
			// Runs on a worker thread and reads list there, so the list should not be changed
			// while a request is pending.
			return requestUpdate(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		protected String requestUpdate(Object... params) {
			String result = null;
			try {
				// The indices, view and direction are kept in fields so that onPostExecute can
				// apply the same change to the tapped item.
				groupIndex = (Integer) params[0];
				childIndex = (Integer) params[1];
				countView = (EditText) params[2];
				increase = (Boolean) params[3];
				// REQUEST
				JSONObject req = new JSONObject();
				req.put("orderAction", "update_cart");
				req.put("user_id", userEntity.getSeller_id());
				JSONArray cartArray = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					for (int j = 0; j < list.get(i).ProductCartInfo.size(); j++) {
						JSONObject node = new JSONObject();

						ProductCartInfoEntity entity = list.get(i).ProductCartInfo.get(j);
						node.put("id", entity.Id);
						// Only the tapped line is sent with its changed quantity: 3 becomes 4 when
						// increasing and 2 when decreasing.
						if (i == groupIndex && j == childIndex) {
							int number = entity.number;
							node.put("num", (increase) ? number + 1 : number - 1);
						} else {
							node.put("num", entity.number);
						}
						cartArray.put(node);
					}
				}
				req.put("car", cartArray);

				SoapClient client = new SoapClient();
				result = client.postSoap(req.toString(),
						ApiConfig.shoppingCartInfoMethod,
						ApiConfig.orderServiceUrlAlt);
			} catch (Exception e) {
				// Any failure while building or sending the request leaves result null, and that
				// null is still passed to handleResponse.
				e.printStackTrace();
			}
			return result;
		}

		protected void handleResponse(String result) {
			try {
				applyResponse(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The progress dialog is hidden first, so success, server error and parse error all close
		 * it.
		 */
		private void applyResponse(String result) throws Exception {

			((TrolleyActivity)context).hideProgressDialog();

			StringResponse response = JsonUtil.fromJson3(result, StringResponse.class);

			if (null != response && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
				// The local quantity changes only on Code "0000", and it relies on groupIndex and
				// childIndex still pointing at the same item when the reply arrives.
				int count = list.get(groupIndex).ProductCartInfo.get(childIndex).number;
				list.get(groupIndex).ProductCartInfo.get(childIndex).number = (increase) ? count + 1 : count - 1;
				countView.setText((increase) ? String.valueOf(count + 1) : String.valueOf(count - 1));
				// Recounts so that the totals reflect the new quantity when the item is checked.
				onCount();
			} else if (null != response && !TextUtils.isEmpty(response.Message)) {
				((TrolleyActivity)context).showToast(response.Message);
			} else {
				((TrolleyActivity)context).showToast(R.string.requesterror);
			}
		}
	}

	/**
	 * 查询商品详情
	 */
	private void getGoodShowModelTask(String good_id){
		// Posts the seller and goods ids; the reply arrives in the listener below, where it is
		// turned into a detail screen.
		try {
			JSONObject tran = new JSONObject();
			tran.put("goodAction", "get_good_showmodel");
			tran.put("seller_id", userEntity.getSeller_id());
			tran.put("good_id",good_id);
			new AsyncHttpUtils().post(tran.toString(), ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl, new AsyncHttpUtils.OnResponseListener() {

				@Override
				public void onResponse(int statusCode, String response, Throwable error) {
					try {
						handleResponse(response);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				private void handleResponse(String result) throws Exception {
					// The dialog opened by the click is dismissed before the reply is parsed, so
					// it closes even when the reply is empty or has no Code.
					LoadingDialogUtil.dismissLoadingDialog();
					if (!TextUtils.isEmpty(result)) {
						JSONObject res = new JSONObject(result);
						if (null != res) {
							if (res.has("Code") && !TextUtils.isEmpty(res.getString("Code")) &&
									res.getString("Code").trim().equals("0000")) {
								// Data must contain good_model; otherwise getJSONObject throws,
								// and the exception is caught in onResponse.
								JSONObject gooditem = res.getJSONObject("Data").getJSONObject("good_model");

								// "积分商品"判断
								if(res.getJSONObject("Data").getInt("good_type")==0) {
									// 普通商品
									GoodsEntity  goodsEntity = JsonUtil.fromJson3(gooditem.toString(), GoodsEntity.class);
									if (goodsEntity != null) {
										// good_type 0 opens the ordinary goods detail with the
										// parsed GoodsEntity. Any good_type other than 0 or 1
										// opens nothing.
										context.startActivity(new Intent(context, GoodsDetailActivity.class).putExtra("entity", goodsEntity));
									}
								}else if(res.getJSONObject("Data").getInt("good_type")==1){
									// 积分商品
									ScoreShopGoodsEntry goodsEntry = JsonUtil.fromJson3(res.getJSONObject("Data").getJSONObject("good_model").toString(), ScoreShopGoodsEntry.class);
									// A score-shop goods item opens only when the stored
									// produbasecturl preference is non-empty; the detail screen
									// receives that value together with the user.
									String productUrL = PreferenceHelper.getInstance().getPreferences().getString("produbasecturl",null);
									if(!TextUtils.isEmpty(productUrL)){
										Intent intent = new Intent(context, ScoreShoppingPutawayDetailActivity.class);
										intent.putExtra("UserEntity", userEntity);
										intent.putExtra("producturl",productUrL);
										intent.putExtra("ScoreShopGoodsEntry", goodsEntry);
										context.startActivity(intent);
									}
								}

							} else if (res.has("Message") && !TextUtils.isEmpty(res.getString("Message"))) {
								// A server message goes to the application handler as a message
								// with what 0.
								MaisidiApplication.getInstance().handler.obtainMessage(0, res.getString("Message")).sendToTarget();
							}
						}
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

}
