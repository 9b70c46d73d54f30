/*
 * Turns the left bubble into the user's own message: right aligned, with a spinner while sending
 * and a red "!" after a failure. Binding a message with status 1 and no gid starts the send here,
 * and tapping "!" sends it again. Each send first reports status 1 through onSending. When the
 * server answers, the gid and new status are written to the database, reported through onSend and
 * shown. The sending field holds the message this view has in flight.
 */
package com.elvelin.framework.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.db.AppDatabase;
import com.elvelin.framework.message.entity.MessageEntity;
import com.elvelin.framework.util.AsyncHttpUtils;

import org.json.JSONObject;

/**
 * 聊天中自己发出的一条消息：右对齐的气泡，带发送状态。
 * status 1 发送中（显示进度，无 gid 时在此发送），0 已发送，-1 失败（显示"!"，点击重发）。
 * 发送结果写回数据库，并通过 OnSendListener 报给列表。
 */
public class ChatItemRightView extends ChatItemLeftView {

	public interface OnSendListener {
		void onSending(int messageId, int statue);

		void onSend(int messageId, String sender, String receiver, long timeMillis, String gid, int statue);
	}

	private ProgressBar progressBar;
	private TextView failView;
	private OnSendListener onSendListener;
	private MessageEntity sending;

	public ChatItemRightView(Context context) {
		this(context, null);
	}

	public ChatItemRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		int size = (int) (20 * getResources().getDisplayMetrics().density);
		progressBar = new ProgressBar(context);
		// Both extra views are inserted at index 0, so the row ends up as "!", spinner, bubble.
		// Right gravity then pushes the row to the right edge. The spinner is 20 dp square.
		addView(progressBar, 0, new LayoutParams(size, size));
		failView = new TextView(context);
		failView.setText("!");
		failView.setTextColor(0xFFFF0000);
		failView.setPadding(size / 2, 0, size / 2, 0);
		addView(failView, 0);
	}

	public void setOnSendListener(OnSendListener onSendListener) {
		this.onSendListener = onSendListener;
	}

	public void initItemViewData(final int position, final MessageEntity entity) {
		initItemViewData(entity);
		showStatus(entity.status);
		failView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(position, entity);
			}
		});
		// The sending check stops a rebind of the same message from starting a second request
		// while its first one is still out.
		if (entity.status == 1 && TextUtils.isEmpty(entity.gid) && sending != entity) {
			send(position, entity);
		}
	}

	private void showStatus(int status) {
		progressBar.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
		failView.setVisibility(status == -1 ? View.VISIBLE : View.GONE);
	}

	/** 以 IchatMain 的 SendMsg 发出一条消息，应答 Data 为服务端 gid。 */
	private void send(final int position, final MessageEntity entity) {
		// Both listener calls receive the list position, not a message id, as their first
		// argument.
		sending = entity;
		entity.status = 1;
		showStatus(1);
		if (onSendListener != null) onSendListener.onSending(position, 1);
		try {
			JSONObject object = new JSONObject();
			object.put("FAction", "SendMsg");
			object.put("uid", entity.sender);
			object.put("to", entity.receiver);
			object.put("content", entity.content);
			object.put("format", entity.format);
			object.put("timeMillis", entity.timeMillis);
			new AsyncHttpUtils().post(object.toString(), "IchatMain", ApiConfig.icatMessageUrl, new AsyncHttpUtils.OnResponseListener() {
				@Override
				public void onResponse(int status, String text, Throwable error) {
					String gid = null;
					try {
						JSONObject json = new JSONObject(text);
						// A missing or unparsable reply, or any Code other than "0000", leaves gid
						// null, so the result is -1 and the "!" shows. A non-empty Data gives 0.
						if ("0000".equals(json.optString("Code"))) gid = json.optString("Data");
					} catch (Exception e) {
						e.printStackTrace();
					}
					int result = TextUtils.isEmpty(gid) ? -1 : 0;
					sending = null;
					AppDatabase.getInstance().updateMessageStatus(entity.receiver, entity.sender, entity.timeMillis, gid, result);
					if (onSendListener != null) onSendListener.onSend(position, entity.receiver, entity.sender, entity.timeMillis, gid, result);
					showStatus(result);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
