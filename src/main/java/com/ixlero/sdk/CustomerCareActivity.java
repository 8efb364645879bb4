/*
 * Builds a web view in code with JavaScript on and a plain WebViewClient, so links load inside the
 * view rather than in a browser. It then loads the page from getUrl, which runs during onCreate,
 * so an override can read the intent there.
 */
package com.ixlero.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlero.sdk.services.PPSGameApi;

/**
 * The customer-service page in a web view.
 */
public class CustomerCareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getUrl());
	}

	/** The page shown. */
	protected String getUrl() {
		return PPSGameApi.kServiceURL;
	}
}
