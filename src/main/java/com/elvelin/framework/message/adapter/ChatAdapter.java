/*
 * Renders a chat transcript as RecyclerView rows. A message whose sender equals the seller id
 * given at construction gets a right-hand row, and every other message gets a left-hand row.
 * Callers fill the live list returned by getList and notify the adapter themselves.
 * onBindViewHolder dispatches on the holder class to a bind method that formats the time and shows
 * or hides it by looking at a neighbouring message. Right-hand rows also register a send listener
 * that writes delivery state back into the shared list.
 */
package com.elvelin.framework.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.message.entity.MessageEntity;
import com.elvelin.framework.util.TimeUtil;
import com.elvelin.framework.widget.ChatItemLeftView;
import com.elvelin.framework.widget.ChatItemRightView;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;

    private List<MessageEntity> list;

    private static final int TYPE_LEFT = 0;
    private static final int TYPE_RIGHT = 1;
    /**
     * Compared with String.equals, so only an exact match makes a message a right-hand row.
     */
    private String seller_id;

    public List<MessageEntity> getList() {
        return list;
    }

    public ChatAdapter(Context context, String seller_id) {
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
        this.seller_id = seller_id;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Every entity's sender must be non-null because equals is called on it; a null seller_id
        // makes every row a left row.
        return list.get(position).sender.equals(seller_id) ? TYPE_RIGHT : TYPE_LEFT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageEntity entity = list.get(position);
        // Dispatching on the holder class works because onCreateViewHolder builds exactly one
        // holder class per view type.
        if (holder instanceof RightViewHolder) {
            bindRightData(position, entity, (RightViewHolder) holder);
        } else {
            bindLeftData(position, entity, (LeftViewHolder) holder);
        }

    }

    private void bindLeftData(int position, MessageEntity entity, LeftViewHolder view) {
        view.chatItemLeftView.initItemViewData(entity);
        view.time.setText(TimeUtil.formatChatTime(entity.timeMillis));
        // At position 0 the get below throws, and the catch leaves this null, so the first message
        // always shows its time. Example: messages 150000 ms apart are under the 180000 ms limit,
        // so the later one hides its time.
        MessageEntity prevChatMessage = null;
        try {
            prevChatMessage = list.get(position - 1);
        } catch (Exception e) {
        }
        // hide the time when the previous message is less than three minutes older
        if (prevChatMessage != null && entity.timeMillis - prevChatMessage.timeMillis < 1000 * 60 * 3) {
            view.time.setVisibility(View.GONE);
        } else {
            view.time.setVisibility(View.VISIBLE);
        }
    }


    private void bindRightData(final int position, MessageEntity entity, RightViewHolder view) {
        // messageId is used directly as an index into list, so an update lands on whichever entity
        // sits at that index, and an out-of-range id is caught and printed.
        view.chatItemRightView.setOnSendListener(new ChatItemRightView.OnSendListener() {
            @Override
            public void onSending(int messageId, int statue) {
                try {
                    list.get(messageId).status = statue;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSend(int messageId, String sender, String receiver, long timeMillis, String gid, int statue) {
                try {
                    MessageEntity item = list.get(messageId);
                    // The reply's sender and receiver must be the stored message's receiver and
                    // sender swapped, with an identical timestamp; otherwise the entity at that
                    // index is left untouched.
                    if (TextUtils.equals(item.receiver, sender) && TextUtils.equals(item.sender, receiver) && item.timeMillis == timeMillis) {
                        list.get(messageId).gid = gid;
                        list.get(messageId).status = statue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        view.chatItemRightView.initItemViewData(position, entity);
        view.time.setText(TimeUtil.formatChatTime(entity.timeMillis));
        // Right rows use the opposite rule to left rows: the time shows only when the next message
        // is at least 180000 ms later. For the last message the get throws and is caught, so its
        // time stays hidden. Example: a next message exactly three minutes later gives 180000,
        // which shows.
        MessageEntity nextChatMessage = null;
        try {
            nextChatMessage = list.get(position + 1);
        } catch ( Exception e ) {
        }
        if (nextChatMessage != null && nextChatMessage.timeMillis - entity.timeMillis >= 1000 * 60 * 3) {
            view.time.setVisibility(View.VISIBLE);
        } else {
            view.time.setVisibility(View.GONE);
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_RIGHT) {
            // Inflating with a null parent drops the layout root's params, so each holder
            // constructor sets full width and wrap-content height itself.
            return new RightViewHolder(inflater.inflate(R.layout.list_item_chat_right, null));
        }
        return new LeftViewHolder(inflater.inflate(R.layout.list_item_chat_left, null));
    }

    class LeftViewHolder extends RecyclerView.ViewHolder {
        public ChatItemLeftView chatItemLeftView;
        public TextView time;

        public LeftViewHolder(View view) {
            super(view);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            time = (TextView) view.findViewById(R.id.list_item_msg_time);

            chatItemLeftView = (ChatItemLeftView) view.findViewById(R.id.list_item_chat_bottom);
        }
    }

    class RightViewHolder extends RecyclerView.ViewHolder {
        public ChatItemRightView chatItemRightView;
        public TextView time;

        public RightViewHolder(View view) {
            super(view);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            time = (TextView) view.findViewById(R.id.list_item_msg_time);
            chatItemRightView = (ChatItemRightView) view.findViewById(R.id.list_item_chat_bottom);
        }
    }

}
