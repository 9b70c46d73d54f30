/*
 * Feeds a sticky-header list of income records, grouping consecutive entries that share the same
 * datetype month string under one header. Callers fill the live list returned by getList() and
 * then call notifyDataSetChanged(), which rebuilds the section start positions and their titles
 * before the list redraws. getView binds one record row, and getHeaderView and getHeaderId derive
 * the month header. The SectionIndexer methods map between positions and sections using those
 * rebuilt arrays.
 */
package com.elvelin.framework.income.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elvelin.framework.income.entry.MyIncomeAllEntry;
import com.elvelin.framework.util.NetworkUtil;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MyIncomeAllAdapter extends BaseAdapter implements SectionIndexer,StickyListHeadersAdapter {
    /**
     * Start position of each group, rebuilt by init() and read by getPositionForSection and
     * getSectionForPosition.
     */
    private int[] mSectionIndices = new int[0];// 存放的是每个分组Index的数组
    private String[] mSectionLetters = new String[0];// 存放的是每个分组的标题(月份)数组
    private LayoutInflater mInflater;// 填充器

    private List<MyIncomeAllEntry> entries;// list列表


    public MyIncomeAllAdapter(Context context) {
        mInflater = LayoutInflater.from(context); // 获取填充器
        this.entries = new ArrayList<MyIncomeAllEntry>();
    }

    public List<MyIncomeAllEntry> getList() {
        return entries;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sections are rebuilt before the base notification, so the list never redraws against
        // stale group boundaries.
        init();
        super.notifyDataSetChanged();
    }

    private void init() {
        // Order matters here, because getSectionLetters reads mSectionIndices, so the indices must
        // be computed first.
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
    }

    /* 在每个分组中找到第一个元素的位置数组存入 */
    private int[] getSectionIndices() {
        int[] sectionIndices = new int[0];
        if (entries != null && entries.size() != 0) {
            ArrayList<Integer> sectionIndicesArrayList = new ArrayList<Integer>();
            // Grouping relies on entries already being ordered so that equal months are adjacent;
            // a month that appears again later starts a new section. Example: datetypes
            // 3,3,2,2,2,1 give indices 0,2,5.
            String lastLetter = entries.get(0).datetype;
            sectionIndicesArrayList.add(0);
            for (int i = 1; i < entries.size(); i++) {
                if (!entries.get(i).datetype.equals(lastLetter)) {
                    lastLetter = entries.get(i).datetype;
                    sectionIndicesArrayList.add(i);
                }
            }

            sectionIndices = new int[sectionIndicesArrayList.size()];
            for (int i = 0; i < sectionIndicesArrayList.size(); i++) {
                sectionIndices[i] = sectionIndicesArrayList.get(i);
            }
        }
        return sectionIndices;
    }

    /* 根据mSectionIndices取出每个分组的标题(月份) */
    private String[] getSectionLetters() {
        String letters[] = new String[0];
        if (entries == null || entries.size() == 0) {
            return letters;
        }

        // One title per section, taken from that section's first entry; for indices 0,2,5 above
        // this yields 3,2,1.
        letters = new String[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            letters[i] = entries.get(mSectionIndices[i]).datetype;

        }
        return letters;
    }

    /* --------------------------------------------以下是重载或自己写的方法-------------------------------------------- */
    @Override
    public int getCount() {// 得到Item总数
        return entries.size();
    }

    @Override
    public Object getItem(int position) {// 取得某个Item
        // Returns the month string, not the entry itself.
        return entries.get(position).datetype;
    }

    @Override
    public long getItemId(int position) {// 取得该Item的Id
        return position;
    }

    /* ------ ViewHolder解决频繁findViewById ------ */
    class ItemHolder {
        public TextView accountView; // 账户
        public TextView timeView; // 时间
        public TextView amountView; // 金额
        public TextView stateView;// 状态
        private ImageView detailSign;// 是否有详情
    }

    class HeaderHolder {
        TextView titleView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder = null;
        if (convertView == null) {
            itemHolder = new ItemHolder();
            convertView = mInflater.inflate(R.layout.activity_cashrecord_item, parent, false);
            itemHolder.accountView = (TextView) convertView.findViewById(R.id.cashreord_account);
            itemHolder.amountView = (TextView) convertView.findViewById(R.id.cashreord_amount);
            itemHolder.timeView = (TextView) convertView.findViewById(R.id.cashreord_time);
            itemHolder.stateView = (TextView) convertView.findViewById(R.id.cashreord_state);
            itemHolder.detailSign = (ImageView)convertView.findViewById(R.id.detailsign);
            convertView.setTag(itemHolder);// 绑定ViewHolder对象
        } else {
            itemHolder = (ItemHolder) convertView.getTag();// 获得存入的ViewHolder对象
        }

        //实体
        MyIncomeAllEntry entry = entries.get(position);
        // The detail sign shows only when the record has an order number. Both branches set
        // visibility because a recycled row keeps its previous state.
        if(!TextUtils.isEmpty(entry.order_no)){
            itemHolder.detailSign.setVisibility(View.VISIBLE);
        }else{
            itemHolder.detailSign.setVisibility(View.GONE);
        }
        itemHolder.accountView.setText(entry.name);//账户
        // The amount is prefixed with the currency sign and formatted to 2 decimal places.
        itemHolder.amountView.setText("￥"+ NetworkUtil.formatDecimal(entry.transaction_amount, 2));//金额
        itemHolder.timeView.setText(NetworkUtil.formatDateTime(entry.createtime));//时间
        itemHolder.stateView.setText(entry.statetxt);//状态

        return convertView;

    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        //用法与ListView完全一致
        HeaderHolder holder=null;
        if(null==convertView){
            holder=new HeaderHolder();
            convertView=mInflater.inflate(R.layout.header,parent,false);

            holder.titleView=(TextView)convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        }else {
            holder=(HeaderHolder)convertView.getTag();
        }

        // Calendar.MONTH is zero-based, so adding 1 gives the 1 to 12 number stored in datetype.
        // In March, 2+1 gives 3, so an entry with datetype 3 gets the this-month label and others
        // show the number followed by 月. Only the month is compared, not the year.
        if (String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1).equals(entries.get(position).datetype)) {
            holder.titleView.setText("本月");
        } else {
            holder.titleView.setText(entries.get(position).datetype + "月");
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // 以月份作为分组Id
        return entries.get(position).datetype.hashCode();
    }

    @Override
    public int getPositionForSection(int section) {
        // 如果section超过了mSectionIndices的界限, 会越界
        if (mSectionIndices.length == 0) {
            return 0;
        }
        // An out-of-range section is clamped to the first or last group. For example, section 7
        // with three groups returns the start of group 2.
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the first section that starts after the position and returns the one before it.
        // With indices 0,2,5, position 3 stops at 5 and returns section 1, while position 6 passes
        // all of them and returns 2. With no sections this returns -1.
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {// 返回每个分组的标题
        return mSectionLetters;
    }

    /**
     * Resets the data and the sections together; notifyDataSetChanged then recomputes the empty
     * arrays and refreshes the list.
     */
    public void clear() {
        if(entries != null) {
            entries.clear();
        }
        mSectionIndices = new int[0];
        mSectionLetters = new String[0];
        notifyDataSetChanged();
    }
}
