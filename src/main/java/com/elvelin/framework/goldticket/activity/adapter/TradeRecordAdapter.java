/*
 * Shows trade-record entities as rows with amount, paid amount, trade time and a coloured state
 * description. Each row is inflated once and its four text views are kept in a
 * TradeRecordViewHolder tag. getView then rebinds those views from the entity at each position.
 * Callers supply rows by adding to the live list returned by getList.
 */
package com.elvelin.framework.goldticket.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvelin.framework.goldticket.activity.entity.GoldTradeRecordEntity;
import com.elvelin.framework.util.TimeUtil;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易记录 adapter
 */
public class TradeRecordAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Created empty in the constructor; getList exposes this same instance, and adding to it is
     * the only way entries get in.
     */
    private List<GoldTradeRecordEntity> list;
    private int index;

    public List<GoldTradeRecordEntity> getList() {
        return list;
    }

    public TradeRecordAdapter(Context context, int index) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        list = new ArrayList<GoldTradeRecordEntity>();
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
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        View view;
        TradeRecordViewHolder viewHolder;
        // First bind for this row: inflate the item layout and cache its four text views in the
        // holder tag.
        if (null == contentView) {
            viewHolder = new TradeRecordViewHolder();
            view = inflater.inflate(R.layout.list_goldticket_trade_record_item, null);
            //金额
            viewHolder.amountText = ((TextView) view.findViewById(R.id.goldticket_traderecord_item_amount));
            //支付金额
            viewHolder.payAmountText = ((TextView) view.findViewById(R.id.goldticket_traderecord_item_pay_amount));
            //交易时间
            viewHolder.timeText = ((TextView) view.findViewById(R.id.goldticket_traderecord_item_time));
            //状态描述
            viewHolder.stateDescText = ((TextView) view.findViewById(R.id.goldticket_traderecord_item_state_desc));
            view.setTag(viewHolder);
        } else {
            view = contentView;
            viewHolder = (TradeRecordViewHolder) view.getTag();
        }
        //交易记录实体对象
        final GoldTradeRecordEntity entity = list.get(position);
        //金额
        viewHolder.amountText.setText(context.getString(R.string.goldticket_traderecord_amount) + entity.goldstamp_amount);
        //支付金额
        viewHolder.payAmountText.setText(context.getString(R.string.goldticket_traderecord_pay_amount) + entity.pay_amount);
        //交易时间
        try {
            // createtime carries the epoch value between its first "(" and last ")"; for example,
            // "x(1500000000000)x" is parsed to 1500000000000 and formatted as yyyy-MM-dd HH:mm.
            String timeString = TimeUtil.formatTime("yyyy-MM-dd HH:mm", Long.parseLong(entity.createtime.substring(entity.createtime.indexOf("(") + 1, entity.createtime.lastIndexOf(")"))));
            viewHolder.timeText.setText(context.getString(R.string.goldticket_traderecord_time) + timeString);
        } catch (Exception e) {
            // On a parse or format failure the exception is printed and timeText is left as it
            // was, so a reused row still shows its earlier time.
            e.printStackTrace();
        }
        //状态描述及颜色
        viewHolder.stateDescText.setText(entity.state_desc);
        // States 1, 2 and 3 map to red, blue and gray. Any other state sets no colour, leaving
        // whatever colour the view last had.
        switch (entity.state) {
            case 1:
                viewHolder.stateDescText.setTextColor(context.getResources().getColor(R.color.goldticket_state_red));
                break;
            case 2:
                viewHolder.stateDescText.setTextColor(context.getResources().getColor(R.color.goldticket_state_blue));
                break;
            case 3:
                viewHolder.stateDescText.setTextColor(context.getResources().getColor(R.color.goldticket_state_gray));
                break;
        }
        return view;
    }

    class TradeRecordViewHolder {
        TextView amountText;
        TextView payAmountText;
        TextView timeText;
        TextView stateDescText;
    }
}
