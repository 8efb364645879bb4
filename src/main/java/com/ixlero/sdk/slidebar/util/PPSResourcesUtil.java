/*
 * Looks up resource ids by name and type in the running app's package rather than through compiled
 * constants; the widgets here find their layouts, views, strings, drawables and styles this way.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package; a missing name gives 0.
 */
public class PPSResourcesUtil {

	private static int getId(Context context, String name, String type) {
		// The package is the running app's own, so each name must exist among that app's
		// resources.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewID(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getId(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getColorId(Context context, String name) {
		return getId(context, name, "color");
	}

	public static int getStyleId(Context context, String name) {
		return getId(context, name, "style");
	}
}
