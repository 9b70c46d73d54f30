/*
 * Lists the participants' submissions for a published bounty task, one row per LaunchPartMXEntity
 * with avatar, nickname, open date, a join-count badge and a state icon. Callers fill the list
 * through getList and then call notifyDataSetChanged. Tapping a row hands its entity to
 * LaunchAuditTaskActivity.
 */
package com.elvelin.framework.bountytask.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.bountytask.entity.LaunchPartMXEntity;
import com.elvelin.framework.bountytask.launch.activity.LaunchAuditTaskActivity;
import com.elvelin.framework.pickshopping.util.AvatarLoader;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;

/**
 * 已发布的明细列表
 */
public class LaunchPartMXAdapter extends BaseAdapter {
    ArrayList<LaunchPartMXEntity> list;
    Context context;
    String filePath;

    public ArrayList<LaunchPartMXEntity> getList() {
        return list;
    }

    public LaunchPartMXAdapter(Context context) {
        this.context = context;
        list = new ArrayList<LaunchPartMXEntity>();
    }

    @Override
    public int getCount() {
        // Guards against a null list, although the constructor always creates one.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // The row is inflated without a parent, so layout params from the row layout's root
            // are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.bountytask_new_launth_partmx_item, null);
            viewHolder.avatar = (ImageView) view.findViewById(R.id.mximg);
            viewHolder.nameText = (TextView) view.findViewById(R.id.mx_name);
            viewHolder.timeText = (TextView) view.findViewById(R.id.mx_time);
            viewHolder.stateIcon = (ImageView) view.findViewById(R.id.mx_state);
            viewHolder.numText = (TextView) view.findViewById(R.id.mx_num);
            viewHolder.parentLayout = (LinearLayout) view.findViewById(R.id.mx_parent);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Every field is rewritten on each bind, because a recycled view still shows the previous
        // row's data.
        final LaunchPartMXEntity entity = list.get(i);
        AvatarLoader.loadRoundedThumbnail(context, entity.logo_url, viewHolder.avatar, 60, R.drawable.ico_my_head);
        viewHolder.nameText.setText(entity.nick_name);
        viewHolder.timeText.setText(context.getString(R.string.bountytask_part_time) + entity.open_date);
        // The badge appears only for a join count above 1. For example, 3 shows the label followed
        // by X3, while 0 and 1 hide it.
        if (entity.join_count != 0) {
            if (entity.join_count != 1) {
                viewHolder.numText.setText(context.getString(R.string.bountytask_launch_mx_task) + "X" + entity.join_count);
                viewHolder.numText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.numText.setVisibility(View.GONE);
            }
        } else {
            viewHolder.numText.setVisibility(View.GONE);
        }

        // Only states 2, 4, 5 and 12 map to an icon. Any other value clears the icon.
        if (entity.state == 2) {// 待审核
            viewHolder.stateIcon.setImageResource(R.drawable.pic_daishenhe);
        } else if (entity.state == 4) {// 已驳回
            viewHolder.stateIcon.setImageResource(R.drawable.pic_bohui);
        } else if (entity.state == 5) {// 已完成
            viewHolder.stateIcon.setImageResource(R.drawable.pic_yiwancheng);
        } else if (entity.state == 12) {// 任务异常
            viewHolder.stateIcon.setImageResource(R.drawable.pic_yichang);
        } else {
            viewHolder.stateIcon.setImageDrawable(null);
        }
        // The listener is set on each bind so that a click refers to this row's entity, not one
        // from an earlier use of the recycled view.
        viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Casts context to Activity, so the adapter must be built with an Activity. The
                // entity goes across as a Serializable extra under the key LaunchPartMXEntity,
                // which LaunchAuditTaskActivity reads back in initView.
                context.startActivity(new Intent((Activity) context, LaunchAuditTaskActivity.class).putExtra("LaunchPartMXEntity", entity));
            }
        });
        return view;
    }

    class ViewHolder {
        ImageView avatar;
        TextView nameText;
        TextView timeText;
        ImageView stateIcon;
        TextView numText;
        LinearLayout parentLayout;
    }
}
