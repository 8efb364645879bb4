/*
 * Binds a mobile number to the current user in two server round trips: first it requests an SMS
 * code, then it sends the number, the code and the uid. Both requests show a non-cancelable
 * progress dialog held in one shared field, and each callback dismisses that dialog first. A
 * successful code request starts the MyCount countdown, which is tied to the code button and the
 * wait label. The typed number is kept in MyCount.currentPhoneNum on stop and restored on create.
 * A successful bind stores the number on User, sets DataUtils.BooleanBindSuccessful and closes the
 * page.
 */
package com.ixlero.sdk.slidebar.activity;

import android.os.Bundle;
import android.os.Handler;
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
import com.ixlero.sdk.slidebar.util.ClipBoradUtil;
import com.ixlero.sdk.slidebar.util.DataUtils;
import com.ixlero.sdk.slidebar.util.MyCount;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.widget.PPSProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机界面
 *
 */
public class PPSGameSliderBindActivity extends BaseActivity implements View.OnClickListener{
	private Handler mHandler = new Handler();
	private ImageView back;
	private Button backGameBtn;
	private Button getCodeBtn;
	private Button okBtn;
	private TextView waiteTF;
	private TextView phoneNumTF;
	private TextView codeTF;
	private int waiteSeconds;                     
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this, "sliderbar_ppsgame_activity_bindphone"));
		back = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_slider_back_pre"));
		backGameBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_slider_back_game"));
		getCodeBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "game_bine_get_code_btn"));
		okBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "game_bind_ok_btn"));
		waiteTF = (TextView) findViewById(PPSResourcesUtil.getViewID(this, "game_bine_waite_text"));
		phoneNumTF = (TextView) findViewById(PPSResourcesUtil.getViewID(this, "game_bind_input1_tf"));
		codeTF = (TextView) findViewById(PPSResourcesUtil.getViewID(this, "game_bind_input2_tf"));
		getCodeBtn.setOnClickListener(this);
		back.setOnClickListener(this);
		backGameBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		// Ties the singleton countdown to this page's wait label and code button before any code
		// request can start it.
		MyCount.getInstance().init(waiteTF, getCodeBtn);
		// Restores the number saved by onStop, so reopening the page keeps what was typed.
		phoneNumTF.setText(MyCount.currentPhoneNum);
	}
	
	@Override
	public void onClick(View v) {
		// Each check compares identity with one of the four views, so only one branch can match a
		// click.
		if(v == back){
			finish();
		}
		if(v == backGameBtn){
			finishAll();
		}
		if(v == getCodeBtn){
			requestCode();
		}     
		if(v == okBtn){
			String phone = phoneNumTF.getText().toString();
			String code = codeTF.getText().toString();
			// The phone format is checked first, then that the code is non-empty; each failure
			// shows its own tip instead of sending.
			if(StringUtil.isMobileNO(phone)){
				if(!StringUtil.isEmpty(code)){
					requestBind(phone, code);
				}
				else{
					int msgId = PPSResourcesUtil.getStringId(this, "slidebar_request_bind_tip3");			
					Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
				}
		
			}else{
				int msgId = PPSResourcesUtil.getStringId(this, "slidebar_request_bind_tip1");
				Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	 /**
     * 请求验证码
     */
    private void requestCode(){
    	String phoneNumStr = phoneNumTF.getText().toString();
    	// Invalid numbers never reach the server; the same tip as in the bind check is shown.
    	if(phoneNumStr != null && StringUtil.isMobileNO(phoneNumStr)){
			prgdialog = PPSProgressDialog.createDialog(this, "sliderbar_ppsgame_progress_dialog");
			prgdialog.setCancelable(false);
			prgdialog.setCanceledOnTouchOutside(false);
			int strId = PPSResourcesUtil.getStringId(this, "slidebar_request_bind_tip2");
			prgdialog.setMessage(getResources().getString(strId));
			prgdialog.show();
    		AsyncHttpClient client = new AsyncHttpClient();
    		RequestParams params = new RequestParams();
    		// requestType and serviceId are fixed values sent with every code request.
    		params.put("requestType", "3");
    		params.put("cellphoneNumber", phoneNumStr);
    		params.put("serviceId", "1");
    		client.get("https://passport.example/apis/phone/send_cellphone_authcode.action", params, callBackGetCode);
    		               
    	}else{
    		int msgId = PPSResourcesUtil.getStringId(this, "slidebar_request_bind_tip1");
			Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * 验证码回调
     * @see JsonHttpResponseHandler
     */
    private JsonHttpResponseHandler callBackGetCode = new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(JSONObject res) {
			// Dismissed before parsing, so the dialog closes whatever the response holds.
			prgdialog.dismiss();
			try {
				String code = res.getString("code");
				// "A00000" is the only code treated as success; otherwise the server's msg text is
				// shown as it is.
				if(code.equals("A00000")){
					// The countdown starts only after the server accepts the request.
					MyCount.getInstance().mstart();
				}else{
					Toast.makeText(PPSGameSliderBindActivity.this, res.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				ClipBoradUtil.showToast(PPSGameSliderBindActivity.this, "get_verify_code_fail");
			}
		}
		@Override
		public void onFailure(Throwable error) {
			prgdialog.dismiss();
			ClipBoradUtil.showToast(PPSGameSliderBindActivity.this, "get_verify_code_fail");
		}
		
    };
    
    /**
     * 请求绑定
     * @param phone
     * @param code
     */
	private void requestBind(String phone, String code) {
		prgdialog = PPSProgressDialog.createDialog(this, "sliderbar_ppsgame_progress_dialog");
		prgdialog.setCancelable(false);
		prgdialog.setCanceledOnTouchOutside(false);
		int strId = PPSResourcesUtil.getStringId(this, "asking");
		prgdialog.setMessage(getResources().getString(strId));
		prgdialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cellphoneNumber", phone);
		params.put("serviceId", "1");
		params.put("authCode", code);
		// The uid is read from the User singleton at the time of the call.
		params.put("uid", User.getInstance().uid);
		client.get("https://passport.example/apis/phone/bind_phone.action", params, callBackBind);
	}
	
	/**
	 * Shared by both requests; a callback dismisses whichever dialog was created last.
	 */
	private PPSProgressDialog prgdialog;
	
	private JsonHttpResponseHandler callBackBind = new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(JSONObject res) {
			prgdialog.dismiss();
			try {
				String code = res.getString("code");
				if(code.equals("A00000")){
					// The number is read back from the input field at response time.
					String phoneNumStr = phoneNumTF.getText().toString();
					User.getInstance().phone = phoneNumStr;
					ClipBoradUtil.showToast(PPSGameSliderBindActivity.this, "slidebar_request_bind_tip4");
					DataUtils.BooleanBindSuccessful = true;
					PostDataUtil.post(PPSGameSliderBindActivity.this, "position", "12");
					//通知更新用户的绑定手机号
					if(!StringUtil.isEmpty(phoneNumStr)) PPSGameappManager.noticeUpdateUser(PPSGameSliderBindActivity.this, phoneNumStr, User.getInstance().authCookie);
					// After a successful bind, onStop leaves the new number in
					// MyCount.currentPhoneNum.
					PPSGameSliderBindActivity.this.finish();
				}else{
					// A non-success code keeps the page open and shows the server's message.
					Toast.makeText(PPSGameSliderBindActivity.this, res.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				ClipBoradUtil.showToast(PPSGameSliderBindActivity.this, "get_verify_code_fail");
			}
		}
		@Override
		public void onFailure(Throwable error) {
			prgdialog.dismiss();
			ClipBoradUtil.showToast(PPSGameSliderBindActivity.this, "bind_phone_fail");
		}
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		// Concatenation turns the CharSequence into a String and saves the typed number for the
		// next onCreate.
		MyCount.currentPhoneNum = ""+phoneNumTF.getText();
	}
}
