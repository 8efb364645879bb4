/*
 * Shows the details of one gift pack passed in through Intent extras and lets the user claim it.
 * onCreate reads the extras into string fields, looks up the views, then fills them in, and the
 * claimed-status value decides whether the claim button, the claimed code or an all-claimed state
 * is shown. A claim first checks whether a phone binding or a captcha is required, and may route
 * through the bind screen or the captcha dialog, whose callback calls sendGetGiftRequest. A
 * successful response stores the returned code, updates the shared gift lists in
 * SlidebarGlobleData, shows a confirmation dialog and switches the screen to the claimed state.
 */
package com.ixlero.sdk.slidebar.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.ixlero.sdk.slidebar.widget.PPSGameGiftGetOkPopDialog;
import com.ixlero.sdk.slidebar.widget.PPSGameIdentifyPopDialog;

import org.json.JSONObject;

public class SlidebarGiftDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backIcon;
	private ImageView giftIcon;
	private Button backToGameBtn;

	private ProgressDialog mDialog;

	private TextView title;
	private TextView giftName;
	private TextView giftContent;
	private TextView giftCode;
	private TextView getGiftWay;

	private RelativeLayout codeLayout;
	private Button copyBtn;
	private Button getBtn;

	/**
	 * All of these are filled from Intent extras, except that keyStr is later overwritten by the
	 * code the server returns on a successful claim.
	 */
	private String titleStr, nameStr, contentStr, methodStr, keyStr, hasGetStr,
			bindMobileMsg, verifyImgMsg, giftID;

	/**
	 * Holds the most recently parsed claim response.
	 */
	private CardResult result;

	/**
	 * The captcha dialog; when it is non-null and showing, the response handlers report errors
	 * inside it instead of as a toast.
	 */
	PPSGameIdentifyPopDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this,
				"slidebar_ppsgame_activity_gift_detail"));
		// The order matters because setValues reads both the extra strings and the views that the
		// two calls before it fill in.
		getMyIntent();
		initViews();
		setValues();
	}

	/**
	 * If there is no Intent, every field stays null.
	 */
	private void getMyIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			titleStr = intent.getStringExtra("title");
			nameStr = intent.getStringExtra("name");
			contentStr = intent.getStringExtra("content");
			methodStr = intent.getStringExtra("method");
			keyStr = intent.getStringExtra("key");
			hasGetStr = intent.getStringExtra("hasGet");
			bindMobileMsg = intent.getStringExtra("mobileMsg");
			verifyImgMsg = intent.getStringExtra("verifyImgMsg");
			giftID = intent.getStringExtra("giftId");
		}
	}

	private void initViews() {
		backIcon = (ImageView) findViewById(PPSResourcesUtil.getViewID(this,
				"slidebar_gift_detail_back"));
		giftIcon = (ImageView) findViewById(PPSResourcesUtil.getViewID(this,
				"slidebar_gift_detail_gift_icon"));

		backToGameBtn = (Button) findViewById(PPSResourcesUtil.getViewID(
				SlidebarGiftDetailActivity.this,
				"slidebar_gift_detail_back_to_game"));
		title = (TextView) findViewById(PPSResourcesUtil.getViewID(this,
				"slidebar_gift_detail_title"));
		giftName = (TextView) findViewById(PPSResourcesUtil.getViewID(this,
				"slidebar_gift_detail_name"));
		giftCode = (TextView) findViewById(PPSResourcesUtil.getViewID(this,
				"slidebar_gift_detail_gift_code"));
		codeLayout = (RelativeLayout) findViewById(PPSResourcesUtil.getViewID(
				this, "slidebar_gift_detail_code_layout"));
		copyBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this,
				"slidebar_gift_detail_copy"));
		getBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this,
				"slidebar_gift_detail_get"));
		giftContent = (TextView) findViewById(PPSResourcesUtil.getViewID(this,
				"slidebar_gift_detail_content"));
		getGiftWay = (TextView) findViewById(PPSResourcesUtil.getViewID(this,
				"slidebar_gift_detail_get_gift_way"));
		// getBtn gets its listener here, and the all-claimed case in setValues removes it again.
		backIcon.setOnClickListener(this);
		getBtn.setOnClickListener(this);
		copyBtn.setOnClickListener(this);

		backToGameBtn.setOnClickListener(this);
	}

	private void setValues() {
		title.setText(titleStr);
		giftName.setText(nameStr);
		giftContent.setText(contentStr);
		getGiftWay.setText(methodStr);
		// An empty status leaves every view as the layout defines it.
		if (StringUtil.isEmpty(hasGetStr))
			return;
		// Only 0, 1 and -2 change the screen. For example "1" shows the stored code, and any other
		// number changes nothing.
		switch (Integer.valueOf(hasGetStr)) {
		case 0:
			getBtn.setVisibility(View.VISIBLE);
			codeLayout.setVisibility(View.GONE);
			break;
		case 1:
			showHasGetGiftStatus();
			break;
		case -2:// ---已领完
			codeLayout.setVisibility(View.GONE);
			getBtn.setText(PPSResourcesUtil.getStringId(this,
					"sliderbar_has_get_all"));
			getBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(this,
					"slidebar_gift_item_get_btn_bg"));
			// Clearing the listener makes the button inert, so a gift that is fully claimed cannot
			// be requested.
			getBtn.setOnClickListener(null);
			getBtn.setTextColor(getResources().getColor(
					PPSResourcesUtil.getColorId(this, "slidebar_ppsgame_gray")));
			giftIcon.setImageResource(PPSResourcesUtil.getDrawableId(
					SlidebarGiftDetailActivity.this,
					"slidebar_gift_item_gift_done"));
			break;
		}
	}

	/**
	 * Used both when the screen loads as already claimed and after a successful claim, so keyStr
	 * must hold the code before this runs.
	 */
	private void showHasGetGiftStatus() {
		giftIcon.setImageResource(PPSResourcesUtil.getDrawableId(
				SlidebarGiftDetailActivity.this, "slidebar_gift_has_get_icon"));
		getBtn.setVisibility(View.GONE);
		giftCode.setText(keyStr);
		codeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * With binding "0" and captcha "0" the request is sent with an empty captcha. With binding "1"
	 * and no valid stored phone, only the bind screen opens and nothing is sent. With binding "1"
	 * and a valid phone, a captcha of "1" opens the dialog and "0" sends the request directly.
	 * With binding "0" and captcha "1" the dialog opens.
	 */
	private void onGetGiftBtnClicked() {
		boolean NeedBindPhone = bindMobileMsg.equals("1");
		boolean NeedShowVerifyDialog = verifyImgMsg.equals("1");
		boolean hasBindPhone = StringUtil.isMobileNO(User.getInstance().phone);
		if (!NeedBindPhone && !NeedShowVerifyDialog) {// 直接领取 不需经过任何验证
			sendGetGiftRequest(giftID, "");
		} else if (NeedBindPhone) {// 跳转到绑定界面,绑定过验证码绑定手机
			if (!hasBindPhone) {
				startActivity(new Intent(SlidebarGiftDetailActivity.this,
						PPSGameSliderBindActivity.class));
			} else if (NeedShowVerifyDialog) {// 本地验证
				showIdentifyPopDialog();
			} else {// 已经绑定手机,直接领 不需经过任何验证
				sendGetGiftRequest(giftID, "");
			}
		} else if (NeedShowVerifyDialog) {// 本地验证
			showIdentifyPopDialog();
		}
	}

	private void onCopyBtnClicked() {
		ClipBoradUtil.copyStrToClipboard(keyStr, SlidebarGiftDetailActivity.this);
	}

	public void showIdentifyPopDialog() {
		dialog = new PPSGameIdentifyPopDialog(this, bindLis);
		dialog.show();
	}

	/** 验证码弹窗回调 ->用输入的验证码领取礼包 */
	public PPSGamePopResListener bindLis = new PPSGamePopResListener() {

		// Only status 3 claims the gift, and it passes the text entered in the dialog, params[0],
		// as the captcha.
		@Override
		public void pop_res_call_back(int status, String... params) {
			switch (status) {
			case 3:
				sendGetGiftRequest(giftID, params[0]);
				break;
			}
		}
	};

	/**
	 * 
	 * 领取礼包的请求
	 * 
	 * @param giftId
	 *            礼包ID
	 * @param verify
	 *            验证码
	 * 
	 */
	public void sendGetGiftRequest(final String giftId, String verify) {
		// The progress dialog is dismissed in both the success and the failure callback.
		mDialog = ProgressDialog.show(SlidebarGiftDetailActivity.this, "",
				"正在领取...");
		// Reports this claim attempt with position "11". A successful response reports the same
		// card with position "10".
		PostDataUtil.post(SlidebarGiftDetailActivity.this, "card_id", giftId,
				"position", "11");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("card_id", giftId);
		params.put("game_id", User.getInstance().gameId);
		params.put("authcookie", User.getInstance().authCookie);
		params.put("user_id", User.getInstance().uid);
		params.put("captcha", verify);
		// Sends the shared imageSession value as s_id along with the captcha.
		params.put("s_id", SlidebarGlobleData.imageSession);

		client.post("https://mobile.game.vendor.example/api_sidebar/getpacks", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						if (mDialog != null && mDialog.isShowing())
							mDialog.dismiss();
						// The JSON is parsed into CardResult, and only status 1 counts as a
						// successful claim.
						result = new Gson().fromJson(response.toString(),
								CardResult.class);

						if (result != null && result.getStatus() == 1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							// Sets a process-wide flag that a gift was claimed.
							SlidebarGlobleData.hasGetGiftSuccessful = true;
							// keyStr must be updated before setCardResult, which writes it into
							// the matching card and the confirmation dialog.
							keyStr = result.getCode();
							setCardResult(giftId);
							PostDataUtil.post(
									SlidebarGiftDetailActivity.this, "card_id",
									giftId, "position", "10");
						} else {
							// When the captcha dialog is open, the error shows inside it so the
							// user can try again. Otherwise the server's message appears as a
							// toast.
							if (dialog != null && dialog.isShowing()) {
								dialog.setErrorMsg(
										true,
										true,
										PPSResourcesUtil
												.getStringId(
														SlidebarGiftDetailActivity.this,
														"ppsgame_pop_identify_error"));
							} else {
								ClipBoradUtil.showToastWithStringPassed(
										SlidebarGiftDetailActivity.this,
										result.getMsg());
							}
						}
					}

					@Override
					public void onFailure(Throwable e) {
						// A network failure is reported the same way, but the toast uses a string
						// resource name instead of a server message.
						if (mDialog != null && mDialog.isShowing())
							mDialog.dismiss();
						if (dialog != null && dialog.isShowing()) {
							dialog.setErrorMsg(
									true,
									true,
									PPSResourcesUtil
											.getStringId(
													SlidebarGiftDetailActivity.this,
													"ppsgame_pop_identify_error"));
						} else {
							ClipBoradUtil.showToast(
									SlidebarGiftDetailActivity.this,
									"sliderbar_has_get_fail");
						}
					}
				});
	}

	/**
	 * Every card whose id matches is marked claimed and given the code. Its remaining count drops
	 * only while it is above zero, so "5" becomes "4" and "0" stays "0". The contains checks keep
	 * a card from being added to the claimed list twice.
	 */
	private void setCardResult(String giftId) {
		for (Card card : SlidebarGlobleData.allGiftList) {
			if (card.getCARD_ID().equals(giftId)) {
				card.setFLAG(SlidebarGlobleData.hasGetGiftFlag);
				card.setCARD_NUMBER(keyStr);
				if (!StringUtil.isEmpty(card.getREMAIN_NUM())) {
					int leftNum = Integer.valueOf(card.getREMAIN_NUM());
					if (leftNum > 0) {
						card.setREMAIN_NUM(String.valueOf(--leftNum));
					}
				}
				if (!SlidebarGlobleData.hasGetList.contains(card)) {
					SlidebarGlobleData.hasGetList.add(card);
				}
				if (SlidebarGlobleData.hasNotGetList.contains(card)) {
					SlidebarGlobleData.hasNotGetList.remove(card);
				}
			}
		}
		// Passes whether any unclaimed gifts are left, so the gift notice reflects the updated
		// list.
		PPSGameappManager
				.noticeIfHasGift(
						SlidebarGiftDetailActivity.this,
						SlidebarGlobleData.hasNotGetList.size() > 0);
		// This local dialog shadows the captcha dialog field, which keeps its own reference.
		PPSGameGiftGetOkPopDialog dialog = new PPSGameGiftGetOkPopDialog(this,
				keyStr, titleStr, nameStr, contentStr, methodStr, giftId, SlidebarGlobleData.hasGetGiftFlag);
		dialog.show();
		// Switches the screen to show the code and hide the claim button.
		showHasGetGiftStatus();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity. The back icon closes only this screen, while the
		// back-to-game button calls finishAll.
		if (v == backIcon) {
			finish();
		} else if (v == backToGameBtn) {
			finishAll();
		} else if (v == copyBtn) {
			onCopyBtnClicked();
		} else if (v == getBtn) {
			onGetGiftBtnClicked();
		}
	}
}
