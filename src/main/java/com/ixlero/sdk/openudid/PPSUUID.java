/*
 * Returns a random UUID made on the first call and stored under "uuid" in a private preferences
 * file. Later calls and later runs return the same value for as long as the app's data is kept.
 */
package com.ixlero.sdk.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id sent with orders: made once and kept in the app's preferences.
 */
public class PPSUUID {

	/**
	 * Static synchronized, so two first calls at once cannot each make and store a different id.
	 */
	public static synchronized String getLocalUUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ppsgame_uuid.data", Context.MODE_PRIVATE);
		String uuid = prefs.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before it is returned.
			prefs.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}
}
