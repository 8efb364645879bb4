package com.ixlero.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner's list of texts.
 */
public class PPSGameSpinnerAdapter extends BaseAdapter {

	private Context context;
	private List<String> data = new ArrayList<String>();

	public PPSGameSpinnerAdapter(Context context) {
		this.context = context;
	}

	public void setDataSource(List<String> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item,
					parent, false);
		}
		view.setText(getItem(position));
		return view;
	}
}
