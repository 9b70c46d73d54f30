/*
 * Lists conversation summaries as RecyclerView rows. Each row has an icon and time chosen by the
 * entity's numeric type, an unread badge, a title and a description. Callers fill the list from
 * getList and notify the adapter. Tapping a row zeroes that entry's unread count in the shared
 * list and redraws all rows. It then opens chat through LoginSampleHelper for type 0, or starts
 * MessageListActivity with the user entity, title and type as extras.
 */
package com.elvelin.framework.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.message.MessageListActivity;
import com.elvelin.framework.message.entity.ConversationEntity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.TimeUtil;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;

    private List<ConversationEntity> list;
    private float cornerRadius;

    private RoundedBitmapDrawable defaultDrawable;

    public List<ConversationEntity> getList() {
        return list;
    }

    private UserEntity userEntity;

    public ConversationAdapter(Context context, UserEntity userEntity) {
        this.context = context;
        this.userEntity = userEntity;
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_avatar);
        defaultDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        // The radius is 40 divided by whatever NetworkUtil.getScreenScale returns; a return value
        // of 2 gives 20.
        cornerRadius = (40f) / NetworkUtil.getScreenScale();
        defaultDrawable.setCornerRadius(cornerRadius);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ConversationEntity entity = list.get(position);

        // Type 0 formats the numeric timeMillis. Types 1 to 5 format the timestamp string and
        // leave the time blank when it is null or empty. Any other type gets a generic icon and no
        // time. Every branch sets both icon and time, so a recycled row keeps nothing from its
        // previous entry.
        switch (entity.type) {
            case 0:
                holder.icon.setImageResource(R.drawable.message_icon_service);
                holder.time.setText(TimeUtil.formatRelativeTime(entity.timeMillis));
                break;
            case 1:
                holder.icon.setImageResource(R.drawable.message_icon_school);
                holder.time.setText(TextUtils.isEmpty(entity.timestamp) ? null : TimeUtil.formatRelativeTimeFromString(entity.timestamp));
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.message_icon_system);
                holder.time.setText(TextUtils.isEmpty(entity.timestamp) ? null : TimeUtil.formatRelativeTimeFromString(entity.timestamp));
                break;
            case 3:
                holder.icon.setImageResource(R.drawable.message_icon_newproduct);
                holder.time.setText(TextUtils.isEmpty(entity.timestamp) ? null : TimeUtil.formatRelativeTimeFromString(entity.timestamp));
                break;
            case 4:
                holder.icon.setImageResource(R.drawable.message_icon_order);
                holder.time.setText(TextUtils.isEmpty(entity.timestamp) ? null : TimeUtil.formatRelativeTimeFromString(entity.timestamp));
                break;
            case 5:
                holder.icon.setImageResource(R.drawable.message_icon_account);
                holder.time.setText(TextUtils.isEmpty(entity.timestamp) ? null : TimeUtil.formatRelativeTimeFromString(entity.timestamp));
                break;
            default:
                holder.icon.setImageResource(R.drawable.myself_mess);
                holder.time.setText(null);
                break;
        }
        // Zero hides the badge and counts above 99 are capped, so 150 shows "99+" and 7 shows "7";
        // the text is set even while hidden.
        holder.label.setVisibility(entity.unread == 0 ? View.GONE : View.VISIBLE);
        holder.label.setText(entity.unread > 99 ? "99+" : String.valueOf(entity.unread));
        holder.title.setText(entity.title);
        // A chatId that is null or not an integer makes parseInt throw and leaves this at 0. Only
        // ids from 1 to 99999 replace the description with the platform customer text. Example:
        // "123" shows that text, while "100000" or "abc" show entity.desc.
        int chatId = 0;
        try {
            chatId = Integer.parseInt(entity.chatId);
        } catch (Exception e) {

        }


        holder.desc.setText(chatId > 0 && chatId < 100000 ? context.getString(R.string.platform_customer_desc) : entity.desc);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler uses the position captured at bind time, so it relies on the list
                // keeping its order until the tap. notifyDataSetChanged then redraws every row so
                // the badge disappears.
                list.get(position).unread = 0;
                notifyDataSetChanged();
                if (entity.type == 0) {
                    LoginSampleHelper.getInstance().chat(context);
                } else {
                    Intent intent = new Intent(context, MessageListActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity, such as an application context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("UserEntity", userEntity);
                    intent.putExtra("title", entity.title);
                    intent.putExtra("type", entity.type);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public ConversationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent discards the layout root's params, which is why the
        // ViewHolder constructor assigns full-width, wrap-height params.
        return new ViewHolder(inflater.inflate(R.layout.list_item_conversation, null));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        ImageView icon;
        TextView label;
        TextView title;
        TextView time;
        TextView desc;

        public ViewHolder(View view) {
            super(view);

            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout = (LinearLayout) view.findViewById(R.id.layout);
            icon = (ImageView) view.findViewById(R.id.icon);
            label = (TextView) view.findViewById(R.id.label);
            title = (TextView) view.findViewById(R.id.title);
            time = (TextView) view.findViewById(R.id.time);
            desc = (TextView) view.findViewById(R.id.desc);
        }
    }
}
