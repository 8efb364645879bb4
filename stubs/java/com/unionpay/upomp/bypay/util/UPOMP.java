/*
 * Stand-in for UnionPay bypay plug-in's set-up call; the stand-in has nothing to set up.
 */
package com.unionpay.upomp.bypay.util;

public class UPOMP {

	public static void init() {
	}
}
