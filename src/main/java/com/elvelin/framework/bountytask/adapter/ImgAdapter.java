/*
 * Backs a grid of image cells from a list of ImgEntity, optionally followed by an add tile and
 * with optional delete buttons. getCount sizes the grid, and getView shows each image from its
 * URL, its local file or a placeholder. Taps either start the multi-image picker, open
 * ImageDetailActivity at that image, or remove the item and redraw. Callers change the list
 * through getList and then call notifyDataSetChanged.
 */
package com.elvelin.framework.bountytask.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvelin.framework.activity.ImageDetailActivity;
import com.elvelin.framework.bountytask.activity.newtask.entity.ImgEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.u3c4u.b2bapp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class ImgAdapter extends BaseAdapter {
    private List<ImgEntity> list;
    private LayoutInflater inflater;
    private Activity context;
    private boolean showAdd;
    private boolean showDel;

    public List<ImgEntity> getList() {
        return list;
    }

    public ImgAdapter(Activity context, boolean showAdd, boolean showDel, int max) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        list = new ArrayList<ImgEntity>();
        this.showAdd = showAdd;
        this.showDel = showDel;
        this.max=max;
    }

    /**
     * The initializer of 6 holds only until the constructor assigns its max argument, because
     * field initializers run before the constructor body.
     */
    private int max = 6;

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    @Override
    public int getCount() {
        // With showAdd, one extra cell holds the add tile until the list reaches max. For example,
        // max 6 with 3 images gives 4 cells, and with 6 images gives 6 cells and no add tile.
        // Items beyond max are never shown.
        int count;
        if (showAdd)
            count = (list.size() < max) ? list.size() + 1 : max;
        else
            count = (list.size() < max) ? list.size() : max;
        return count;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImgHolder holder;
        if (convertView == null) {
            holder = new ImgHolder();
            convertView = inflater.inflate(R.layout.activity_newtask_desc_img, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_img);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.item_del);
            convertView.setTag(holder);
        } else {
            holder = (ImgHolder) convertView.getTag();
        }
        // The add tile is the cell right after the last image, and only getCount's extra cell can
        // reach this index.
        if (showAdd && position == list.size()) {
            holder.image.setImageResource(R.drawable.ico_tianjiatupian);
            holder.deleteButton.setVisibility(View.INVISIBLE);
        } else {
            ImgEntity item = list.get(position);
			// A remote URL takes priority over a local path, and an entity with neither shows the
			// placeholder.
			if (!TextUtils.isEmpty(item.img_url)) {
				ImageLoaderUtil.displayImageWithPlaceholders(context, item.img_url, holder.image, R.drawable.image_bountymissions_none, R.drawable.image_bountymissions_none, R.drawable.image_bountymissions_none);
			} else if(!TextUtils.isEmpty(item.imgPath)){
				holder.image.setImageBitmap(decodeFile(item.imgPath));
			}
			else{
				holder.image.setImageResource(R.drawable.image_bountymissions_none);
			}
            holder.deleteButton.setVisibility(showDel ? View.VISIBLE : View.INVISIBLE);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // There is no showAdd check here because position equals list.size() only for the
                // add tile; without showAdd, getCount never exceeds the list size.
                if (position == list.size()) {
                    Intent i = new Intent(context, MultiImageSelectorActivity.class);
                    i.putExtra("show_camera", false);
                    i.putExtra("select_count_mode", 1);
                    ArrayList<String> list1=new ArrayList<String>();
                    for (ImgEntity entities:list)
                    {
                        if(entities!=null&&!TextUtils.isEmpty(entities.imgPath))
                        {
                            list1.add(entities.imgPath);
                        }
                    }
                    // Entries with no local path still count against max, so the picker gets the
                    // remaining room plus the local images it receives as preselected. For
                    // example, max 6 with 2 remote-only entries and 1 local entry allows 6 - (3 -
                    // 1) = 4.
                    i.putExtra("max_select_count", max-(list.size()-list1.size()));
                    i.putStringArrayListExtra("default_list", list1);
                    i.putExtra("flag", 1);
                    context.startActivityForResult(i, 9162);
                } else {
                    context.startActivity(new Intent(context, ImageDetailActivity.class).putExtra("list", (Serializable) list).putExtra("position", position));
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Removes by the position captured at bind time; notifyDataSetChanged rebinds
                // every cell, so the captured positions stay current.
                list.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
    private Bitmap decodeFile(String f) {
        BitmapFactory.Options options0 = new BitmapFactory.Options();
        options0.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f, options0);
        // Scale is the shorter side divided by 64 times NetworkUtil.getDensity(). With a value of
        // 2 the target is 128, so an 800x1000 image gives 800 / 128 = 6.25, truncated to 6. A
        // shorter side below the target gives 0, which decodes at full size.
        final float REQUIRED_SIZE = 64.0F * NetworkUtil.getDensity();
        int scale = (int) (Math.min(options0.outWidth, options0.outHeight) / REQUIRED_SIZE);

        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inJustDecodeBounds = false;
        options1.inSampleSize = scale;

        Bitmap bitmap = BitmapFactory.decodeFile(f, options1);
        return bitmap;
    }

    private class ImgHolder {
        ImageView image;
        ImageView deleteButton;
    }
}
