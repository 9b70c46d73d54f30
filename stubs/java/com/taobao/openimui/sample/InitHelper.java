// Stand-in for the OpenIM sample helper com.taobao.openimui.sample.InitHelper: step 1, SDK initialisation
// (nothing to start here: there is no IM service).
package com.taobao.openimui.sample;

import android.app.Application;

public class InitHelper {
	static boolean initialised;

	public static void initYWSDK(Application application) {
		initialised = true;
	}
}
