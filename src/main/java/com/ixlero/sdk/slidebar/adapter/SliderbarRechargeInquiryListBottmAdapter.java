/*
 * Holds the views of the recharge list's footer and its whole-page states. setState makes visible
 * exactly the views that match a state and mode, and hides all the others.
 */
package com.ixlero.sdk.slidebar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

/**
 * 充值记录的列表底部和整页状态。state：0 加载中，1 可加载更多，2 没有更多，3 没有记录，4 加载失败；
 * wholePage为true时隐藏列表，显示整页的加载中、没有记录或失败页。
 */
public class SliderbarRechargeInquiryListBottmAdapter {

	private View moreBtn;
	private View footerLoading;
	private View noMoreText;
	private View netFailView;
	private ListView listView;
	private View loadingView;
	private View noHistoryView;

	public SliderbarRechargeInquiryListBottmAdapter(Context context, ViewGroup footerView, View netFailView,
			ListView listView, View loadingView, View noHistoryView) {
		// The three footer views are looked up inside footerView; the other four are passed in
		// ready-made.
		moreBtn = footerView.findViewById(PPSResourcesUtil.getViewID(context, "sliderbar_bottom_more_btn"));
		footerLoading = footerView.findViewById(PPSResourcesUtil.getViewID(context, "sliderbar_bottom_loading"));
		noMoreText = footerView.findViewById(PPSResourcesUtil.getViewID(context, "sliderbar_bottom_no_more"));
		this.netFailView = netFailView;
		this.listView = listView;
		this.loadingView = loadingView;
		this.noHistoryView = noHistoryView;
	}

	public void setState(int state, boolean wholePage) {
		// The list itself shows only in footer mode.
		show(listView, !wholePage);
		show(loadingView, wholePage && state == 0);
		show(noHistoryView, wholePage && state == 3);
		show(netFailView, wholePage && state == 4);
		// Example: setState(1, false) shows the list and the more button, and setState(3, true)
		// shows only the no-history page. States 3 and 4 in footer mode, or 1 and 2 in whole-page
		// mode, show no status view.
		show(footerLoading, !wholePage && state == 0);
		show(moreBtn, !wholePage && state == 1);
		show(noMoreText, !wholePage && state == 2);
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden view takes no space.
	 */
	private static void show(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
