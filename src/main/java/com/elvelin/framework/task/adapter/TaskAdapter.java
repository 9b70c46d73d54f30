/*
 * Drives a fixed six-row list of staged tasks for a seller, filling each row from `list` by
 * position or with a "not open" placeholder. `getView` builds or reuses a `ViewHolder`, binds text
 * and images through `setData`/`setImgData`, and wires the row's button. The button either hands
 * the 1-based row number to the registered listener or starts `UpdateStateTask`. That task posts a
 * state change over SOAP and, on success, broadcasts a refresh intent so the host screen can
 * reload the data. The context must be a `TaskActivity`, since the dialog, toast and listener
 * paths cast to it.
 */
package com.elvelin.framework.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.task.TaskActivity;
import com.elvelin.framework.task.entity.TaskEntity;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.SoapClient;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rows backed by an entity are filled only while this is 1 or 2; any other value makes every
     * such row a placeholder.
     */
    public int Is_Start;
    private LayoutInflater inflater;
    private List<TaskEntity> list;
    /**
     * When it holds at least two entries, its first entry fills row 3 whenever `list` has no
     * entity at that position.
     */
    private List<TaskEntity> show_detal;
    private UserEntity userEntity;
    private OnItemButtonClickListener onItemButtonClickListener;

    public List<TaskEntity> getList() {
        return list;
    }

    public List<TaskEntity> getShow_detal() {
        return show_detal;
    }


    public TaskAdapter(Context mContext,UserEntity userEntity) {
        context = mContext;
        inflater = LayoutInflater.from(mContext);
        this.userEntity = userEntity;
        list = new ArrayList<>();
        show_detal = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // The row count is fixed at 6 whatever the size of `list`, so rows past the end of `list`
        // go through the placeholder path in `getView`.
        return 6;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Binds row i, recycling `convertView` through its `ViewHolder` tag so the view lookups run
     * only when a row is first inflated.
     */
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder view;
        if (convertView == null) {
            view = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_task_list_item, null);
            view.icon = (ImageView) convertView.findViewById(R.id.activity_list_task_item_icon);
            view.name = (TextView) convertView.findViewById(R.id.activity_list_task_item_name);
            view.count = (TextView) convertView.findViewById(R.id.activity_list_task_item_count);
            view.desc = (TextView) convertView.findViewById(R.id.activity_list_task_item_desc);
            view.rewardCash = (TextView) convertView.findViewById(R.id.activity_list_task_item_reward_cash_text);
            view.rewardCash2 = (TextView) convertView.findViewById(R.id.activity_list_task_item_reward_cash_text2);
            view.goButton = (TextView) convertView.findViewById(R.id.activity_list_task_item_go);
            view.completeIcon = (ImageView) convertView.findViewById(R.id.activity_list_task_item_complete);
            convertView.setTag(view);
        } else {
            view = (ViewHolder)convertView.getTag();
        }

        // Positions at or beyond `list.size()` leave `item` null, for example row 4 when the list
        // holds three tasks.
        TaskEntity item = null;
        if (i < list.size()) {
            item = list.get(i);
        }

        // The listener is set on every bind, so a recycled view always acts for its current
        // position `i`.
        view.goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen by the button's current text, which `setImgData` or
                // `setComplete` set earlier for this row.
                if (view.goButton.isShown() && view.goButton.getText().equals(context.getString(R.string.task_item_get_continue))) {
                    ((TaskActivity)context).showProgressDialog(R.string.loading);
                    // State 2 is sent as the request's "state" value; the progress dialog shown
                    // above is hidden in `processResponse`.
                    new UpdateStateTask().execute(2);
                }
                if(view.goButton.isShown() && view.goButton.getText().equals(context.getString(R.string.task_item_go))){
                    // The listener receives the 1-based row number, for example 3 when row 2 is
                    // tapped.
                    onItemButtonClickListener.onItemButtonClick(i + 1);
                }
            }
        });

        if (item == null) {
            // Row 3 shows the first `show_detal` entry's text and reward, but with the `dcg_wks`
            // icon and no count, button or completion mark.
            if (show_detal.size() >= 2 && i == 3) {
                setData(view, show_detal.get(0),i);
                view.icon.setImageResource(R.drawable.dcg_wks);
                view.count.setVisibility(View.INVISIBLE);
                view.goButton.setVisibility(View.INVISIBLE);
                view.completeIcon.setVisibility(View.INVISIBLE);

            }else if(show_detal.size() >= 2 && i == 10){
                setEmptyData(view);
                view.rewardCash.setText("￥"+show_detal.get(1).amount);
                view.rewardCash2.setVisibility(View.VISIBLE);
            }else {
                setEmptyData(view);
            }

        } else {
            if (Is_Start == 1 || Is_Start == 2) {
                setData(view, item,i);
                setImgData(view,item,i);
            } else {
                setEmptyData(view);
            }

        }

        return convertView;
    }

    /**
     * Resets every view a recycled row may carry from an earlier bind, so no old count, button or
     * mark stays visible.
     */
    private void setEmptyData(ViewHolder view) {

        view.icon.setImageResource(R.drawable.dcg_wks);
        view.name.setText(R.string.task_item_name_default);
        view.count.setVisibility(View.INVISIBLE);
        view.desc.setText(R.string.task_item_not_open);
        view.rewardCash.setText(R.string.task_item_not_open);
        view.rewardCash2.setVisibility(View.GONE);
        view.goButton.setVisibility(View.INVISIBLE);
        view.completeIcon.setVisibility(View.INVISIBLE);
    }

    private void setData(ViewHolder view, TaskEntity item,int i) {
        // The icon is looked up by name from the position, so row 0 uses drawable `dcg_1` and row
        // 5 uses `dcg_6`.
        view.icon.setImageResource(context.getResources().getIdentifier("dcg_" + (i + 1), "drawable", context.getPackageName()));
        view.name.setText(item.detal_name);
        view.count.setVisibility(View.VISIBLE);
        // Shows progress as finished over total, for example "2/5".
        view.count.setText(item.finishedcount + "/" + item.totalcount);
        // For taken tasks, the default description string is prefixed and only that prefix, from 0
        // to its length, is colored with `order_label`.
        if (item.is_take == 1) {
            String value = context.getString(R.string.task_item_desc_default);
            SpannableStringBuilder style = new SpannableStringBuilder(value + item.detal_request);
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.order_label)), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.desc.setText(style);
        } else {
            view.desc.setText(item.detal_request);
        }
        view.rewardCash.setText("￥"+item.amount);
        view.rewardCash2.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the task's state to the button or completion mark; a state not listed here leaves those
     * two views as the recycled row had them.
     */
    private void setImgData(ViewHolder view, TaskEntity item,int i) {

        switch (item.state) {
            case 0:
                view.goButton.setVisibility(View.VISIBLE);
                view.goButton.setText(R.string.task_item_go);
                view.completeIcon.setVisibility(View.INVISIBLE);
                break;
            case 6:
                view.goButton.setVisibility(View.INVISIBLE);
                view.completeIcon.setVisibility(View.VISIBLE);
                view.completeIcon.setImageResource(R.drawable.dcg_yiguoqi);
                break;
            case 9:
                view.goButton.setVisibility(View.INVISIBLE);
                view.completeIcon.setVisibility(View.VISIBLE);
                view.completeIcon.setImageResource(R.drawable.dcg_fangqi);
                break;
            case 5:
                view.goButton.setVisibility(View.INVISIBLE);
                view.completeIcon.setVisibility(View.VISIBLE);
                view.completeIcon.setImageResource(R.drawable.dcg_tiaoguo);
                break;
            // States 1, 3 and 4 defer to `setComplete`, which looks at the next row's entity.
            case 1:
            case 4:
            case 3:
                setComplete(i, view);
                break;
        }
    }

    /**
     * Shows the continue button only when the next position has no entity and this row is not the
     * last of the six; otherwise it shows the `dcg_yiwancheng` mark.
     */
    private void setComplete(final int i, ViewHolder view) {
        TaskEntity item = null;
        try {
            // A position past the end of `list` throws, and the empty catch leaves `item` null.
            item = list.get(i + 1);
        } catch (Exception e) {

        }
        // With `getCount()` at 6, row 2 of a three-task list gets the continue button, while row 5
        // gets the mark.
        if (item == null && (item != null || i + 1 != this.getCount())) {
            view.goButton.setVisibility(View.VISIBLE);
            view.goButton.setText(R.string.task_item_get_continue);
            view.completeIcon.setVisibility(View.INVISIBLE);
        } else {
            view.goButton.setVisibility(View.INVISIBLE);
            view.completeIcon.setVisibility(View.VISIBLE);
            view.completeIcon.setImageResource(R.drawable.dcg_yiwancheng);
        }
    }

    public void setOnItemButtonClickListener(OnItemButtonClickListener onItemButtonClickListener) {
        this.onItemButtonClickListener = onItemButtonClickListener;
    }


    /**
     * Implemented by the host to act on a "go" tap; it must be set before such a tap, since
     * `onClick` calls it without a check.
     */
    public interface OnItemButtonClickListener{
        public void onItemButtonClick(int pos);
    }

    class ViewHolder{
        ImageView icon, completeIcon;
        TextView name, count, desc,rewardCash,rewardCash2, goButton;
    }

    /***
     * 活动相关
     **/
    class UpdateStateTask extends AsyncTask {

        private String tag = getClass().getSimpleName();
        /**
         * Holds the first `execute` argument, which must be an `Integer`.
         */
        private int state;

        @Override
        protected Object doInBackground(Object[] objects) {
            return sendRequest(objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        /**
         * Builds the request body from the action name, the seller id and the state, and returns
         * the raw reply, or null if building the JSON fails.
         */
        protected String sendRequest(Object... objects) {

            state = (Integer)objects[0];
            String jsonStr = null;
            try {
                JSONObject obj = new JSONObject();
                obj.put("ActivityAction", "seller_dostate_largeentries");
                obj.put("seller_id", userEntity.getSeller_id());
                obj.put("state", state);
                jsonStr = new SoapClient().postSoap(obj.toString(), ApiConfig.activityMainMethod, ApiConfig.activityServiceUrl);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonStr;
        }

        protected void handleResult(String json) {
            try {
                this.processResponse(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The dialog is hidden before parsing, so it closes even when the reply cannot be read.
         */
        private void processResponse(String jsonStr) {
            ((TaskActivity)context).hideProgressDialog();
            BaseResponse jsonResult = JsonUtil.fromJson3(jsonStr, BaseResponse.class);
            if (jsonResult != null) {
                // Only code "0000" counts as success; it sends the refresh broadcast and shows no
                // toast.
                if (!TextUtils.isEmpty(jsonResult.Code) && jsonResult.Code.equals("0000")) {
                    context.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_TASK_REFRESH"));
                } else {
                    // On failure a toast appears only when the server returned a non-empty
                    // message.
                    if (!TextUtils.isEmpty(jsonResult.Message)){
                        ((TaskActivity)context).showToast(jsonResult.Message);
                    }
                }
            }
        }
    }

}
