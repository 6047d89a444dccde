// Stand-in for the outside Umeng update library, written for this project: there is no update service here.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public final class UmengUpdateAgent {
	private static boolean updateOnlyWifi = true;

	private UmengUpdateAgent() {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	/** No update service in this build, so no update is found. */
	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "no update service in this build: no update found (only on Wi-Fi: "
				+ updateOnlyWifi + ")");
	}
}
