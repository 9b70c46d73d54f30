/*
 * Shows the reward tasks the current seller has launched as list rows, and turns each task's state
 * into the buttons and requests that row offers. getView inflates a row once and keeps its views
 * in a ViewHolder stored as the view's tag. On every bind it rewrites texts, progress bars,
 * visibility and click listeners from the task at that position. The cancel and pay buttons end in
 * cancelRewardTask or addRewardTaskPayInfo, which post a JSON action with the seller id from the
 * constructor's UserEntity and handle the asynchronous reply. Cancelling casts the context to
 * Activity and paying casts it to SuperActivity, so the adapter must be built with such a context.
 */
package com.elvelin.framework.bountytask.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.bountytask.activity.BountyPartUserActivity;
import com.elvelin.framework.bountytask.activity.newtask.NewTaskCommitActivity;
import com.elvelin.framework.bountytask.activity.newtask.NewTaskDescActivity;
import com.elvelin.framework.bountytask.activity.newtask.NewTaskServiceActivity;
import com.elvelin.framework.bountytask.activity.newtask.entity.RewardTaskEntity;
import com.elvelin.framework.bountytask.launch.activity.LaunchItemDetailActivity;
import com.elvelin.framework.http.response.StringResponse;
import com.elvelin.framework.listener.RecyclerViewDisableOnItemTouchListener;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.util.LoadingDialogUtil;
import com.elvelin.framework.pay.GoldTicketPayActivity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.u3c4u.b2bapp.MaisidiApplication;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 新版悬赏任务-发起页-listiew-adapter
 */
public class BountyTaskNewLaunthAdapter extends BaseAdapter {
    /**
     * Used for inflating, resources, starting screens and showing dialogs; the casts in the click
     * and reply handlers rely on it being an Activity.
     */
    private Context context;
    /**
     * Rows are read from here by position; the constructor starts it empty.
     */
    ArrayList<RewardTaskEntity> list;
    /**
     * The default instance is replaced by the constructor argument; its seller id goes into both
     * server requests.
     */
    UserEntity userEntity = new UserEntity();

    /**
     * Takes the user whose tasks are listed; rows appear only after tasks are added through
     * getList.
     */
    public BountyTaskNewLaunthAdapter(Context paramContext, UserEntity userEntity) {
        this.context = paramContext;
        this.userEntity = userEntity;
        this.list = new ArrayList<>();
    }

    /**
     * Returns the live list, not a copy, so tasks added or removed through it show up on the next
     * bind.
     */
    public ArrayList<RewardTaskEntity> getList() {
        return list;
    }

    /**
     * A null list counts as zero rows; the constructor never leaves it null.
     */
    @Override
    public int getCount() {
        if (this.list != null)
            return this.list.size();
        return 0;
    }

    @Override
    public Object getItem(int paramInt) {
        // Reads the list directly, so a position outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return this.list.get(paramInt);
    }

    @Override
    public long getItemId(int paramInt) {
        // Every row reports id 0, so row ids cannot tell tasks apart.
        return 0L;
    }

    @Override
    public View getView(int p, View convertView, ViewGroup parent) {
        ViewHolder vw;
        // A new row is inflated only when there is no recycled view; otherwise the cached holder
        // from the tag is reused and only the data below is rebound.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            vw = new ViewHolder();
            // Inflating with a null parent drops the layout parameters of the item's root element.
            convertView = inflater.inflate(R.layout.bountytask_new_launth_list_item, null);
            vw.usersList = (RecyclerView) convertView.findViewById(R.id.bountytask_users);
            // Each row owns its own horizontal RecyclerView of participant avatars.
            vw.usersList.setHasFixedSize(true);
            //使用默认动画
            vw.usersList.setItemAnimator(new DefaultItemAnimator());
            //设置布局管理器
            vw.usersList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            //禁用列表项的触摸事件
            vw.usersList.addOnItemTouchListener(new RecyclerViewDisableOnItemTouchListener());
            //任务事件
            vw.taskLayout = (LinearLayout) convertView.findViewById(R.id.bountytask);
            //任务图片
            vw.image = (ImageView) convertView.findViewById(R.id.hotimg);
            //任务标题
            vw.titleText = (TextView) convertView.findViewById(R.id.hottitle);
            //任务时间
            vw.remainingText = (TextView) convertView.findViewById(R.id.overplus_data);
            //悬赏标签
            vw.bountyTaskText = (TextView) convertView.findViewById(R.id.hot_bountytask);
            //参与人数
            vw.playUserText = (TextView) convertView.findViewById(R.id.hot_playuser);
            //任务类型
            vw.allTaskText = (TextView) convertView.findViewById(R.id.hot_alltask);
            //接单普通标签
            vw.receiveStateImage = (ImageView) convertView.findViewById(R.id.hot_receivestate);
            //热门星级
            vw.ratingBar = (RatingBar) convertView.findViewById(R.id.hot_rat);
            //参与事件
            vw.partUserLayout = (LinearLayout) convertView.findViewById(R.id.partuser);
            //我的悬赏标签
            vw.rewardOneText = (TextView) convertView.findViewById(R.id.hot_one);
            //奖励提醒标签
            vw.rewardThreeText = (TextView) convertView.findViewById(R.id.hot_three);
            //我的悬求金额
            vw.rewardOne2Text = (TextView) convertView.findViewById(R.id.hot_one2);
            //奖励提醒文本
            vw.rewardThree2Text = (TextView) convertView.findViewById(R.id.hot_three2);
            //参与进度
            vw.partProgress = (ContentLoadingProgressBar) convertView.findViewById(R.id.progresspart);
            //奖励进度
            vw.rewardProgress = (ContentLoadingProgressBar) convertView.findViewById(R.id.progressreward);
            //剩余的分数
            vw.newTaskText = (TextView) convertView.findViewById(R.id.newtask);
            //已参与人数
            vw.alreadyPartText = (TextView) convertView.findViewById(R.id.ycanyu);
            //总份数
            vw.allTotalText = (TextView) convertView.findViewById(R.id.allfen);
            //提示金额-启动金额
            vw.launchBountyText = (TextView) convertView.findViewById(R.id.launch_bounty);
            //总金额
            vw.allBountyText = (TextView) convertView.findViewById(R.id.all_bounty);
            // Remaining reward amount, computed further down from the total, the per-share amount
            // and the join count.
            vw.amountText = (TextView) convertView.findViewById(R.id.bounty_aomunt);
            // Label in front of the remaining amount, built from the task's reward_name.
            vw.amountNameText = (TextView) convertView.findViewById(R.id.bounty_aomunt_name);
            //按钮左边
            vw.cancelButton = (TextView) convertView
                    .findViewById(R.id.bounty_launth_btn1);
            //按钮右边
            vw.actionButton = (TextView) convertView.findViewById(R.id.bounty_launth_btn2);
            //发起发布-状态图片
            vw.stateImage = (ImageView) convertView.findViewById(R.id.launch_state_img);
            // Hidden on every bind and never filled here.
            vw.launchNum = (TextView) convertView.findViewById(R.id.launch_num);
            //审核状态文字
            vw.reviewCount = (TextView) convertView.findViewById(R.id.bounty_launth_shenhenum);
            // Bar holding the two buttons; each state branch shows or hides it as a whole.
            vw.buttonLayout = (LinearLayout) convertView.findViewById(R.id.launch_btn_gone);
            // The holder rides on the view so a recycled row skips all findViewById calls.
            convertView.setTag(vw);
        } else {
            vw = (ViewHolder) convertView.getTag();
        }
        final RewardTaskEntity task = list.get(p);
        // Rebinding from here on must reset everything that varies per task, since a recycled row
        // still shows the previous task's values.
        vw.launchNum.setVisibility(View.GONE);
        vw.titleText.setText(task.title);//标题
        // Keeps long titles to one line regardless of the layout.
        vw.titleText.setSingleLine();
        // Appending "" makes it a String; setText with a bare int would be read as a string
        // resource id.
        vw.playUserText.setText(task.join_count + "");//参与人数
        // Validity label, begin time, a "to" word and end time joined as one line; the times are
        // shown exactly as stored on the task.
        vw.remainingText.setText(context.getString(R.string.coupon_use_scope_validity) + task.begin_time + context.getString(R.string.goods_detail_coupon_item_to) + task.end_time);
        ImageLoaderUtil.displayRoundedImage(context, task.icon, vw.image, R.drawable.image_bountymissions_none, R.drawable.image_bountymissions_none, R.drawable.image_bountymissions_none, 0);//图片
        // Shares left: task_number 10 and join_count 3 give 7; when join_count reaches or passes
        // task_number, len stays 0, so the count never goes negative.
        int len = 0;

        if (task.join_count < task.task_number) {//设置剩余份数
            len = task.task_number - task.join_count;
        } else if (task.join_count == task.task_number) {
            len = 0;
        }
        vw.newTaskText.setText(len+ "");
        // The join bar is scaled in shares, so 3 of 10 joined fills 30 percent.
        vw.partProgress.setMax(task.task_number);
        vw.partProgress.setProgress(task.join_count);
        // The product is cast as a whole, so only its fraction is dropped. With amount 2.5 and
        // join_count 4, progress is 10.
        int c = (int) (task.amount * task.join_count);
        // The reward bar's maximum is the total amount truncated to an int, so 100.9 becomes 100
        // while progress is the truncated amount already paid out.
        vw.rewardProgress.setMax((int) task.task_amount);
        vw.rewardProgress.setProgress(c);
        //设置已参与人数
        vw.alreadyPartText.setText(context.getString(R.string.bountytask_new_alreadypart) + task.join_count + context.getString(R.string.person));
        //设置总份数
        vw.allTotalText.setText(context.getString(R.string.bountytask_new_alltotal) + String.format(context.getString(R.string.annualmeeting_meeting_rob_count), task.task_number));
        // reward_str must hold three pieces split by either "<" or ">", e.g. "A<2.50>B" gives "A",
        // "2.50", "B"; with fewer pieces is[1] or is[2] throws.
        String r = task.reward_str;
        // The limit of -1 keeps empty trailing pieces, so "A<2.50>" still yields three entries
        // with an empty third.
        String is[] = r.split("<|>", -1);
        // These three labels are hidden on every bind and are not shown anywhere in this adapter.
        vw.rewardOneText.setVisibility(View.GONE);
        vw.rewardThreeText.setVisibility(View.GONE);
        vw.bountyTaskText.setVisibility(View.GONE);
        vw.rewardOne2Text.setText(is[0] + "");
        vw.rewardThree2Text.setText(is[2] + "");//奖励提醒
        // The middle piece of reward_str is the per-share amount, shown with two decimals.
        vw.launchBountyText.setText(NetworkUtil.formatDecimal(is[1] + "", 2));//启动金额
        // The total amount is shown with two decimals plus the currency word.
        vw.allBountyText.setText(context.getText(R.string.bountytask_new_allamount) + NetworkUtil.formatDecimal(task.task_amount + "", 2) + context.getString(R.string.bountytask_part_yuan));//总金额
        vw.amountNameText.setText(context.getString(R.string.task_detail_left) + task.reward_name + "：");//设置剩余金额标题
        // Remaining amount: task_amount 100, per-share "2.5" and join_count 4 give 100 - 10 = 90;
        // once the product passes the total, it is clamped to 0.
        double amount;
        if (task.join_count != 0) {
            // Parsed only when someone has joined, so an unparseable middle piece throws only for
            // joined tasks.
            double number = Double.parseDouble(is[1]);
            amount = task.task_amount - number * task.join_count;
            if(amount < 0) {
                amount = 0;
            }
        } else {
            amount = task.task_amount;
        }
        // Unlike the other amounts this one is not passed through formatDecimal, so 90 shows as
        // "90.0".
        vw.amountText.setText(amount + context.getString(R.string.bountytask_part_yuan));
        // Hotness is formatted to one decimal by NetworkUtil.formatDecimal and parsed back, so its
        // output must be a valid float string.
        float xj = Float.valueOf(NetworkUtil.formatDecimal(task.hots + "", 1));
        vw.ratingBar.setRating(xj);//热门星级
        // t_type must not be null; whichever branch runs, the type label ends up hidden.
        if (task.t_type.equals("1")) {
            vw.allTaskText.setText(context.getString(R.string.bountytask_item_multi_task));//显示任务类型一个任务多步
            vw.allTaskText.setVisibility(View.GONE);
        } else {
            vw.allTaskText.setVisibility(View.GONE);
        }
        // The order-state picture is hidden on every bind.
        vw.receiveStateImage.setVisibility(View.GONE);
        // With participant details the avatar count is their size and the flag is 0; without them
        // it falls back to join_count with flag 1, and the list passed may be null or empty.
        if (task.join_detail != null && task.join_detail.size() != 0) {
            // A new UserAdapter is made on every bind, so a recycled row never keeps another
            // task's avatars.
            UserAdapter adapter = new UserAdapter(this.context, task.join_detail.size(), task.join_detail, 0);
            vw.usersList.setAdapter(adapter);
        } else {
            UserAdapter adapter = new UserAdapter(this.context, task.join_count, task.join_detail, 1);
            vw.usersList.setAdapter(adapter);
        }
        // Listeners are set again on every bind so that the final task captured by each closure is
        // this position's task, not the one a recycled row showed before.
        vw.taskLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                // States 1 and 5 open the detail screen with showType "1"; every other state,
                // including unknown ones, opens the commit screen with the task.
                switch (task.task_state) {
                    case 1:
                    case 5:
                        // The task id is saved under launch_mx_tid before the detail screen opens,
                        // the same as the state 1 action button does.
                        PreferenceHelper.getInstance().putString("launch_mx_tid", task.id + "");
                        BountyTaskNewLaunthAdapter.this.context.startActivity(new Intent(BountyTaskNewLaunthAdapter.this.context, LaunchItemDetailActivity.class).putExtra("RewardTaskEntity", task).putExtra("showType", "1"));
                        break;
                    case 2:
                    case 3:
                    case 4:
                    default:
                        context.startActivity(new Intent(context, NewTaskCommitActivity.class).putExtra("entity", task));
                        break;
                }
            }
        });
        vw.partUserLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                // Opens the participant list, passing the task id as a string under the key
                // "HotFragmentEntity".
                BountyTaskNewLaunthAdapter.this.context.startActivity(new Intent(BountyTaskNewLaunthAdapter.this.context, BountyPartUserActivity.class).putExtra("HotFragmentEntity", task.id + ""));
            }
        });
        // One branch per task state (0 to 6), plus a neutral one for any other state. Each sets both buttons' visibility, the button bar,
        // the review line, the state picture and the two text colours, because recycled rows carry
        // these over.
        if (task.task_state == 0) {
            // State 0 shows no buttons, no button bar and no review line, only the under-review
            // picture with grey texts.
            vw.cancelButton.setVisibility(View.GONE);
            vw.actionButton.setVisibility(View.GONE);
            vw.reviewCount.setVisibility(View.GONE);
            vw.stateImage.setImageResource(R.drawable.pic_shenhezhong_launch);
            vw.buttonLayout.setVisibility(View.GONE);
            vw.newTaskText.setTextColor(context.getResources().getColor(R.color.gray_custom));//改变剩余文字颜色
            vw.amountText.setTextColor(context.getResources().getColor(R.color.gray_custom));//改变金额文字颜色
        } else if (task.task_state == 1) {//进行中
            // State 1 shows only the action button plus the review line, whose text ends with
            // receive_count.
            vw.actionButton.setText(context.getText(R.string.bountytask_new_commit_btn_approval));
            vw.actionButton.setTextColor(context.getResources().getColor(R.color.order_label));
            vw.actionButton.setBackgroundResource(R.drawable.ico_box_red);
            vw.cancelButton.setVisibility(View.GONE);
            vw.actionButton.setVisibility(View.VISIBLE);
            vw.reviewCount.setText(context.getString(R.string.bountytask_launch_jxz) + task.receive_count);
            vw.reviewCount.setVisibility(View.VISIBLE);
            vw.buttonLayout.setVisibility(View.VISIBLE);
            vw.stateImage.setImageResource(R.drawable.pic_jinxingzhong_launch);
            vw.newTaskText.setTextColor(context.getResources().getColor(R.color.bountytask_shenhe_color));//改变剩余文字颜色
            vw.amountText.setTextColor(context.getResources().getColor(R.color.bountytask_more));//改变金额文字颜色
        } else if (task.task_state == 2) {
            // State 2 pairs a cancel button with a pay button in orange.
            vw.cancelButton.setText(context.getText(R.string.bountytask_new_commit_btn_cancel));
            vw.actionButton.setText(context.getText(R.string.bountytask_launch_gopay));
            vw.cancelButton.setTextColor(context.getResources().getColor(R.color.order_manager_canal));
            vw.cancelButton.setBackgroundResource(R.drawable.ico_box_gray_light);
            vw.actionButton.setTextColor(context.getResources().getColor(R.color.attendance_bg));
            vw.actionButton.setBackgroundResource(R.drawable.ico_box_orange);
            vw.stateImage.setImageResource(R.drawable.pic_daizhifu_launch);
            vw.cancelButton.setVisibility(View.VISIBLE);
            vw.actionButton.setVisibility(View.VISIBLE);
            vw.reviewCount.setVisibility(View.GONE);
            vw.buttonLayout.setVisibility(View.VISIBLE);
            vw.newTaskText.setTextColor(context.getResources().getColor(R.color.gray_custom));//改变剩余文字颜色
            vw.amountText.setTextColor(context.getResources().getColor(R.color.gray_custom));//改变金额文字颜色
        } else if (task.task_state == 3) {//已驳回
            // State 3 pairs a cancel button with an edit button in grey.
            vw.cancelButton.setText(context.getText(R.string.bountytask_new_commit_btn_cancel));
            vw.actionButton.setText(context.getText(R.string.bountytask_new_commit_btn_edit));
            vw.cancelButton.setTextColor(context.getResources().getColor(R.color.order_manager_canal));
            vw.cancelButton.setBackgroundResource(R.drawable.ico_box_gray_light);
            vw.actionButton.setTextColor(context.getResources().getColor(R.color.black_custom4));
            vw.actionButton.setBackgroundResource(R.drawable.ico_box_gray);
            vw.stateImage.setImageResource(R.drawable.pic_bohui_launch);
            vw.cancelButton.setVisibility(View.VISIBLE);
            vw.actionButton.setVisibility(View.VISIBLE);
            vw.reviewCount.setVisibility(View.GONE);
            vw.buttonLayout.setVisibility(View.VISIBLE);
            vw.newTaskText.setTextColor(context.getResources().getColor(R.color.gray_custom));//改变剩余文字颜色
            vw.amountText.setTextColor(context.getResources().getColor(R.color.gray_custom));//改变金额文字颜色
        } else if (task.task_state == 4) {//审核成功
            // State 4 pairs a cancel button with a red action button titled as a new task.
            vw.cancelButton.setText(context.getText(R.string.bountytask_new_commit_btn_cancel));
            vw.actionButton.setText(context.getText(R.string.bountytask_new_title));
            vw.cancelButton.setTextColor(context.getResources().getColor(R.color.order_manager_canal));
            vw.cancelButton.setBackgroundResource(R.drawable.ico_box_gray_light);
            vw.actionButton.setTextColor(context.getResources().getColor(R.color.order_label));
            vw.actionButton.setBackgroundResource(R.drawable.ico_box_red);
            vw.stateImage.setImageResource(R.drawable.pic_tongguo_launch);
            vw.cancelButton.setVisibility(View.VISIBLE);
            vw.actionButton.setVisibility(View.VISIBLE);
            vw.reviewCount.setVisibility(View.GONE);
            vw.buttonLayout.setVisibility(View.VISIBLE);
            vw.newTaskText.setTextColor(context.getResources().getColor(R.color.gray_custom));//改变剩余文字颜色
            vw.amountText.setTextColor(context.getResources().getColor(R.color.gray_custom));//改变金额文字颜色
        } else if (task.task_state == 5) {
            // States 5 and 6 share the recreate button and differ only in their state picture.
            vw.actionButton.setText(context.getText(R.string.bountytask_new_commit_btn_recreate));
            vw.actionButton.setTextColor(context.getResources().getColor(R.color.order_label));
            vw.actionButton.setBackgroundResource(R.drawable.ico_box_red);
            vw.cancelButton.setVisibility(View.GONE);
            vw.actionButton.setVisibility(View.VISIBLE);
            vw.reviewCount.setVisibility(View.GONE);
            vw.stateImage.setImageResource(R.drawable.pic_yijieshu_launch);
            vw.buttonLayout.setVisibility(View.VISIBLE);
            vw.newTaskText.setTextColor(context.getResources().getColor(R.color.gray_custom));//改变剩余文字颜色
            vw.amountText.setTextColor(context.getResources().getColor(R.color.gray_custom));//改变金额文字颜色
        } else if (task.task_state == 6) {
            vw.actionButton.setText(context.getText(R.string.bountytask_new_commit_btn_recreate));
            vw.actionButton.setTextColor(context.getResources().getColor(R.color.order_label));
            vw.actionButton.setBackgroundResource(R.drawable.ico_box_red);
            vw.cancelButton.setVisibility(View.GONE);
            vw.actionButton.setVisibility(View.VISIBLE);
            vw.reviewCount.setVisibility(View.GONE);
            vw.stateImage.setImageResource(R.drawable.pic_yiquxiao_launch);
            vw.buttonLayout.setVisibility(View.VISIBLE);
            vw.newTaskText.setTextColor(context.getResources().getColor(R.color.gray_custom));//改变剩余文字颜色
            vw.amountText.setTextColor(context.getResources().getColor(R.color.gray_custom));//改变金额文字颜色
        } else {
            // An unlisted state clears the picture to null so a recycled row does not keep the
            // previous task's picture.
            vw.cancelButton.setVisibility(View.GONE);
            vw.actionButton.setVisibility(View.GONE);
            vw.reviewCount.setVisibility(View.GONE);
            vw.stateImage.setImageDrawable(null);
            vw.buttonLayout.setVisibility(View.GONE);
            vw.newTaskText.setTextColor(context.getResources().getColor(R.color.gray_custom));//改变剩余文字颜色
            vw.amountText.setTextColor(context.getResources().getColor(R.color.gray_custom));//改变金额文字颜色
        }
        // Only states 2, 3 and 4 show this button, and only they react; all three ask for
        // confirmation, with state 4 using a different message.
        vw.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (task.task_state) {
                    case 2:
                        new AlertDialog.Builder(context).setMessage(context.getString(R.string.bountytask_cancel_ok)).setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                // The context is cast to Activity here; the loading dialog opened
                                // now is closed when cancelRewardTask gets its reply.
                                LoadingDialogUtil.showLoading((Activity) BountyTaskNewLaunthAdapter.this.context, BountyTaskNewLaunthAdapter.this.context.getString(R.string.loading));
                                cancelRewardTask(task.id + "");
                            }
                        }).setNegativeButton(context.getString(R.string.bountytask_new_dialog_negative), new DialogInterface.OnClickListener() {

                            // The negative button only closes the dialog; nothing is sent.
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            }
                        }).create().show();
                        break;
                    case 3:
                        new AlertDialog.Builder(context).setMessage(context.getString(R.string.bountytask_cancel_ok)).setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                LoadingDialogUtil.showLoading((Activity) BountyTaskNewLaunthAdapter.this.context, BountyTaskNewLaunthAdapter.this.context.getString(R.string.loading));
                                cancelRewardTask(task.id + "");
                            }
                        }).setNegativeButton(context.getString(R.string.bountytask_new_dialog_negative), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            }
                        }).create().show();
                        break;
                    case 4:
                        // State 4 differs from 2 and 3 only in the dialog message; confirming
                        // sends the same cancel request.
                        new AlertDialog.Builder(context).setMessage(context.getString(R.string.bountytask_new_dialog_cancel_msg2)).setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                LoadingDialogUtil.showLoading((Activity) BountyTaskNewLaunthAdapter.this.context, BountyTaskNewLaunthAdapter.this.context.getString(R.string.loading));
                                cancelRewardTask(task.id + "");
                            }
                        }).setNegativeButton(context.getString(R.string.bountytask_new_dialog_negative), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            }
                        }).create().show();

                        break;
                }
            }
        });
        vw.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action per state: 1 opens the detail screen with showType "2", 2 requests a
                // pay order, 3 opens the edit screen, 0, -1 and 4 open the commit screen, and 5
                // and 6 open the service screen; other states do nothing.
                switch (task.task_state) {
                    case 1:
                        // The same preference key as the row click is written before opening, with
                        // only showType differing.
                        PreferenceHelper.getInstance().putString("launch_mx_tid", task.id + "");
                        BountyTaskNewLaunthAdapter.this.context.startActivity(new Intent(BountyTaskNewLaunthAdapter.this.context, LaunchItemDetailActivity.class).putExtra("RewardTaskEntity", task).putExtra("showType", "2"));
                        break;
                    case 2:
                        ((SuperActivity) context).showProgressDialog(R.string.loading);
                        addRewardTaskPayInfo(task);
                        break;
                    case 3:
                        BountyTaskNewLaunthAdapter.this.context.startActivity(new Intent(BountyTaskNewLaunthAdapter.this.context, NewTaskDescActivity.class).putExtra("entity", task));
                        break;
                    case 0:
                    case -1:
                    case 4:
                        BountyTaskNewLaunthAdapter.this.context.startActivity(new Intent(BountyTaskNewLaunthAdapter.this.context, NewTaskCommitActivity.class).putExtra("entity", task));
                        break;
                    case 5:
                    case 6:
                        BountyTaskNewLaunthAdapter.this.context.startActivity(new Intent(BountyTaskNewLaunthAdapter.this.context, NewTaskServiceActivity.class).putExtra("entity", task));
                        break;
                }
            }
        });
        return convertView;
    }

    /**
     * Asks the server to cancel a task by id. The adapter's own list is not changed here; after a
     * successful reply it only sends a refresh broadcast and a message.
     */
    private void cancelRewardTask(String tId) {
        try {
            JSONObject json = new JSONObject();
            json.put("RewardTaskAction", "cancel_reward_task");
            // The seller id comes from the constructor's UserEntity, so the request acts for that
            // user.
            json.put("seller_id", userEntity.getSeller_id());
            json.put("t_id", tId);
            AsyncHttpUtils.OnResponseListener listener = new AsyncHttpUtils.OnResponseListener() {

                @Override
                public void onResponse(int errCode, String content, Throwable error) {
                    // The loading dialog is closed first, whatever the outcome.
                    LoadingDialogUtil.hideLoading();
                    // A reply that cannot be parsed yields null and falls through to the generic
                    // error message; errCode and error are not read.
                    StringResponse response = JsonUtil.fromJson3(content, StringResponse.class);
                    // "0000" in Code marks success; a success with empty Data sends neither the
                    // broadcast nor a message.
                    if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                        //撤销成功
                        if (!TextUtils.isEmpty(response.Data)) {
                            // A broadcast with this action asks listeners to reload the task list.
                            context.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_NEWTASK_LIST_REFRESH"));
                            // The server's Data text goes to the application handler as the object
                            // of a what-0 message.
                            Message msg = MaisidiApplication.getInstance().handler.obtainMessage(0, response.Data);
                            msg.sendToTarget();
                        }
                    } else if (response != null && !TextUtils.isEmpty(response.Message)) {
                        Message msg = MaisidiApplication.getInstance().handler.obtainMessage(0, response.Message);
                        msg.sendToTarget();
                    } else {
                        // Without a server message the object is the request-error string resource
                        // id, an Integer, not text.
                        Message msg = MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.requesterror);
                        msg.sendToTarget();
                    }
                }
            };
            AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
            // Both requests go to the same method name and service URL; only the RewardTaskAction
            // field tells them apart.
            asyncHttpUtils.post(json.toString(), ApiConfig.couponsMainMethod,
                    ApiConfig.rewardTaskServiceUrl, listener);
        } catch (Exception e) {
            // JSON build errors are printed and the request is not sent.
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to create a payment order for the task's full task_amount and, on success,
     * opens the payment screen.
     */
    private void addRewardTaskPayInfo(final RewardTaskEntity entity) {
        try {
            JSONObject json = new JSONObject();
            json.put("RewardTaskAction", "add_reward_task_pay_info");
            json.put("seller_id", userEntity.getSeller_id());
            json.put("t_id", entity.id);
            // The whole task_amount is charged, not the per-share amount from reward_str.
            json.put("amount", entity.task_amount);
            AsyncHttpUtils.OnResponseListener listener = new AsyncHttpUtils.OnResponseListener() {

                @Override
                public void onResponse(int errCode, String content, Throwable error) {
                    ((SuperActivity) context).hideProgressDialog();
                    StringResponse response = JsonUtil.fromJson3(content, StringResponse.class);
                    if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                        //去支付
                        context.startActivity(new Intent(context, GoldTicketPayActivity.class).putExtra("orderId", response.Data).putExtra("ordertype", 3).putExtra("rewardTaskEntity", entity));
                    } else if (response != null && !TextUtils.isEmpty(response.Message)) {
                        ((SuperActivity) context).showToast(response.Message);
                    } else {
                        ((SuperActivity) context).showToast(R.string.requesterror);
                    }
                }
            };
            AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
            asyncHttpUtils.post(json.toString(), ApiConfig.couponsMainMethod,
                    ApiConfig.rewardTaskServiceUrl, listener);
        } catch (Exception e) {
            // As in cancelRewardTask, a JSON build failure is printed and nothing is posted.
            e.printStackTrace();
        }
    }

    /**
     * Holds the views of one inflated row; created once per inflation and stored as the row's tag.
     */
    class ViewHolder {
        /**
         * Left button, used for cancelling in states 2, 3 and 4.
         */
        TextView cancelButton;
        /**
         * Right button, whose text and action depend on the task state.
         */
        TextView actionButton;

        TextView launchNum;
        /**
         * Review line, shown only in state 1.
         */
        TextView reviewCount;

        /**
         * Horizontal avatar list of participants; its item touches are disabled.
         */
        RecyclerView usersList;
        LinearLayout taskLayout;
        LinearLayout partUserLayout;
        LinearLayout buttonLayout;

        ImageView image;
        ImageView receiveStateImage;
        ImageView stateImage;

        TextView titleText;
        TextView remainingText;
        TextView bountyTaskText;
        TextView playUserText;
        TextView allTaskText;
        TextView rewardOneText;
        TextView rewardThreeText;
        TextView newTaskText;
        TextView rewardOne2Text;
        TextView rewardThree2Text;

        RatingBar ratingBar;

        ContentLoadingProgressBar partProgress;
        ContentLoadingProgressBar rewardProgress;

        TextView alreadyPartText;
        TextView allTotalText;
        TextView launchBountyText;
        TextView allBountyText;
        TextView amountText;
        TextView amountNameText;
    }
}
