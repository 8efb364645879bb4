/*
 * Draws a small red rounded label with white text and attaches it to another view by wrapping both
 * in a new FrameLayout at the target's old place.
 */
package com.ixlero.sdk.slidebar.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.util.DensityUtil;

/**
 * 红底白字的数字角标，叠在目标控件的右上角。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		// Size is in sp.
		setTextSize(10);
		setGravity(Gravity.CENTER);
		int pad = DensityUtil.dip2px(context, 4);
		setPadding(pad, 0, pad, 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		// An 8dp radius rounds the ends.
		bg.setCornerRadius(DensityUtil.dip2px(context, 8));
		setBackgroundDrawable(bg);
	}

	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
	}

	/** 用一个FrameLayout替换目标，目标和角标都放进去 */
	public void setTargetView(View target) {
		// The target must already sit in a parent ViewGroup.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		FrameLayout frame = new FrameLayout(getContext());
		parent.removeView(target);
		// The frame takes the target's slot and layout params, so the surrounding layout is
		// unchanged.
		parent.addView(frame, index, target.getLayoutParams());
		// -2 is WRAP_CONTENT.
		frame.addView(target, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER_VERTICAL));
		frame.addView(this, new FrameLayout.LayoutParams(-2, -2, Gravity.RIGHT | Gravity.TOP));
	}
}
