/*
 * Renders rich-text message rows for a ListView. Callers fill the list returned by getList and
 * then notify the adapter; the adapter keeps no copy of its own. getView reuses rows through
 * ViewHolder, sizes the image only when a row is inflated, and binds every field. Rows with a link
 * get a click listener that opens WebViewActivity with the link and title.
 */
package com.elvelin.framework.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.message.entity.MessageEntity;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.web.WebViewActivity;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文消息列表（营销学院、系统消息等）：时间、标题、图片、摘要和"阅读全文"。
 * 图片宽为 maxWidth，高为其一半；有 link 的行点击后用 WebViewActivity 打开。
 */
public class MessageListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<MessageEntity> list = new ArrayList<MessageEntity>();
	/**
	 * Image width in pixels, given by the caller; the height is half of it, so 720 gives 720 by
	 * 360.
	 */
	private int maxWidth;

	public MessageListAdapter(Context context, int maxWidth) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.maxWidth = maxWidth;
	}

	/**
	 * Returns the live backing list; changes show after notifyDataSetChanged.
	 */
	public List<MessageEntity> getList() {
		return list;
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
		// The position serves as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_message, parent, false);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.message_time);
			holder.title = (TextView) convertView.findViewById(R.id.message_title);
			holder.img = (ImageView) convertView.findViewById(R.id.message_img);
			holder.content = (TextView) convertView.findViewById(R.id.message_content);
			holder.action = (TextView) convertView.findViewById(R.id.message_action);
			// Size is set only when a row is first inflated, because recycled rows keep their
			// layout params.
			holder.img.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, maxWidth / 2));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MessageEntity entity = list.get(position);
		holder.time.setText(entity.timestamp);
		holder.title.setText(entity.title);
		holder.content.setText(entity.content);
		// Visibility is reset on every bind, since a recycled row still carries the last item's
		// state.
		holder.img.setVisibility(TextUtils.isEmpty(entity.imgurl) ? View.GONE : View.VISIBLE);
		// Called even when imgurl is empty; in that case the image view stays hidden.
		ImageLoaderUtil.displayImage(context, entity.imgurl, holder.img);
		holder.action.setVisibility(TextUtils.isEmpty(entity.link) ? View.GONE : View.VISIBLE);
		// An empty action falls back to the read-full-text label.
		holder.action.setText(TextUtils.isEmpty(entity.action) ? "阅读全文" : entity.action);
		// Rows without a link get a null listener, so a recycled row drops any earlier target.
		convertView.setOnClickListener(TextUtils.isEmpty(entity.link) ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", entity.link).putExtra("title", entity.title));
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView time, title, content, action;
		ImageView img;
	}
}
