/*
 * Builds one equal-width text tab per adapter page, keeps the tab of the current page selected,
 * and turns a tab click into a page change. It takes the pager's page listener slot for itself and
 * forwards every page event to the listener given here, so other code must register through this
 * class.
 */
package com.ixlero.sdk.slidebar.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

/**
 * 与ViewPager绑定的标签栏：每页一个以页标题命名的标签，点击标签翻到该页，翻页时选中对应标签。
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** pager须已设置adapter */
	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// This replaces any listener already set on the pager.
		pager.setOnPageChangeListener(this);
		// Clearing first lets setViewPager run again without doubled tabs.
		tabLayout.removeAllViews();
		// The adapter must already be set; its count fixes the number of tabs.
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(Color.WHITE);
			tab.setBackgroundResource(PPSResourcesUtil.getDrawableId(getContext(), "slidebar_tab_bg"));
			// The loop index is copied so each click handler keeps its own page.
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 shares space evenly: four pages each get a quarter.
			tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Marks the starting tab; set the listener first if it should hear this call too.
		onPageSelected(pager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			// Exactly one tab is selected for an in-range position.
			tabLayout.getChildAt(i).setSelected(i == position);
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
