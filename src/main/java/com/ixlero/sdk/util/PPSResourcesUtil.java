/*
 * Adds to the inherited name-to-id lookup one step: it turns a string resource's name into its
 * text.
 */
package com.ixlero.sdk.util;

import android.content.Context;

/**
 * The channel SDK's resource lookup by name: the slidebar's, and the texts of strings.
 */
public class PPSResourcesUtil extends com.ixlero.sdk.slidebar.util.PPSResourcesUtil {

	public static String getStringFormResouse(Context context, String name) {
		// The id comes from the inherited getStringId, and the context then reads the text in its
		// current locale.
		return context.getString(getStringId(context, name));
	}
}
