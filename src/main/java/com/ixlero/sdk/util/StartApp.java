/*
 * Wraps an activity to find which of a fixed list of client packages can be launched, and to
 * launch it with a page and a parameter as extras. Call checkAppclinet first: accessGameCenter
 * needs the index it returns.
 */
package com.ixlero.sdk.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Finds the game-center client app and opens it.
 */
public class StartApp {

	/** The client apps; the index is the type checkAppclinet gives. */
	private static final String[] CLIENTS = { "com.ixlero.gamecenter" };

	private Activity activity;

	public StartApp(Activity activity) {
		this.activity = activity;
	}

	/** The type of the first client installed, or -1 when none is. */
	public int checkAppclinet() {
		for (int i = 0; i < CLIENTS.length; i++) {
			// A package counts as installed only if the package manager gives it a launch intent.
			// The list is checked in order, so an earlier entry wins.
			if (activity.getPackageManager().getLaunchIntentForPackage(CLIENTS[i]) != null) {
				return i;
			}
		}
		return -1;
	}

	/** Opens the client of that type on the page, handing it the parameter. */
	public void accessGameCenter(int type, String page, String param) {
		// The launch intent is fetched again here. type must be an index that checkAppclinet
		// returned, not -1, so that this package has a launch intent.
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(CLIENTS[type]);
		intent.putExtra("page", page);
		intent.putExtra("param", param);
		activity.startActivity(intent);
	}
}
