/*
 * Extracts only the resultStatus value from a payment result string and keeps nothing else.
 */
package com.elvelin.framework.pay.entity;

import android.text.TextUtils;

/**
 * 支付宝 PayTask.pay 的返回串：resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		String prefix = "resultStatus={";
		// Null or empty input, a missing prefix or a missing closing brace all leave resultStatus
		// null. For example, "resultStatus={9000};memo={}" yields "9000".
		int start = TextUtils.isEmpty(rawResult) ? -1 : rawResult.indexOf(prefix);
		if (start >= 0) {
			start += prefix.length();
			int end = rawResult.indexOf('}', start);
			resultStatus = end >= 0 ? rawResult.substring(start, end) : null;
		}
	}

	/** 9000 成功，4000 失败，6001 取消 ... */
	public String getResultStatus() {
		return resultStatus;
	}
}
