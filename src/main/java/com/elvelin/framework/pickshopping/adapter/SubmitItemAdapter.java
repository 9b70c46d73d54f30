/*
 * Binds each ProductCartInfoEntity in the given list to a row that shows only that entity's image,
 * loaded from its img field. The adapter keeps the caller's list reference, so the caller's later
 * changes appear once the caller notifies the adapter. Each ViewHolder sets its image view to a
 * fixed 60 by 60 density-scaled size.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvelin.framework.pickshopping.ui.v2.entity.ProductCartInfoEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.u3c4u.b2bapp.R;

import java.util.List;

/**
 * 提交订单界面商品列表
 */
public class SubmitItemAdapter extends RecyclerView.Adapter<SubmitItemAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<ProductCartInfoEntity> list;

    public SubmitItemAdapter(Context context, List<ProductCartInfoEntity> list) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent the root layout's size attributes are not applied, so the ViewHolder
        // sets the image size explicitly.
        return new ViewHolder(inflater.inflate(R.layout.activity_submit_item_goods_item, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the image is bound; position indexes straight into the caller's list.
        ImageLoaderUtil.loadUri(holder.imageView, list.get(position).img);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows, not an error.
        return list != null ? list.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.submit_item_goods_item);
            // The size is 60 times the density factor, cast down to whole pixels: density 2.0
            // gives 120 px and density 1.5 gives 90 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (60 * NetworkUtil.getDensity()), (int) (60 * NetworkUtil.getDensity()));
            imageView.setLayoutParams(params);
        }
    }
}
