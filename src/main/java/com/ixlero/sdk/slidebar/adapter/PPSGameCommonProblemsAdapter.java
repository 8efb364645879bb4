/*
 * Adapter for the common-problems ListView. getView inflates a row layout by name, caches its
 * views in a ViewHolder tag, and shows the arrow, answer and footer according to the row's isShow
 * value. The owner flips isShow in the maps and passes the list back through updateData.
 */
package com.ixlero.sdk.slidebar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import java.util.List;
import java.util.Map;

/**
 * 常见问题列表：每项有"title"（问题）、"data"（答案）和"isShow"（"Yes"展开）。
 */
public class PPSGameCommonProblemsAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> data;

	public PPSGameCommonProblemsAdapter(Context context, List<Map<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// Reads the caller's list directly, so changes made to it show on the next redraw.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Only a new row looks up its views; a recycled row gets them from the tag set below,
		// which avoids findViewById on every scroll.
		if (convertView == null) {
			convertView = View.inflate(context, PPSResourcesUtil.getLayoutId(context,
					"sliderbar_ppsgame_common_problems_item"), null);
			vh = new ViewHolder();
			vh.title = (TextView) convertView.findViewById(getId("item_title"));
			vh.image = (ImageView) convertView.findViewById(getId("item_image"));
			vh.extend = convertView.findViewById(getId("slidebar_common_problems_extend"));
			vh.footer = convertView.findViewById(getId("item_footer"));
			vh.answer = (TextView) convertView.findViewById(getId("item_data"));
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Map<String, String> item = data.get(position);
		vh.title.setText(item.get("title"));
		vh.answer.setText(item.get("data"));
		// Any value other than exactly "Yes", including null or "yes", shows the row collapsed.
		boolean show = "Yes".equals(item.get("isShow"));
		// Example: "Yes" gives the down arrow with the answer and footer VISIBLE, and "No" gives
		// the right arrow with both GONE.
		vh.image.setImageResource(PPSResourcesUtil.getDrawableId(context,
				show ? "slidebar_common_problems_arrows_down" : "slidebar_common_problems_arrows_right"));
		// Visibility is set on every call, so a recycled row never keeps the previous item's
		// state.
		vh.extend.setVisibility(show ? View.VISIBLE : View.GONE);
		vh.footer.setVisibility(show ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/** 换成展开状态已改的列表，行在重绘时按isShow显示 */
	public void updateData(List<Map<String, String>> data) {
		// notifyDataSetChanged is not called here, so the caller has to trigger a redraw for the
		// change to show.
		this.data = data;
	}

	/**
	 * Resolves a view id from its resource name at run time.
	 */
	private int getId(String name) {
		return PPSResourcesUtil.getViewID(context, name);
	}

	public static class ViewHolder {
		TextView title;
		ImageView image;
		View extend;
		TextView answer;
		/** 答案区，父布局为LinearLayout，展开动画改它的bottomMargin */
		public View footer;
	}
}
