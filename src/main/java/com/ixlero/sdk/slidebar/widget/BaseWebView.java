/*
 * Gives slidebar pages a WebView that layouts can inflate through the attribute constructor.
 */
package com.ixlero.sdk.slidebar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 侧边栏页面用的WebView，在布局中声明。
 */
public class BaseWebView extends WebView {

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
