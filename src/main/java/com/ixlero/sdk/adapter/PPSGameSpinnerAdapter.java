/*
 * Wraps ArrayAdapter with the platform's simple spinner row, and setDataSource replaces all the
 * items at once.
 */
package com.ixlero.sdk.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A spinner's list of texts.
 */
public class PPSGameSpinnerAdapter extends ArrayAdapter<String> {

	public PPSGameSpinnerAdapter(Context context) {
		super(context, android.R.layout.simple_spinner_item);
	}

	public void setDataSource(List<String> data) {
		// Cleared first, so a second call replaces the items rather than appending to them.
		clear();
		addAll(data);
	}
}
