/*
 * Lists pushed news items as expandable rows showing title, body and publish time, with a footer
 * that shows when the item is marked open and is collapsed otherwise. Drawing an unread item in
 * the open state marks it read in SlidebarDB. The footer's button launches or downloads the game,
 * depending on the item's status and whether the game is installed. Screen width and density are
 * read once in the constructor and used only to measure the footer when collapsing it.
 */
package com.ixlero.sdk.slidebar.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.module.SlidebarGamePushSingleM;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.util.Utils;

import java.util.List;

public class SliderbarNewsAdapter extends BaseAdapter {

	/**
	 * Screen width in pixels and density, taken from the display metrics; together they set the
	 * footer's measuring width in getView.
	 */
	private int mLcdWidth = 0;
	private float mDensity = 0;

	public SliderbarNewsAdapter(Context context,
			List<SlidebarGamePushSingleM> dataSource, SlidebarDB db) {
		this.context = context;
		this.dataSource = dataSource;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		this.mLcdWidth = dm.widthPixels;
		this.mDensity = dm.density;
		this.db = db;
	}

	private List<SlidebarGamePushSingleM> dataSource;
	private Context context;
	/**
	 * Read-state store; getView writes to it whenever an unread item is drawn open.
	 */
	private SlidebarDB db;

	@Override
	public int getCount() {
		return dataSource == null ? 0 : dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		// With a null list this returns 0 instead of an item.
		return dataSource == null ? 0 : dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holder of the row bound most recently; it is a field, but every getView call reassigns it.
	 */
	NewsViewHolder vh;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, PPSResourcesUtil.getLayoutId(
					context, "slidebar_item_news"), null);

			vh = new NewsViewHolder();
			vh.textTitle = (TextView) convertView
					.findViewById(PPSResourcesUtil.getViewID(context,
							"news_item_title"));
			vh.textData = (TextView) convertView
					.findViewById(PPSResourcesUtil.getViewID(context,
							"news_item_data"));
			vh.textTime = (TextView) convertView
					.findViewById(PPSResourcesUtil.getViewID(context,
							"news_item_time"));
			vh.image = (ImageView) convertView
					.findViewById(PPSResourcesUtil.getViewID(context,
							"news_item_image"));
			vh.readIcon = (ImageView) convertView
					.findViewById(PPSResourcesUtil.getViewID(context,
							"slidebar_item_news_read_icon"));
			vh.footer = convertView.findViewById(PPSResourcesUtil.getViewID(
					context, "news_footer"));

			vh.launchGame = (Button) convertView.findViewById(PPSResourcesUtil
					.getViewID(context, "news_item_launch_game"));
			convertView.setTag(vh);
		} else {
			vh = (NewsViewHolder) convertView.getTag();
		}

		final SlidebarGamePushSingleM item = dataSource.get(position);

		if (dataSource.size() > 0) {

			vh.textTitle.setText(item.getTITLE());
			vh.textData.setText(item.getCONTENT());

			vh.textData.setTag(position);

			vh.textTime.setText(item.getPUBLISH_TIME());

			// 复用的行先回到关闭状态
			vh.image.setImageResource(PPSResourcesUtil.getDrawableId(context,
					"slidebar_common_problems_arrows_right"));
			vh.footer.setVisibility(View.GONE);
			((LinearLayout.LayoutParams) vh.footer.getLayoutParams()).bottomMargin = 0;

			// Unread and open: the read icon is shown, the database marks the message read by
			// message and game id, and the footer opens under a down arrow. Unread and closed:
			// only the unread icon is shown.
			if (item.getIsRead() == 0) { // 未读

				if (item.isNeedOpen()) { // 展开状态

					vh.readIcon.setImageResource(PPSResourcesUtil
							.getDrawableId(context, "sliderbar_read"));

					db.setMessageIsRead(item.getMESSAGE_ID(),
							item.getGAME_ID());

					// downArrow

					vh.image.setImageResource(PPSResourcesUtil.getDrawableId(
							context, "slidebar_common_problems_arrows_down"));
					vh.footer.setVisibility(View.VISIBLE);
				} else { // 关闭状态
					vh.readIcon.setImageResource(PPSResourcesUtil
							.getDrawableId(context, "sliderbar_no_read"));
				}
			} else { // 已读

				if (item.isNeedOpen()) { // 展开状态

					vh.image.setImageResource(PPSResourcesUtil.getDrawableId(
							context, "slidebar_common_problems_arrows_down"));
					vh.footer.setVisibility(View.VISIBLE);
				} else { // 关闭状态

					// A read, closed item also pulls up its footer by a negative bottom margin
					// equal to its measured height. The width is the screen width less 10 dp, so
					// 1080 px at density 3 gives exactly 1050 px, and a zero height spec
					// (UNSPECIFIED) lets the footer report its full height.
					RelativeLayout footer = (RelativeLayout) convertView
							.findViewById(PPSResourcesUtil.getViewID(context,
									"news_footer"));
					int width = (int) (mLcdWidth - 10 * mDensity);
					int widthSpec = View.MeasureSpec.makeMeasureSpec(width,
							View.MeasureSpec.EXACTLY);
					int height = 0;
					footer.measure(widthSpec, height);

					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footer
							.getLayoutParams();
					params.bottomMargin = -footer.getMeasuredHeight();
				}
				vh.readIcon.setImageResource(PPSResourcesUtil.getDrawableId(
						context, "sliderbar_read"));
			}

			// Tapping the body opens CLICK_URL in a browser, but only when the URL is non-empty.
			vh.textData.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item != null && !StringUtil.isEmpty(item.getCLICK_URL()))
						Utils.launchBrowser(context, item.getCLICK_URL());
				}
			});

			// Status "1" shows a launch button only when the game is installed. Status "2" always
			// shows the button, launching the game if installed and otherwise downloading
			// GAME_DOWNLOAD. Any other status hides it. Each tap also reports a position code
			// through PostDataUtil.
			if (item.getSTATUS().equals("1")
					&& Utils.isAppInstalled(context, item.getGAME_FLAG())) {

				vh.launchGame.setVisibility(View.VISIBLE);
				vh.launchGame.setText(PPSResourcesUtil.getStringId(context,
						"slidebar_news_launch_game"));
				vh.launchGame.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.launchApp(context, item.getGAME_FLAG());
						PostDataUtil.post(context, "position", "17");
					}
				});
			} else if (item.getSTATUS().equals("2")) {

				vh.launchGame.setVisibility(View.VISIBLE);

				if (Utils.isAppInstalled(context, item.getGAME_FLAG())) {

					vh.launchGame.setText(PPSResourcesUtil.getStringId(context,
							"slidebar_news_launch_game"));
					vh.launchGame.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Utils.launchApp(context, item.getGAME_FLAG());
							PostDataUtil.post(context, "position",
									"17");
						}
					});
				} else {

					vh.launchGame.setText(PPSResourcesUtil.getStringId(context,
							"slidebar_news_download_game"));
					vh.launchGame.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Utils.startDownload(context,
									item.getGAME_DOWNLOAD());
							PostDataUtil.post(context, "position",
									"18");
						}
					});
				}
			} else {

				vh.launchGame.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * An empty list is ignored and the old data kept. The adapter does not notify itself, so the
	 * caller must call notifyDataSetChanged.
	 */
	public void updateData(List<SlidebarGamePushSingleM> dataSource) {
		if (dataSource.size() > 0)
			this.dataSource = dataSource;
	}

	public static class NewsViewHolder {
		/**
		 * title text field
		 */
		public TextView textTitle;
		/**
		 * body text field
		 */
		public TextView textData;
		/**
		 * time text field
		 */
		public TextView textTime;
		/**
		 * indicate image
		 */
		public ImageView image;

		/**
		 * indicate read mark image
		 */
		public ImageView readIcon;

		/**
		 * Footer row holding the launch button; it is collapsed either by GONE or by a negative
		 * bottom margin.
		 */
		public View footer;

		public Button launchGame;

	}
}
