/*
 * Stand-in for the UnionPay payment plug-in's entry (UPPayAssistEx of its jar): it opens the plug-in's
 * pay screen for the order, whose result comes back to the calling activity with request code 10.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String orderInfo, String mode) {
		activity.startActivityForResult(new Intent(activity, payActivity).putExtra("tn", orderInfo)
				.putExtra("mode", mode), 10);
	}
}
