/*
 * Starts the push service through PushService.actionStart for every broadcast delivered here,
 * without checking the intent's action.
 */
package org.brironor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		PushService.actionStart(context);
	}
}
