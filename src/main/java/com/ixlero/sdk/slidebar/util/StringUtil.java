/*
 * Checks for empty strings and mainland mobile numbers.
 */
package com.ixlero.sdk.slidebar.util;

/**
 * 字符串工具：空串判断和手机号校验。
 */
public class StringUtil {

	/** null或""为空 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 大陆手机号：1开头的11位数字 */
	public static boolean isMobileNO(String mobiles) {
		// matches needs the whole string, so spaces or a country prefix fail.
		return mobiles != null && mobiles.matches("1\\d{10}");
	}
}
