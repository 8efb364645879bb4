/*
 * Stand-in for UnionPay bypay plug-in's helper that is told the merchant app's package; the stand-in
 * returns to the app without it.
 */
package com.unionpay.upomp.bypay.util;

public class Utils {

	public static void setPackageName(String name) {
	}
}
