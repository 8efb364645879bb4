/*
 * Stand-in for AnySDK's plug-in wrapper: it takes the activity and the activity results, with no
 * plug-ins behind it.
 */
package com.anysdk.framework;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class PluginWrapper {

	public static void init(Activity activity) {
		Log.i("PluginWrapper", "init " + activity);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("PluginWrapper", "onActivityResult " + requestCode + " " + resultCode);
	}
}
