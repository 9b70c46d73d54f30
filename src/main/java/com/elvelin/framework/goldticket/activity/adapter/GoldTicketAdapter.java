/*
 * Binds a list of gold-ticket entities into list rows whose look depends on the fixed index given
 * at construction. Callers fill the live list from getList, and the list view calls getView for
 * each row. getView inflates a row once, caches its child views in a GoldTicketViewHolder stored
 * as the view's tag, and rebinds those views on reuse. In index 3 a checkbox writes back into each
 * entity's checked flag; in indexes 0 and 1 the state text can open TradeActivity for entities in
 * state 1.
 */
package com.elvelin.framework.goldticket.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.goldticket.activity.TradeActivity;
import com.elvelin.framework.goldticket.activity.entity.GoldStampEntity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.TimeUtil;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 金券adapter
 */
public class GoldTicketAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing list, created empty and never replaced; getList hands out this same instance, so
     * adding to it is how rows are supplied.
     */
    private List<GoldStampEntity> list;

    private UserEntity userEntity;
    /**
     * Selects row style and behaviour: 0, 1 and 2 pick background and text colours, 3 turns on
     * selection, and only 0 and 1 allow opening the trade screen.
     */
    private int index;

    /**
     * Returns the live list rather than a copy; after changing it the caller has to notify the
     * adapter for the rows to refresh.
     */
    public List<GoldStampEntity> getList() {
        return list;
    }

    public GoldTicketAdapter(Context context, UserEntity userEntity, int index) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        list = new ArrayList<GoldStampEntity>();
        this.userEntity = userEntity;
        this.index = index;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        View view;
        GoldTicketViewHolder viewHolder;
        // With no view to reuse, a row is inflated and its child views are looked up once; keeping
        // the holder in the tag lets later binds skip findViewById.
        if (null == contentView) {
            viewHolder = new GoldTicketViewHolder();
            // Passing null as the parent means the item root's layout parameters are not resolved
            // against the list here.
            view = inflater.inflate(R.layout.activity_goldticket_item, null);
            viewHolder.checkBox = ((CheckBox) view.findViewById(R.id.activity_goldticket_choose));
            viewHolder.leftImage = ((ImageView) view.findViewById(R.id.activity_goldticket_left));
            viewHolder.rightImage = ((ImageView) view.findViewById(R.id.activity_goldticket_right));
            viewHolder.noText = ((TextView) view.findViewById(R.id.activity_goldticket_no));
            viewHolder.amountText = ((TextView) view.findViewById(R.id.activity_goldticket_amount));
            viewHolder.totalAmountText = ((TextView) view.findViewById(R.id.activity_goldticket_totalamount));
            viewHolder.dateText = ((TextView) view.findViewById(R.id.activity_goldticket_date));
            viewHolder.stateText = ((TextView) view.findViewById(R.id.activity_goldticket_state_txt));
            viewHolder.stateIcon = ((ImageView) view.findViewById(R.id.activity_goldticket_state_icon));
            view.setTag(viewHolder);
        } else {
            view = contentView;
            viewHolder = (GoldTicketViewHolder) view.getTag();
        }
        //金券实体对象
        final GoldStampEntity entity = list.get(position);
        //复用的视图上旧的监听不应改写其他位置的选中状态
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // Done while no listener is attached, so restoring this entity's own state cannot fire a
        // listener bound for a different position.
        viewHolder.checkBox.setChecked(entity.checked);
        //index为3时显示选择框和状态图标，隐藏状态文字
        if (index == 3) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.stateIcon.setVisibility(View.VISIBLE);
            viewHolder.stateText.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.stateIcon.setVisibility(View.INVISIBLE);
            viewHolder.stateText.setVisibility(View.VISIBLE);
        }
        //按钮背景及文字颜色
        switch (index) {
            // Index 3 has no case here, so rows in that mode keep the backgrounds and text colour
            // from the layout.
            case 0:
                viewHolder.leftImage.setBackgroundResource(R.drawable.gold_jp_yellow_long);
                viewHolder.rightImage.setBackgroundResource(R.drawable.gold_jp_yellow_short);
                viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.goldticket_yellow));
                break;
            case 1:
                viewHolder.leftImage.setBackgroundResource(R.drawable.gold_jp_orange_long);
                viewHolder.rightImage.setBackgroundResource(R.drawable.gold_jp_red_short);
                viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case 2:
                viewHolder.leftImage.setBackgroundResource(R.drawable.gold_jp_gray_long);
                viewHolder.rightImage.setBackgroundResource(R.drawable.gold_jp_gray_short);
                viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.white));
                break;
        }
        // Each label is the string resource text followed directly by the raw field value, with no
        // separator added in code.
        viewHolder.noText.setText(context.getString(R.string.goldticket_no) + entity.goldSpId);
        viewHolder.amountText.setText(context.getString(R.string.goldticket_amount) + entity.amount);
        viewHolder.totalAmountText.setText(context.getString(R.string.goldticket_totalamount) + entity.totalamount);
        try {
            // The number between the first "(" and the last ")" is passed to TimeUtil.formatTime,
            // e.g. "x(1500000000000)x" gives 1500000000000. If either date fails to parse,
            // dateText is cleared, so a recycled row does not keep the previous row's dates.
            long beginTime = Long.parseLong(entity.beginDt.substring(entity.beginDt.indexOf("(") + 1, entity.beginDt.lastIndexOf(")")));
            long endTime = Long.parseLong(entity.endDt.substring(entity.endDt.indexOf("(") + 1, entity.endDt.lastIndexOf(")")));
            // Both ends are formatted as yyyy-MM-dd and joined with a full-width tilde after the
            // date label.
            String beginDate = TimeUtil.formatTime("yyyy-MM-dd", beginTime);
            String endDate = TimeUtil.formatTime("yyyy-MM-dd", endTime);
            viewHolder.dateText.setText(context.getString(R.string.goldticket_date) + beginDate + "～" + endDate);
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.dateText.setText("");
        }
        //状态文字
        viewHolder.stateText.setText(entity.btn_txt);
        viewHolder.stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener is attached on every bind, and this check decides whether a
                // tap does anything: in modes 2 and 3, or for any state other than 1, the tap is
                // ignored.
                if (index == 0 || index == 1) {
                    //状态为1时跳转交易页
                    if (entity.state == 1) {
                        // The entity and the adapter's index travel as extras named entity and
                        // type, and the adapter's context starts the activity.
                        context.startActivity(new Intent(context, TradeActivity.class)
                                .putExtra("entity", entity)
                                .putExtra("type", index));
                    }
                }
            }
        });
        // Attached only after setChecked, so it records only user toggles. It writes to the
        // position captured for this bind, and a reused row gets a new listener on its next bind.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                list.get(position).checked = isChecked;
            }
        });
        return view;
    }

    /**
     * Per-row cache of child views, created once per inflated row and stored as its tag.
     */
    class GoldTicketViewHolder {
        CheckBox checkBox;
        ImageView leftImage;
        ImageView rightImage;
        TextView noText;
        TextView amountText;
        TextView totalAmountText;
        TextView dateText;
        TextView stateText;
        ImageView stateIcon;
    }
}
