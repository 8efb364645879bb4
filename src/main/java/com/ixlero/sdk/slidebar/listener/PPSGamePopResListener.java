/*
 * Popups report every outcome here; type decides what msgs holds.
 */
package com.ixlero.sdk.slidebar.listener;

/**
 * 弹窗结果回调：3 输入了验证码，4 请求短信验证码，5 绑定手机。
 */
public interface PPSGamePopResListener {

	void pop_res_call_back(int type, String... msgs);
}
