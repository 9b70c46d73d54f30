/*
 * Shows participant avatars from a list of JoinDetails in a RecyclerView, with the item count
 * fixed by the size passed in rather than by the list's length.
 */
package com.elvelin.framework.bountytask.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvelin.framework.bountytask.entity.JoinDetails;
import com.elvelin.framework.pickshopping.util.AvatarLoader;
import com.u3c4u.b2bapp.R;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * This must not exceed join_detail.size() when sign is 0, since onBindViewHolder indexes
     * join_detail by position.
     */
    private int size;
    private List<JoinDetails> join_detail;
    private int sign;

    public UserAdapter(Context context, int size, List<JoinDetails> join_detail, int sign) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.size = size;
        this.join_detail = join_detail;
        this.sign = sign;
    }

    @Override
    public UserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UserAdapter.ViewHolder vh = new UserAdapter.ViewHolder(inflater.inflate(R.layout.activity_bountytask_user_item, null));
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (holder.icon != null) {
            // Only sign 0 loads avatars; any other value leaves each icon as the layout shows it.
            if (sign == 0) {
                AvatarLoader.loadRoundedThumbnail(context, join_detail.get(position).logo, holder.icon, 20, R.drawable.ico_my_head);
            }
        }

    }

    @Override
    public int getItemCount() {
        return size;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            // The item is inflated with no parent, so wrap-content LinearLayout params are set
            // here to give it a size.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }
}
