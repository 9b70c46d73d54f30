/*
 * A dialog fragment showing a card that reveals the "fold" multiplier from its arguments when
 * tapped once. The confirm button then calls the listener. setCancelable(false) makes confirm the
 * only way to close the dialog, and the listener fires whether or not the card was turned.
 */
package com.elvelin.framework.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.u3c4u.b2bapp.R;

/**
 * 幸运卡：任务完成后翻开一张卡片，显示参数 "fold"（奖励倍数）。
 * 确认后回调 OnResponseListener。
 */
public class LuckCardDialog extends DialogFragment {

	public interface OnResponseListener {
		void onResponse();
	}

	private OnResponseListener onResponseListener;

	public void setOnResponseListener(OnResponseListener onResponseListener) {
		this.onResponseListener = onResponseListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final double fold = getArguments() != null ? getArguments().getDouble("fold") : 0;
		final TextView card = new TextView(getActivity());
		int size = (int) (160 * getResources().getDisplayMetrics().density);
		card.setMinHeight(size);
		card.setGravity(Gravity.CENTER);
		card.setTextSize(22);
		card.setBackgroundResource(R.drawable.btn_round_conner_orange);
		card.setText("点击翻开幸运卡");
		card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A whole number drops its decimals, so 3.0 shows as "3", while 1.5 stays "1.5".
				// With no arguments, fold is 0.
				card.setText(String.format("恭喜获得 %s 倍奖励", fold % 1 == 0 ? String.valueOf((long) fold) : String.valueOf(fold)));
				card.setClickable(false);
			}
		});
		setCancelable(false);
		return new AlertDialog.Builder(getActivity()).setView(card)
				.setPositiveButton(R.string.confirm, (dialog, which) -> {
					if (onResponseListener != null) onResponseListener.onResponse();
				}).create();
	}
}
