/*
 * Shows the page named by the loadUrl extra in the parent's web view. RESULT_OK is set at
 * creation, so every exit returns it, Back included.
 */
package com.ixlero.sdk;

import android.os.Bundle;

/**
 * A payment page, the extra "loadUrl", in a web view; leaving it gives RESULT_OK back to the charge
 * center.
 */
public class PPSGamePaymentWebActivity extends CustomerCareActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
	}

	@Override
	protected String getUrl() {
		return getIntent().getStringExtra("loadUrl");
	}
}
