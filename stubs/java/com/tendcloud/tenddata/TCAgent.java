// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent): nothing is sent anywhere;
// the events given are kept in memory (EVENTS, one "id|label|params" line each).
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TCAgent {
	public static final List<String> EVENTS = new ArrayList<String>();
	public static boolean reportUncaughtExceptions;

	public static void init(Context context) {
	}

	public static void setReportUncaughtExceptions(boolean report) {
		reportUncaughtExceptions = report;
	}

	public static void onEvent(Context context, String eventId, String label, Map<?, ?> params) {
		synchronized (EVENTS) {
			EVENTS.add(eventId + "|" + label + "|" + params);
		}
	}
}
