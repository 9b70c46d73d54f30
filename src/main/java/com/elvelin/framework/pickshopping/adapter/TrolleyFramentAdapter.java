/*
 * Drives a two-level shopping-cart list in which each group is a vendor (PostageInfo) and each
 * child is one cart line (ProductCartInfo). Checkbox clicks on a vendor, on a line, or on the
 * external select-all box flip checked flags in the shared list. After that, onParentCheck keeps
 * the select-all box in step and onCount rewrites the footer total and piece count. The plus and
 * minus buttons run UpdateCartTask, which posts the whole cart with one quantity changed and
 * updates the local number only after a "0000" reply. Tapping a line's image or description
 * fetches its goods model and opens a detail screen chosen by good_type.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pickshopping.ui.v2.GoodsDetailActivity;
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

/**
 * 购物车FragmentAdapter
 */

public class TrolleyFramentAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Vendor groups shown by the adapter. The list starts empty, and getList hands out this same
     * instance, so whoever fills it changes what the adapter shows.
     */
    private List<TrolleyV2Entity> list;
    /**
     * Select-all checkbox owned by the screen. The adapter only writes its checked state, in
     * onParentCheck.
     */
    private CheckBox trolley_parent;
    /**
     * Footer views rewritten by onCount after every selection or quantity change.
     */
    private TextView trolley_total;
    private TextView trolley_count;
    /**
     * Supplies the seller id that is sent as user_id in cart updates and as seller_id in goods
     * lookups.
     */
    private UserEntity userEntity;



    /**
     * Returns the live list rather than a copy, so any changes made through it are seen by every
     * adapter method.
     */
    public List<TrolleyV2Entity> getList() {
        return list;
    }

    public TrolleyFramentAdapter(Context context, UserEntity userEntity, CheckBox trolley_parent, TextView trolley_total, TextView trolley_count) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = new ArrayList<>();
        this.userEntity = userEntity;
        this.trolley_parent = trolley_parent;
        this.trolley_total = trolley_total;
        this.trolley_count = trolley_count;
    }

    @Override
    public int getGroupCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 only when there are no groups; otherwise it returns the size of that vendor's
        // ProductCartInfo.
        return list.size() > 0 ? list.get(groupPosition).ProductCartInfo.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list != null ? list.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list != null ? list.get(groupPosition).ProductCartInfo.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows react only through their own checkbox, button and image listeners, not through list
        // item selection.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            holder = new GroupViewHolder();
            // Inflated without a parent; the holder is stored as the tag so recycled views skip
            // the findViewById calls.
            convertView = inflater.inflate(R.layout.activity_trolley_item, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.trolley_item);
            holder.logo = (ImageView) convertView.findViewById(R.id.vendor_logo);
            holder.vendorName = (TextView) convertView.findViewById(R.id.vendor_name);
            holder.postageDesc = (TextView) convertView.findViewById(R.id.postage_desc);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        final TrolleyV2Entity groupEntity = list.get(groupPosition);

        // The listener is set again on every bind so that a recycled view acts on the
        // groupPosition it now shows, not an earlier one.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The steps run in this order: flip the vendor flag, recompute select-all, copy
                // the flag to every line (which also refreshes the list), then recount the totals.
                boolean bool = !groupEntity.PostageInfo.checked;
                list.get(groupPosition).PostageInfo.checked = bool;
                onParentCheck();
                onGroupViewClick(groupPosition, bool);
                onCount();
            }
        });

        // setChecked does not fire the OnClickListener, so binding the stored state here triggers
        // no selection logic.
        holder.checkBox.setChecked(groupEntity.PostageInfo.checked);
        ImageLoaderUtil.displayRoundedImage(this.context, groupEntity.PostageInfo.vendor_logo, holder.logo, R.drawable.ico_shop,R.drawable.ico_shop,R.drawable.ico_shop,0);
        holder.vendorName.setText(groupEntity.PostageInfo.vendor_name);
        holder.postageDesc.setText(groupEntity.PostageInfo.postage_desc);
        return convertView;
    }

    /**
     * Copies the vendor's new state onto each of its lines, then asks the list to rebind so the
     * child checkboxes show it.
     */
    private void onGroupViewClick(int groupPosition, boolean bool) {
        for (int i = 0; i < list.get(groupPosition).ProductCartInfo.size(); i++) {
            list.get(groupPosition).ProductCartInfo.get(i).checked = bool;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.activity_trolley_sub_item, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.trolley_sub_item);
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.spec = (TextView) convertView.findViewById(R.id.spec);
            holder.specialPriceParent = (LinearLayout) convertView.findViewById(R.id.special_price_parent);
            holder.promotionsParent = (LinearLayout) convertView.findViewById(R.id.promotions_parent);
            holder.specialPriceDate = (TextView) convertView.findViewById(R.id.special_price_date);
            holder.promotionsDate = (TextView) convertView.findViewById(R.id.promotions_date);
            holder.costPrice = (TextView) convertView.findViewById(R.id.cost_price);
            holder.countEdit = (EditText) convertView.findViewById(R.id.trolley_sub_item_count);
            holder.reduceButton = (Button) convertView.findViewById(R.id.trolley_sub_item_reduce);
            holder.addButton = (Button) convertView.findViewById(R.id.trolley_sub_item_add);
            holder.restriction = (TextView) convertView.findViewById(R.id.restriction);
            holder.descClick = (LinearLayout) convertView.findViewById(R.id.linear_desc_click);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // A checked vendor forces each of its lines to checked on every bind. Unchecking a line
        // goes through onChildViewClick, which clears the vendor flag first, so the next rebind
        // does not check the line again.
        if(list.get(groupPosition).PostageInfo.checked)
        	list.get(groupPosition).ProductCartInfo.get(childPosition).checked =true;
        final ProductCartInfoEntity entity = list.get(groupPosition).ProductCartInfo.get(childPosition);

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // entity is the same object held in the list, so the next line writes the flag
                // that entity.checked reads.
                boolean bool = !entity.checked;

                list.get(groupPosition).ProductCartInfo.get(childPosition).checked = bool;
                onChildViewClick(groupPosition, bool);
                onCount();
            }
        });

        holder.checkBox.setChecked(entity.checked);
        ImageLoaderUtil.displayRoundedImage(this.context, entity.img, holder.image, R.drawable.logo_gray,R.drawable.logo_gray,R.drawable.logo_gray,0);
        holder.name.setText(entity.name);


        // Cleared first because a recycled row may still show the specs of another line.
        holder.spec.setText("");
        if (!TextUtils.isEmpty(entity.spec_array)) {
            // spec_array holds a JSON list of SpecEntity whose values are joined with spaces. For
            // example, values "Red" and "L" show as "Red L ". This local list hides the adapter's
            // field inside this block.
            List<SpecEntity> list = (List<SpecEntity>) JsonUtil.fromJson2(entity.spec_array, new TypeToken<List<SpecEntity>>() {
            }.getType());

            if (null != list) {
                StringBuilder sb = new StringBuilder();

                for (SpecEntity specs : list) {
                    sb.append(specs.value).append(" ");
                }

            	holder.spec.setText(sb.toString());
            }
        }
        // A value of 0 hides both badges, 1 shows the special-price badge and 2 shows the
        // promotion badge. Any other value leaves both layouts as the previous bind set them.
        switch (entity.zis_special_price) {
            case 0:
                holder.specialPriceParent.setVisibility(View.GONE);
                holder.promotionsParent.setVisibility(View.GONE);
                break;
            case 1:
                holder.specialPriceParent.setVisibility(View.VISIBLE);
                holder.promotionsParent.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(entity.zend_date)) {
                	// The text between the first "(" and the last ")" is parsed as a long and
                	// formatted as MM/dd. For example, "(12345)" passes 12345 to TimeUtil.
                	String time = TimeUtil.formatTime("MM/dd",Long.valueOf(entity.zend_date.substring(entity.zend_date.indexOf("(") + 1, entity.zend_date.lastIndexOf(")"))));
                    holder.specialPriceDate.setText(String.format(context.getString(R.string.trolley_v2_sub_item_date), time));
                } else {
                	holder.specialPriceDate.setText("");
                }

                break;
            case 2:
                holder.specialPriceParent.setVisibility(View.GONE);
                holder.promotionsParent.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(entity.zend_date)) {
                	// Same date extraction as the special-price case, shown in the promotion badge
                	// instead.
                	String time = TimeUtil.formatTime("MM/dd",Long.valueOf(entity.zend_date.substring(entity.zend_date.indexOf("(") + 1, entity.zend_date.lastIndexOf(")"))));
                    holder.promotionsDate.setText(String.format(context.getString(R.string.trolley_v2_sub_item_date), time));
                } else {
                	holder.promotionsDate.setText("");
                }

                break;
        }

        holder.costPrice.setText("￥" + entity.cost_price);
        // Captured so the background task can later write the confirmed count into this row's
        // EditText.
        final EditText countField = holder.countEdit;

        holder.reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus is ignored at a quantity of 1, so this button never asks for less than one
                // piece.
                if (entity.number > 1) {
                    ((TabActivity)context).showProgressDialog(R.string.loading);
                    // The argument order is group, child, field, increase flag, and it must match
                    // the casts in buildRequest.
                    new UpdateCartTask().execute(groupPosition, childPosition, countField, false);
                }
            }
        });

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When is_xg is 1, adding is refused once the next count would pass xgnum. With
                // xgnum 5, a quantity of 4 may go to 5, but a quantity of 5 gets the toast.
                if (entity.is_xg == 1 && (entity.number + 1 > entity.xgnum)) {
                    ((TabActivity)context).showToast(String.format(context.getString(R.string.trolley_v2_sub_item_tip_restriction), entity.xgnum));
                } else {
                	((TabActivity)context).showProgressDialog(R.string.loading);
                    new UpdateCartTask().execute(groupPosition, childPosition, countField, true);
                }
            }
        });

        // Shows entity.number, which changes only after the server confirms an update.
        holder.countEdit.setText(String.valueOf(entity.number));

        // The purchase-limit label takes priority over the out-of-stock label. Background and text
        // colour are set in both branches because recycled rows carry the old style.
        if (entity.is_xg == 1) {
            holder.restriction.setVisibility(View.VISIBLE);
            holder.restriction.setBackgroundResource(R.drawable.box_conner_single_size_balck_background);
            holder.restriction.setTextColor(context.getResources().getColor(R.color.black));
            holder.restriction.setText(String.format(context.getString(R.string.trolley_v2_sub_item_restriction), entity.xgnum));
        } else if (entity.store_nums == 0) {
            holder.restriction.setVisibility(View.VISIBLE);
            holder.restriction.setBackgroundColor(context.getResources().getColor(R.color.gray));
            holder.restriction.setTextColor(context.getResources().getColor(R.color.white));
            holder.restriction.setText(context.getString(R.string.trolley_v2_sub_item_restriction_store));
        } else {
        	holder.restriction.setVisibility(View.GONE);
        }

        holder.descClick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Opens a loading dialog that the response handler in getGoodShowModelTask
				 // dismisses.
				 LoadingDialogUtil.showDialog((Activity) TrolleyFramentAdapter.this.context,TrolleyFramentAdapter.this.context.getString(R.string.loading));
                 getGoodShowModelTask("" + entity.goods_id);				
			}
		});
        
        // The product image opens the same goods lookup as the description area.
        holder.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 LoadingDialogUtil.showDialog((Activity) TrolleyFramentAdapter.this.context,TrolleyFramentAdapter.this.context.getString(R.string.loading));
                 getGoodShowModelTask("" + entity.goods_id);				
			}
		});

        return convertView;
    }

    /**
     * A vendor counts as checked only when every one of its lines is checked. The list is then
     * refreshed so the vendor checkbox is rebound.
     */
    private void onChildViewClick(int groupPosition, boolean bool) {
        boolean isAllSelected = true;

        for (int i = 0; i < list.get(groupPosition).ProductCartInfo.size(); i++) {
            if (!list.get(groupPosition).ProductCartInfo.get(i).checked) {
                isAllSelected = false;
                break;
            }
        }

        list.get(groupPosition).PostageInfo.checked = isAllSelected;
        onParentCheck();
        notifyDataSetChanged();
    }

    /**
     * Select-all is checked only if every vendor is checked. With no vendors the loop never runs,
     * so the box becomes checked.
     */
    private void onParentCheck() {
        boolean bool = true;

        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).PostageInfo.checked) {
                bool = false;
                break;
            }
        }

        trolley_parent.setChecked(bool);
    }

    /**
     * Sends the cart update from doInBackground, then applies the result in onPostExecute on the
     * UI thread.
     */
    private class UpdateCartTask extends AsyncTask {
        /**
         * These fields are set from the execute arguments in buildRequest and read back in
         * onResponse, so each click needs its own task instance.
         */
        private int position;
        private int childPosition;
        private boolean increase;
        private EditText countField;

        @Override
        protected Object doInBackground(Object... params) {
            return buildRequest(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onResult((String) o);
        }

        /**
         * Sends every line in the whole cart with its current number and changes only the targeted
         * line by one. For example, with A at 2 and B at 3, pressing plus on B sends A=2 and B=4.
         * If anything throws, it returns null.
         */
        protected String buildRequest(Object... params) {
            String result = null;

            try {
                position = (Integer) params[0];
                childPosition = (Integer) params[1];
                countField = (EditText) params[2];
                increase = (Boolean) params[3];
                JSONObject object = new JSONObject();
                object.put("orderAction", "update_cart");
                object.put("user_id", userEntity.getSeller_id());

                JSONArray array = new JSONArray();

                for (int i = 0; i < list.size(); i++) {
                    for (int j = 0; j < list.get(i).ProductCartInfo.size(); j++) {
                        JSONObject item = new JSONObject();
                        ProductCartInfoEntity entity = list.get(i).ProductCartInfo.get(j);
                        item.put("id", entity.Id);

                        if (i == position && j == childPosition) {
                            item.put("num", increase ? entity.number + 1 : entity.number - 1);
                        } else {
                            item.put("num", entity.number);
                        }

                        array.put(item);
                    }
                }

                object.put("car", array);
                // The raw reply string becomes the task result that is passed to onPostExecute.
                result = new SoapClient().postSoap(object.toString(), ApiConfig.shoppingCartInfoMethod, ApiConfig.orderServiceUrlAlt);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        protected void onResult(String reponse) {
            try {
                onResponse(reponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void onResponse(String reponse) throws Exception {
            ((TabActivity)context).hideProgressDialog();
            StringResponse response = JsonUtil.fromJson3(reponse, StringResponse.class);

            // Code "0000" means success. Only then is the local quantity changed, by one from its
            // value at reply time, and the totals recomputed.
            if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                int number = list.get(position).ProductCartInfo.get(childPosition).number;
                list.get(position).ProductCartInfo.get(childPosition).number = increase ? number + 1 : number - 1;
                countField.setText(increase ? String.valueOf(number + 1) : String.valueOf(number - 1));
                onCount();
            } else if (response != null && !TextUtils.isEmpty(response.Message)) {
                ((TabActivity)context).showToast(response.Message);
            } else {
            	((TabActivity)context).showToast(R.string.requesterror);
            }
        }
    }

    /**
     * Applies the select-all state to every vendor and every line, then rebinds the list and
     * recounts the footer.
     */
    public void onParentViewClick(boolean bool) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).PostageInfo.checked = bool;

            for (int j = 0; j < list.get(i).ProductCartInfo.size(); j++) {
                list.get(i).ProductCartInfo.get(j).checked = bool;
            }
        }

        notifyDataSetChanged();
        onCount();
    }

    /**
     * Adds cost_price × number and number over checked lines only. For example, checked lines of
     * 12.5×2 and 3×1 give a total of 28 and a count of 3.
     */
    private void onCount() {
        double total = 0;
        int count = 0;

        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).ProductCartInfo.size(); j++) {
                ProductCartInfoEntity entity = list.get(i).ProductCartInfo.get(j);
                total = total + (entity.checked ? entity.cost_price * entity.number : 0);
                count = count + (entity.checked ? entity.number : 0);
            }
        }

        // The total is formatted by ClipboardUtil.formatPrice before it goes into the
        // trolley_v2_total string.
        trolley_total.setText(String.format(context.getString(R.string.trolley_v2_total), ClipboardUtil.formatPrice(total)));
        String tips = "";

        if (count < 100) {
            tips = String.format(context.getString(R.string.trolley_v2_billing), count);
        }

        // Shows the number of checked pieces, not the number of checked lines.
        trolley_count.setText(String.format(context.getString(R.string.trolley_v2_billing), count));
    }

    /**
     * Caches a cart-line row's views so that rebinding a recycled row avoids view lookups.
     */
    private class ChildViewHolder {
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
     * Caches a vendor row's views for the same reason.
     */
    private class GroupViewHolder {
        CheckBox checkBox;
        ImageView logo;
        TextView vendorName;
        TextView postageDesc;
    }
    
	/**
	 * Looks up a product's display model by goods id. The callback closes the loading dialog and
	 * opens the matching detail screen.
	 */
	private void getGoodShowModelTask(String good_id) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("goodAction", "get_good_showmodel");
			obj.put("seller_id", userEntity.getSeller_id());
			obj.put("good_id", good_id);
			new AsyncHttpUtils().post(obj.toString(), ApiConfig.mainShowGoodsMethod, ApiConfig.goodsWebServiceUrl, new AsyncHttpUtils.OnResponseListener() {
				@Override
				public void onResponse(int statusCode, String content, Throwable error) {
					try {
						handleResponse(content);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
	
				private void handleResponse(String content)throws Exception {
					LoadingDialogUtil.dismissDialog();
					// The dialog has already been dismissed, so an empty reply simply ends here
					// and nothing opens.
					if(TextUtils.isEmpty(content)) return;
					JSONObject jsonObject = new JSONObject(content);
					if(jsonObject != null) {
						// Success is a non-empty Code that equals "0000" after trimming.
						if(jsonObject.has("Code") && !TextUtils.isEmpty(jsonObject.getString("Code")) && jsonObject.getString("Code").trim().equals("0000")) {
							JSONObject obj = jsonObject.getJSONObject("Data").getJSONObject("good_model");
							// good_type 0 opens GoodsDetailActivity with the parsed GoodsEntity.
							// Type 1 opens the score-shop detail screen, and any other type opens
							// nothing.
							if(jsonObject.getJSONObject("Data").getInt("good_type") == 0){
								GoodsEntity entity = JsonUtil.fromJson3(obj.toString(), GoodsEntity.class);
								if (entity != null) {
									context.startActivity(
											new Intent(context,GoodsDetailActivity.class).putExtra("entity", entity));
								}
							}else if(jsonObject.getJSONObject("Data").getInt("good_type") == 1){
								
								ScoreShopGoodsEntry ScoreShopGoodsEntry = JsonUtil.fromJson3(jsonObject.getJSONObject("Data").getJSONObject("good_model").toString(), ScoreShopGoodsEntry.class);
								// The score-shop screen opens only when the stored
								// "produbasecturl" preference is non-empty. It receives that value
								// along with the user and the goods entry.
								SharedPreferences sp = PreferenceHelper.getInstance().getPreferences();
								String producturl = sp.getString("produbasecturl", null);
								if(!TextUtils.isEmpty(producturl)){
									Intent intent = new Intent(TrolleyFramentAdapter.this.context,ScoreShoppingPutawayDetailActivity.class);
									intent.putExtra("UserEntity", userEntity);
									intent.putExtra("producturl", producturl);
									intent.putExtra("ScoreShopGoodsEntry", ScoreShopGoodsEntry);
									context.startActivity(intent); 
								}
							}
						}else if(jsonObject.has("Message") && !TextUtils.isEmpty(jsonObject.getString("Message"))){
							// A non-success Message is posted as what 0 to the application's
							// shared handler instead of being shown here.
							MaisidiApplication.getInstance().handler.obtainMessage(0,jsonObject.getString("Message")).sendToTarget();
						}
					}				
				}			
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
