/*
 * Shows short toasts, from a named string resource or from plain text, and puts text on the
 * clipboard.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;
import android.text.ClipboardManager;
import android.widget.Toast;

/**
 * 剪贴板和提示。
 */
public class ClipBoradUtil {

	/** 显示名为stringName的字符串资源 */
	public static void showToast(Context context, String stringName) {
		Toast.makeText(context, PPSResourcesUtil.getStringId(context, stringName), Toast.LENGTH_SHORT).show();
	}

	public static void showToastWithStringPassed(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 复制到剪贴板，成功返回true（不提示，由调用者提示） */
	@SuppressWarnings("deprecation")
	public static boolean copyStrToClipboard(String text, Context context) {
		// Uses the older text clipboard; any failure, such as a missing service, is printed and
		// reported as false.
		try {
			((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
