/*
 * Reuses the ledger screen with its own title and, through onPage, reads the same reply a second
 * time as a summary type.
 */
package com.elvelin.framework.privatemonery.activity;

import android.view.View;
import android.widget.TextView;

import com.elvelin.framework.privatemonery.response.PrivateMoneryDetailUrlEntityResponse;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.u3c4u.b2bapp.R;

/**
 * 我的私房钱：顶部为可用与未结算的私房钱（同一 get_virtual_water 应答的汇总），下面是明细。
 * extra UserEntity（没有时取保存的资料）。
 */
public class PrivateMoneyActivity extends MyPrivateMoneryDetalListActivity {
	@Override
	protected String title() {
		return "私房钱";
	}

	@Override
	protected void onPage(int page, String result) {
		PrivateMoneryDetailUrlEntityResponse response = JsonUtil.fromJson3(result, PrivateMoneryDetailUrlEntityResponse.class);
		// Only page 1 sets the header, so loading more pages keeps the first totals; a failed
		// parse leaves the header untouched.
		if (page == 1 && response != null && response.Data != null) {
			TextView header = (TextView) findViewById(R.id.list_header);
			header.setText("可用 ￥" + NetworkUtil.formatDecimal(response.Data.usableVirtual, 2)
					+ "\n未结算 ￥" + NetworkUtil.formatDecimal(response.Data.frozenVirtual, 2));
			header.setVisibility(View.VISIBLE);
		}
	}
}
