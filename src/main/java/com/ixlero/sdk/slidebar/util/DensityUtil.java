/*
 * Converts dp to pixels and reads the screen width.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;

/**
 * dp与像素换算、屏幕宽度。
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds to nearest: 10dp at density 2.75 is 27.5, giving 28.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
