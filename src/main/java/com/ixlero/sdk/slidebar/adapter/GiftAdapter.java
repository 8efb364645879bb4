/*
 * Renders gift cards as rows, each with a claim progress bar and one button whose role depends on
 * the card's state: copy an already claimed code, claim a card that has stock left, or show the
 * card as exhausted. A claim starts in onGetBtnClick, which may first open a phone binding screen
 * or a captcha dialog. sendGetGiftRequest then posts to the server, and on status 1 setCardResult
 * updates the card and the shared SlidebarGlobleData lists and redraws the rows. The captcha
 * dialog answers through the bindLis callback, so the clicked card's id, name, position and holder
 * are kept in public fields between those calls.
 */
package com.ixlero.sdk.slidebar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderBindActivity;
import com.ixlero.sdk.slidebar.data.PPSGameappManager;
import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.ixlero.sdk.slidebar.http.JsonHttpResponseHandler;
import com.ixlero.sdk.slidebar.http.RequestParams;
import com.ixlero.sdk.slidebar.listener.PPSGamePopResListener;
import com.ixlero.sdk.slidebar.module.Card;
import com.ixlero.sdk.slidebar.module.CardResult;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.ClipBoradUtil;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.slidebar.widget.PPSGameGiftGetOkPopDialog;
import com.ixlero.sdk.slidebar.widget.PPSGameIdentifyPopDialog;
import com.ixlero.sdk.slidebar.widget.PPSProgressDialog;

import java.util.List;

import org.json.JSONObject;

public class GiftAdapter extends BaseAdapter {
	/**
	 * Used for inflating rows, resource lookups and starting the bind activity, and as the owner
	 * of every dialog this adapter shows.
	 */
	private Activity context;
	private LayoutInflater inflater;
	/**
	 * Progress dialog for the claim request in flight; it is replaced on each sendGetGiftRequest
	 * and dismissed from both response callbacks.
	 */
	private PPSProgressDialog mDialog;
	/**
	 * Rows index into this list by position, and setCardResult changes its Card objects in place,
	 * so anyone else holding the same list sees those changes.
	 */
	private List<Card> gifts;
	/**
	 * Only passed on to the claim success dialog.
	 */
	private String gameName;

	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups; it is stored as
	 * the row view's tag.
	 */
	public class GridHolder {
		ImageView giftIcon;
		TextView giftName;
		TextView giftContent;
		Button getBtn;
		ImageView getIcon;
		ProgressBar progressBar;
		TextView progressText;
	}

	public GiftAdapter(Activity context, List<Card> gifts,
			String gameName) {
		this.context = context;
		this.gifts = gifts;
		this.gameName = gameName;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return (gifts != null ? gifts.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return gifts == null ? 0 : position;
	}

	@Override
	public long getItemId(int position) {
		return gifts == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridHolder holder;

		if (convertView == null) {
			holder = new GridHolder();

			convertView = inflater.inflate(PPSResourcesUtil.getLayoutId(
					context, "sliderbar_ppsgame_gift_item"), null);

			holder.giftIcon = (ImageView) convertView
					.findViewById(PPSResourcesUtil.getViewID(context,
							"slidebar_gift_item_gift_icon"));
			holder.giftName = (TextView) convertView
					.findViewById(PPSResourcesUtil.getViewID(context,
							"slidebar_gift_item_gift_name"));
			holder.giftContent = (TextView) convertView
					.findViewById(PPSResourcesUtil.getViewID(context,
							"slidebar_gift_item_gift_content"));
			holder.getBtn = (Button) convertView
					.findViewById(PPSResourcesUtil.getViewID(context,
							"slidebar_gift_item_gift_btn"));
			holder.getIcon = (ImageView) convertView
					.findViewById(PPSResourcesUtil.getViewID(context,
							"slidebar_gift_item_gift_status_img"));
			holder.progressBar = (ProgressBar) convertView
					.findViewById(PPSResourcesUtil.getViewID(context,
							"slidebar_gift_item_progress_bar"));
			holder.progressText = (TextView) convertView
					.findViewById(PPSResourcesUtil.getViewID(context,
							"slidebar_gift_item_progress"));
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
			// A recycled row may come from an exhausted card whose progress bar was hidden, so the
			// bar is made visible again before rebinding.
			holder.progressBar.setVisibility(View.VISIBLE);
		}

		final Card card = gifts.get(position);

		if (card != null) {
			final String name = card.getCARD_NAME();
			final String content = card.getTPL_CONTENTS();
			final String leftNumStr = card.getREMAIN_NUM();
			final String totalGiftNum = card.getTOTAL_NUM();
			final String flag = card.getFLAG();
			// Both counts stay 0 when their strings are empty, so the caption then reads "0/0".
			int leftNum = 0, totalNum = 0;

			// The bar shows how many have been claimed: with TOTAL_NUM "50" and REMAIN_NUM "20",
			// the max is 50, the progress 30 and the caption "20/50".
			if (!StringUtil.isEmpty(totalGiftNum)) {
				totalNum = Integer.valueOf(totalGiftNum);
				holder.progressBar.setMax(totalNum);
			}

			if (!StringUtil.isEmpty(leftNumStr)) {
				leftNum = Integer.valueOf(leftNumStr);
				// Progress is set only when the remaining count does not exceed the total, so the
				// bar never gets a negative value.
				if (totalNum >= 0 && totalNum >= leftNum)
					holder.progressBar.setProgress(totalNum - leftNum);
			}

			holder.progressText.setText(leftNum + "/" + totalNum);

			if (!StringUtil.isEmpty(name))
				holder.giftName.setText(card.getCARD_NAME());
			else
				holder.giftName.setText("");

			if (!StringUtil.isEmpty(content))
				holder.giftContent.setText(card.getTPL_CONTENTS());
			else
				holder.giftContent.setText("");

			// For a claimed card the button becomes a white copy button that puts its CARD_NUMBER
			// on the clipboard, and the claimed status icon is shown.
			if (flag.equalsIgnoreCase(SlidebarGlobleData.hasGetGiftFlag)) {

				holder.getIcon.setVisibility(View.VISIBLE);
				holder.giftIcon.setImageResource(PPSResourcesUtil
						.getDrawableId(context, "slidebar_gift_has_get_icon"));
				holder.getBtn.setText(PPSResourcesUtil.getStringId(context,
						"slidebar_gift_item_one_key_copy"));
				holder.getBtn.setBackgroundResource(PPSResourcesUtil
						.getDrawableId(context,
								"slidebar_gift_item_one_key_copy_bt_bg_selector"));
				holder.getBtn.setTextColor(Color.WHITE);
				holder.getBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onCopyBtnClick(card.getCARD_NUMBER());
					}
				});
			} else {

				if (!StringUtil.isEmpty(leftNumStr))
					leftNum = Integer.valueOf(leftNumStr);

				holder.getIcon.setVisibility(View.GONE);
				// An unclaimed card gets gray button text and a hidden status icon, whatever its
				// stock.
				holder.getBtn.setTextColor(context.getResources().getColor(
						PPSResourcesUtil.getColorId(context,
								"slidebar_ppsgame_gray")));

				// With stock left the button claims the card. At zero or below, its listener is
				// dropped, the progress bar is hidden and the caption is replaced by the no-gift
				// text.
				if (leftNum > 0) {
					holder.giftIcon.setImageResource(PPSResourcesUtil
							.getDrawableId(context, "slidebar_gift_icon"));
					holder.getBtn.setText(PPSResourcesUtil.getStringId(context,
							"slidebar_gift_item_get"));
					holder.getBtn.setBackgroundResource(PPSResourcesUtil
							.getDrawableId(context,
									"slidebar_gift_item_get_btn_bg"));

					// The holder is copied to a final local so the click handler can pass this
					// row's views to the claim request.
					final GridHolder itemHolder = holder;

					holder.getBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							onGetBtnClick(card.getCARD_ID(),
									card.getCARD_NAME(), position, itemHolder);
						}
					});
				} else {
					holder.getBtn.setText(PPSResourcesUtil.getStringId(context,
							"sliderbar_has_get_all"));
					holder.getBtn.setBackgroundResource(PPSResourcesUtil
							.getDrawableId(context, "sliderbar_has_get_bg"));
					// The listener is cleared because a recycled row may still carry a claim
					// handler from another card.
					holder.getBtn.setOnClickListener(null);
					holder.giftIcon.setImageResource(PPSResourcesUtil
							.getDrawableId(context,
									"slidebar_gift_item_gift_done"));
					holder.progressBar.setVisibility(View.GONE);
					holder.progressText.setText(PPSResourcesUtil.getStringId(
							context, "slidebar_gift_item_has_no_gift"));
				}
			}
		}

		return convertView;
	}

	/**
	 * Last parsed server response. onSuccess writes it and setCardResult reads its code from it,
	 * so it must be set before setCardResult runs.
	 */
	CardResult result;

	/**
	 * Saves its arguments in fields so a later captcha callback can resend them, then reads the
	 * card's IS_MOBILE_MSG and SHOW_CAPTCHA flags, where "1" means required.
	 */
	public void onGetBtnClick(String giftId, String cardName, int position,
			GridHolder view) {

		giftID = giftId;
		cardname = cardName;
		poz = position;
		viewHolder = view;

		NeedBindPhone = gifts.get(position).getIS_MOBILE_MSG().equals("1");
		NeedShowVerifyDialog = gifts.get(position).getSHOW_CAPTCHA()
				.equals("1");

		// A phone counts as bound only if User's phone passes StringUtil.isMobileNO.
		boolean hasBindPhone = StringUtil.isMobileNO(User.getInstance().phone);

		if (!NeedBindPhone && !NeedShowVerifyDialog) {

			sendGetGiftRequest(giftID, cardname, poz, viewHolder, "");
		} else {

			// The checks run in order. A required phone that is not bound opens the bind activity
			// and sends nothing, even when a captcha is also required. Otherwise a required
			// captcha opens the dialog. Otherwise the request goes out with an empty captcha.
			if (NeedBindPhone && !hasBindPhone)
				context.startActivity(new Intent(context,
						PPSGameSliderBindActivity.class));

			else if (NeedShowVerifyDialog)
				showIdentifyPopDialog();
			else
				sendGetGiftRequest(giftID, cardname, poz, viewHolder, "");
		}
	}

	/**
	 * The open captcha dialog, if any; the response handlers check it to decide whether an error
	 * goes into the dialog or into a toast.
	 */
	PPSGameIdentifyPopDialog dialog = null;

	public void showIdentifyPopDialog() {
		dialog = new PPSGameIdentifyPopDialog(context, bindLis);
		dialog.show();
	}

	/**
	 * Callback from the captcha dialog. Only notice 3 sends the request, with msgs[0] as the
	 * captcha and the card details saved by onGetBtnClick; any other notice is ignored.
	 */
	public PPSGamePopResListener bindLis = new PPSGamePopResListener() {

		@Override
		public void pop_res_call_back(int notice, String... msgs) {

			switch (notice) {
			case 3:

				sendGetGiftRequest(giftID, cardname, poz, viewHolder, msgs[0]);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Written by onGetBtnClick and read by bindLis, so a second claim made before the captcha is
	 * answered overwrites them.
	 */
	public String giftID, cardname;
	public int poz;
	public GridHolder viewHolder;
	public boolean NeedShowVerifyDialog;
	public boolean NeedBindPhone;

	/**
	 * Shows a cancelable progress dialog and reports the claim through PostDataUtil. It then posts
	 * the card, game, user, auth cookie, captcha and image session ids; the response is handled
	 * asynchronously below.
	 */
	public void sendGetGiftRequest(final String giftId, String cardName,
			final int position, final GridHolder view, String verifyCode) {

		mDialog = PPSProgressDialog.createDialog(context,
				"sliderbar_ppsgame_progress_dialog");
		if (mDialog != null) {
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(true);
			// An empty verifyCode means a direct claim and picks the plain progress text; a
			// non-empty one picks the identify resource instead.
			String msg = StringUtil.isEmpty(verifyCode) ? "slidebar_get_gift_progress_msg"
					: "ppsgame_pop_identify_not_clear";
			int strId = PPSResourcesUtil.getStringId(context, msg);
			mDialog.setMessage(context.getResources().getString(strId));
			mDialog.show();
		}

		final String path = "https://mobile-api.example/api_sidebar/getpacks";

		PostDataUtil.post(context, "card_id", giftId,
				"position", "11");

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("card_id", giftId);
		params.put("game_id", User.getInstance().gameId);
		params.put("authcookie", User.getInstance().authCookie);
		params.put("user_id", User.getInstance().uid);
		params.put("captcha", verifyCode);
		params.put("s_id", SlidebarGlobleData.imageSession);

		client.post(path, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject object) {

				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();

				// A null body is ignored apart from dismissing the progress dialog.
				if (object != null) {
					// 解析json
					result = new Gson().fromJson(object.toString(),
							CardResult.class);
					// Only status 1 counts as a claim. The captcha dialog is closed before the
					// card is updated, and a second report follows.
					if (result != null && result.getStatus() == 1) {
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();

						setCardResult(position, view, giftId);
						PostDataUtil.post(context, "card_id", giftId,
								"position", "10");

					} else {

						// On any other status the error appears inside the open captcha dialog, or
						// else as a toast of the server's message.
						if (dialog != null && dialog.isShowing()) {

							dialog.setErrorMsg(
									true,
									true,
									PPSResourcesUtil.getStringId(context,
											"ppsgame_pop_identify_error"));
						} else
							ClipBoradUtil.showToastWithStringPassed(context,
									result.getMsg());
					}
				}

			}

			@Override
			public void onFailure(Throwable error) {
				// A network failure records the path through Utils.saveFailInfoToDB. The error is
				// then shown the same way as for a rejected claim, with a fixed failure toast when
				// no captcha dialog is open.
				Utils.saveFailInfoToDB(context, path);

				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();

				if (dialog != null && dialog.isShowing())
					dialog.setErrorMsg(true, true, PPSResourcesUtil
							.getStringId(context, "ppsgame_pop_identify_error"));
				else
					ClipBoradUtil.showToast(context, "sliderbar_has_get_fail");
			}
		});
	}

	/**
	 * Applies a successful claim: stores the returned code as CARD_NUMBER, flags the card as
	 * claimed, and decrements REMAIN_NUM only when it is positive ("5" becomes "4", "0" stays
	 * "0").
	 */
	private void setCardResult(final int position, GridHolder holder,
			String giftId) {

		Card card = gifts.get(position);
		card.setCARD_NUMBER(result.getCode());
		card.setFLAG(SlidebarGlobleData.hasGetGiftFlag);

		String leftNumStr = card.getREMAIN_NUM();
		if (!StringUtil.isEmpty(leftNumStr)) {

			int leftNum = Integer.valueOf(leftNumStr);
			if (leftNum > 0) {

				leftNum = leftNum - 1;
				card.setREMAIN_NUM(leftNum + "");

			}
		}

		// Moves the card from the not-claimed list to the claimed list, with the contains checks
		// keeping the claimed list free of duplicates. PPSGameappManager is then told whether any
		// unclaimed card is left.
		if (!SlidebarGlobleData.hasGetList.contains(card))
			SlidebarGlobleData.hasGetList.add(card);

		if (SlidebarGlobleData.hasNotGetList.contains(card))
			SlidebarGlobleData.hasNotGetList.remove(card);

		PPSGameappManager.noticeIfHasGift(context,
				SlidebarGlobleData.hasNotGetList.size() > 0);

		// This local dialog hides the captcha dialog field; it shows the code with the card's
		// name, contents and usage text.
		PPSGameGiftGetOkPopDialog dialog = new PPSGameGiftGetOkPopDialog(
				context, result.getCode(), gameName, card.getCARD_NAME(),
				card.getTPL_CONTENTS(), card.getUSE_METHOD(), giftId, SlidebarGlobleData.hasGetGiftFlag);
		dialog.show();
		// Redraws the rows so this card's button turns into the copy button.
		this.notifyDataSetChanged();
	}

	/*
	 * 点击复制按钮，点击将礼包码复制到剪贴板
	 */
	private void onCopyBtnClick(String pwd) {

		ClipBoradUtil.copyStrToClipboard(pwd, context);
	}
}
