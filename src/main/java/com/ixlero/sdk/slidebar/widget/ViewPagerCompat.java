/*
 * Lets a child view keep a drag by switching off page-swipe interception while the shared flag is
 * set.
 */
package com.ixlero.sdk.slidebar.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 页面内的控件被拖动时（mViewTouchMode为true）不翻页的ViewPager。
 */
public class ViewPagerCompat extends ViewPager {

	/**
	 * Static, so it affects every instance; set it back to false when the drag ends.
	 */
	public static boolean mViewTouchMode = false;

	public ViewPagerCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !mViewTouchMode && super.onInterceptTouchEvent(ev);
	}
}
