/*
 * Full-screen popup, animated from the bottom, that lists the installment plans in the given stage
 * data. When an amount is supplied, the title shows it formatted after the label. Tapping the
 * empty area or the close button dismisses the popup. Picking a row passes that plan to the
 * listener and then dismisses. The listener is read only when a row is picked, so it can be set
 * any time after construction.
 */
package com.elvelin.framework.pickshopping.ui.v2;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.ui.v2.adapter.SelectStageAdapter;
import com.elvelin.framework.pickshopping.ui.v2.entity.StageEntity;
import com.elvelin.framework.pickshopping.ui.v2.response.StageResponse;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.u3c4u.b2bapp.R;

/**
 * 选择分期方案（GoodsDetailActivity 的“分期购买”）：列出 Data.fsmst，勾选一项即通过 OnSelectListener 交回并关闭。
 */
public class SelectStagePopupWindow extends PopupWindow {
	private OnSelectListener onSelectListener;

	public SelectStagePopupWindow(Context context, StageResponse.StageData data, Double amount) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_select_list, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.AnimBottom);
		// A non-null background drawable lets the PopupWindow handle outside touches and the back
		// key on older Android versions.
		setBackgroundDrawable(new BitmapDrawable());
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		view.findViewById(R.id.empty).setOnClickListener(close);
		view.findViewById(R.id.close).setOnClickListener(close);
		((TextView) view.findViewById(R.id.title)).setText(context.getString(R.string.goods_detail_stage_btn)
				+ (amount != null ? "（￥" + ClipboardUtil.formatPrice(amount) + "）" : ""));

		final SelectStageAdapter adapter = new SelectStageAdapter(context);
		// Null data or a null plan list leaves the list empty instead of failing.
		if (data != null && data.fsmst != null) {
			adapter.getList().addAll(data.fsmst);
		}
		adapter.setOnItemSelectListener(new SelectStageAdapter.OnItemSelectListener() {
			@Override
			public void onItemSelect(int position) {
				// The listener is optional; a selection still dismisses the popup when none is
				// set.
				if (onSelectListener != null) {
					onSelectListener.onSelect(adapter.getList().get(position));
				}
				dismiss();
			}
		});
		((ListView) view.findViewById(android.R.id.list)).setAdapter(adapter);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		void onSelect(StageEntity entity);
	}
}
