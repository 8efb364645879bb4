/*
 * Lets the signed-in user change their password. The OK button checks the three inputs locally,
 * then shows a blocking progress dialog and posts the old and new password together with the
 * current auth cookie. The response handler closes the dialog. On success it stores the auth
 * cookie returned by the server and passes it on through PPSGameappManager before closing the
 * screen; on any other result it leaves the screen open with a toast.
 */
package com.ixlero.sdk.slidebar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.data.PPSGameappManager;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.ixlero.sdk.slidebar.http.JsonHttpResponseHandler;
import com.ixlero.sdk.slidebar.http.RequestParams;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.widget.PPSProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSGameSliderResetPwdActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Created on each OK click that passes validation; both handler paths dismiss it.
	 */
	private PPSProgressDialog prgdialog;
	private ImageView back;
	private Button backGameBtn;
	private TextView oldPwdTF;
	private TextView newPwdTF;
	private TextView againNewPwdTF;
	private Button okBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(PPSGameSliderResetPwdActivity.this,"sliderbar_ppsgame_activity_resetpassword"));
		
		back = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_slider_back_pre"));
		backGameBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_slider_back_game"));
		oldPwdTF = (TextView) findViewById(PPSResourcesUtil.getViewID(this, "game_reset_input1_tf"));
		newPwdTF = (TextView) findViewById(PPSResourcesUtil.getViewID(this, "game_reset_input2_tf"));
		againNewPwdTF = (TextView) findViewById(PPSResourcesUtil.getViewID(this, "game_reset_input3_tf"));
		okBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "game_reset_ok_btn"));
		
		back.setOnClickListener(this);
		backGameBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// These are separate ifs, not else-ifs, but each one matches a different view, so at most
		// one of them runs.
		if (v == back) {
			finish();
		}
		if (v == backGameBtn) {
			finishAll();
		}
		if (v == okBtn) {
			String oldPwd = oldPwdTF.getText().toString();
			String newPwd = newPwdTF.getText().toString();
			String againNewPwd = againNewPwdTF.getText().toString();
			// Checked in order: old password present, new password long enough, confirmation
			// matching; the first failing check shows a toast and stops.
			if (oldPwd == null || oldPwd.equals("")) {
				Toast.makeText(PPSGameSliderResetPwdActivity.this, PPSResourcesUtil.getStringId(this, "sliderbar_reset_pwd_pls_input_old"), Toast.LENGTH_SHORT).show();
				return;
			}
			// The new password needs more than six characters: "abcdef" is rejected and "abcdefg"
			// is accepted.
			if (newPwd.length() <= 6) {
				Toast.makeText(PPSGameSliderResetPwdActivity.this, PPSResourcesUtil.getStringId(this, "sliderbar_resetpwd_tip1"), Toast.LENGTH_SHORT).show();
				return;
			}
			if (!newPwd.equals(againNewPwd)) {
				Toast.makeText(PPSGameSliderResetPwdActivity.this, PPSResourcesUtil.getStringId(this, "sliderbar_resetpwd_tip2"), Toast.LENGTH_SHORT).show();
				return;
			}
			// The dialog cannot be cancelled or tapped away, so the user waits for the reply
			// before doing anything else.
			prgdialog = PPSProgressDialog.createDialog(PPSGameSliderResetPwdActivity.this, "sliderbar_ppsgame_progress_dialog");
			prgdialog.setCancelable(false);
			prgdialog.setCanceledOnTouchOutside(false);
			prgdialog.setMessage(getResources().getString(PPSResourcesUtil.getStringId(this, "asking")));
			prgdialog.show();
			
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("authcookie", User.getInstance().authCookie);
			params.put("oldpass", oldPwd);
			params.put("newpass", newPwd);
			client.post("https://passport.example/apis/user/reset_passwd.action", params, callBack);
			
		}
	}
	
	private JsonHttpResponseHandler callBack = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			// Dismissed first, so the dialog closes whatever the response contains.
			prgdialog.dismiss();
			try {
				// Only code "A00000" counts as success; any other code shows the server's msg.
				if(response.getString("code").equals("A00000")){
					Toast.makeText(PPSGameSliderResetPwdActivity.this, PPSResourcesUtil.getStringId(PPSGameSliderResetPwdActivity.this, "sliderbar_pwd_modify_successful"), Toast.LENGTH_SHORT).show();
					// The old cookie is replaced by the one in data.authcookie, and
					// PPSGameappManager is told only when it is non-empty.
					User.getInstance().authCookie = response.getJSONObject("data").getString("authcookie");
					if (!StringUtil.isEmpty(User.getInstance().authCookie)) {
						PPSGameappManager.noticeUpdateUser(PPSGameSliderResetPwdActivity.this, User.getInstance().phone, User.getInstance().authCookie);
					}
					finish();
				}else{
					Toast.makeText(PPSGameSliderResetPwdActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// Malformed or incomplete JSON falls back to the generic failure toast and keeps
				// the screen open.
				Toast.makeText(PPSGameSliderResetPwdActivity.this, PPSResourcesUtil.getStringId(PPSGameSliderResetPwdActivity.this, "sliderbar_pwd_modify_fail"), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			prgdialog.dismiss();
			// Network errors also leave the form filled in, so the user can tap OK again.
			Toast.makeText(PPSGameSliderResetPwdActivity.this, PPSResourcesUtil.getStringId(PPSGameSliderResetPwdActivity.this, "sliderbar_pwd_modify_fail"), Toast.LENGTH_SHORT).show();
		}
	};
}
