/*
 * Keeps one timer for the whole process, so a reopened screen only rebinds its views with init and
 * sees the running count. Call init before mstart, since every tick writes straight to the bound
 * views.
 */
package com.ixlero.sdk.slidebar.util;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 获取短信验证码后的60秒倒计时，界面重开时仍继续。
 */
public class MyCount extends CountDownTimer {

	/** 绑定界面上次输入的手机号 */
	public static String currentPhoneNum = "";
	private static MyCount myCount;
	private TextView waitText;
	private Button getCodeBtn;

	private MyCount() {
		// Runs 60 seconds, ticking once per second.
		super(60 * 1000, 1000);
	}

	public static MyCount getInstance() {
		if (myCount == null) {
			myCount = new MyCount();
		}
		return myCount;
	}

	/** 绑定当前界面的倒计时文字和获取验证码按钮 */
	public void init(TextView waitText, Button getCodeBtn) {
		this.waitText = waitText;
		this.getCodeBtn = getCodeBtn;
	}

	public void mstart() {
		// Cancelling first keeps only one count running.
		cancel();
		start();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		getCodeBtn.setVisibility(View.GONE);
		waitText.setVisibility(View.VISIBLE);
		// Shows whole seconds left, e.g. 59500 ms shows 59.
		waitText.setText(millisUntilFinished / 1000 + "秒后可再次获取");
	}

	@Override
	public void onFinish() {
		waitText.setVisibility(View.GONE);
		getCodeBtn.setVisibility(View.VISIBLE);
	}
}
