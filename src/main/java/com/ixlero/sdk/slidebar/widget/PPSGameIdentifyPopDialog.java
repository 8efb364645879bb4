/*
 * Shows a captcha image with an input field. On create, and on each tap of the image or the
 * refresh button, it fetches a fresh image and session. OK passes non-empty input to the listener
 * but leaves the dialog open, so the caller either closes it or calls setErrorMsg to show an error
 * and load a new captcha.
 */
package com.ixlero.sdk.slidebar.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.ixlero.sdk.slidebar.http.JsonHttpResponseHandler;
import com.ixlero.sdk.slidebar.http.RequestParams;
import com.ixlero.sdk.slidebar.listener.PPSGamePopResListener;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

import org.json.JSONObject;

/**
 * 领取礼包的验证码弹窗：向服务端取验证码图片和会话（会话存入SlidebarGlobleData.imageSession，领取时作为s_id发送），
 * 确定时以pop_res_call_back(3, 验证码)回调。
 */
public class PPSGameIdentifyPopDialog extends Dialog implements View.OnClickListener {

	private static final String CAPTCHA_URL = "http://mobile.gamesite.example/api_sidebar/captcha";
	private Context context;
	private PPSGamePopResListener listener;
	private ImageView image;
	private EditText input;
	private TextView errorText;
	private View refreshBtn;
	private View okBtn;
	private View closeBtn;

	public PPSGameIdentifyPopDialog(Context context, PPSGamePopResListener listener) {
		// The theme is found by name, the same style the progress dialog uses.
		super(context, PPSResourcesUtil.getStyleId(context, "slidebar_PPSProgressDialog"));
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(context, "sliderbar_ppsgame_pop_identify"));
		image = (ImageView) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_pop_identify_img"));
		input = (EditText) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_pop_identify_input"));
		errorText = (TextView) findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_pop_identify_error_txt"));
		refreshBtn = findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_pop_identify_refresh"));
		okBtn = findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_pop_identify_ok"));
		closeBtn = findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_pop_identify_close"));
		// The image is tappable too; its taps fall to the refresh branch of onClick.
		image.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		// The first captcha loads as soon as the views exist.
		loadCaptcha();
	}

	/** 取新的验证码：应答{"s_id":会话, "img":Base64的图片} */
	private void loadCaptcha() {
		RequestParams params = new RequestParams();
		params.put("game_id", User.getInstance().gameId);
		params.put("uid", User.getInstance().uid);
		new AsyncHttpClient().get(CAPTCHA_URL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// img is decoded before s_id is read, so a reply without img changes neither
					// the session nor the image.
					byte[] png = Base64.decode(response.getString("img"), Base64.DEFAULT);
					// Replacing the session with each image keeps it paired with the latest
					// captcha.
					SlidebarGlobleData.imageSession = response.getString("s_id");
					image.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * @param showError 显示错误提示strId
	 * @param refresh 清空输入并换一张验证码
	 */
	public void setErrorMsg(boolean showError, boolean refresh, int strId) {
		if (showError) {
			// strId is a string resource id.
			errorText.setText(strId);
			errorText.setVisibility(View.VISIBLE);
		}
		if (refresh) {
			// Clearing the input stops an old answer going out with the new image.
			input.setText("");
			loadCaptcha();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == closeBtn) {
			dismiss();
		} else if (v == okBtn) {
			String captcha = input.getText().toString();
			// Empty input is ignored and the dialog stays open.
			if (captcha.length() > 0) {
				listener.pop_res_call_back(3, captcha);
			}
		} else {
			// Both the image and the refresh button reach here.
			loadCaptcha();
		}
	}
}
