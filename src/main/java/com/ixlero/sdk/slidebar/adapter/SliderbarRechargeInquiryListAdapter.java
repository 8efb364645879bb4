/*
 * Backs the recharge history list. parseSeverData turns the server's JSON array into ItemDataBean
 * rows, setDataList replaces the rows held, and addDataList appends the next page. getView formats
 * each field through a string resource into its TextView. The adapter keeps its own list and
 * copies given rows into it, so later changes to the caller's list do not show.
 */
package com.ixlero.sdk.slidebar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录列表。
 */
public class SliderbarRechargeInquiryListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Never null: setDataList and addDataList copy into it rather than replacing it.
	 */
	private ArrayList<ItemDataBean> dataList = new ArrayList<ItemDataBean>();

	public SliderbarRechargeInquiryListAdapter(Context context) {
		this.context = context;
	}

	/** 一条充值记录 */
	public static class ItemDataBean {
		String orderId;
		String gameName;
		String money;
		String time;
	}

	/** 解析payRecordQuery应答的msg数组，每项有order_id、game_name、money、pay_time */
	public static ArrayList<ItemDataBean> parseSeverData(JSONArray array) throws JSONException {
		ArrayList<ItemDataBean> list = new ArrayList<ItemDataBean>();
		// All four fields are read with getString, so an item missing any of them, or an item that
		// is not an object, throws and no list is returned.
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ItemDataBean bean = new ItemDataBean();
			// getString also accepts a number and returns its text, for example money 6 becomes
			// "6".
			bean.orderId = obj.getString("order_id");
			bean.gameName = obj.getString("game_name");
			bean.money = obj.getString("money");
			bean.time = obj.getString("pay_time");
			list.add(bean);
		}
		return list;
	}

	/** null时清空 */
	public void setDataList(ArrayList<ItemDataBean> list) {
		// Clearing first means a null list leaves the list empty rather than keeping the old rows.
		dataList.clear();
		if (list != null) {
			dataList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void addDataList(ArrayList<ItemDataBean> list) {
		// Used for the next page, so rows are appended after the ones already shown.
		dataList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no holder, so the four TextViews are looked up again on every call, including
		// for recycled rows.
		if (convertView == null) {
			convertView = View.inflate(context, PPSResourcesUtil.getLayoutId(context,
					"sliderbar_ppsgame_rechargeinquiry_list_item"), null);
		}
		ItemDataBean bean = dataList.get(position);
		// Each line is a format string resource with one argument; for example, a format "Game:
		// %s" with "Hero" shows "Game: Hero".
		setText(convertView, "sliderbar_recharge_game", "sliderbar_recharge_inquuiry_str1", bean.gameName);
		setText(convertView, "sliderbar_recharge_money", "sliderbar_recharge_inquuiry_str2", bean.money);
		setText(convertView, "sliderbar_recharge_time", "sliderbar_recharge_inquuiry_str3", bean.time);
		setText(convertView, "sliderbar_recharge_order", "sliderbar_recharge_inquuiry_str4", bean.orderId);
		return convertView;
	}

	/**
	 * context.getString(id, value) formats the resource with value as its only argument.
	 */
	private void setText(View row, String viewName, String formatName, String value) {
		((TextView) row.findViewById(PPSResourcesUtil.getViewID(context, viewName))).setText(context.getString(
				PPSResourcesUtil.getStringId(context, formatName), value));
	}
}
