/*
 * Keeps values passed between slidebar screens in static state and bundles the current user.
 */
package com.ixlero.sdk.slidebar.util;

import android.os.Bundle;

import com.ixlero.sdk.slidebar.module.User;

/**
 * 侧边栏界面之间传递的数据。
 */
public class DataUtils {

	/** 绑定手机成功后置为true，礼包页据此继续领取 */
	public static boolean BooleanBindSuccessful = false;

	/** 把当前用户放进Bundle（键"user"），交给侧边栏进程 */
	public static Bundle getUserBundle() {
		Bundle bundle = new Bundle();
		// The user object must be Serializable to go in under this key.
		bundle.putSerializable("user", User.getInstance());
		return bundle;
	}
}
