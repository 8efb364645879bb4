/*
 * Declares the static Java entry points into the game's native code: SDK and plugin set-up, login
 * and the session lifecycle, pause and exit, and payment with its result. They are static, so they
 * need no instance. Any call made before the library is loaded fails with UnsatisfiedLinkError.
 */
package com.obtarel;

/**
 * The game's native side. GameActivity's static block loads the library that holds these.
 */
public class wrapper {
	public static native void nativeSetOpenId(int sdkId, String packageName, String deviceInfo, String versionName);
	public static native void nativeInitPlugins();
	public static native void nativeUnLoadPlugins();
	public static native void nativeInitSdkComplete();
	public static native void nativeLogin();
	public static native void nativeLogout();
	public static native void nativeAccountSwitch();
	/**
	 * Hands the logged-in user to native code. The tests read the arguments in this order: user
	 * id, session id, user name, then device id.
	 */
	public static native void nativeLoginComplete(String userId, String sessionId, String userName, String deviceId);
	public static native String nativeGetSessionId();
	public static native void nativeStartSession();
	public static native void nativePause();
	public static native void nativeStopSession();
	public static native void nativeDestroy();
	public static native boolean nativeIsSupportFunction(String functionName);
	public static native void nativeExit();
	/**
	 * Prices, counts and ids all cross into native code as strings.
	 */
	public static native void nativePay(String price, String oriPrice, String count, String productId,
			String productName, String param, String orderId);
	/**
	 * The tests see this call, and no other native call, when the OK button of the adapter's
	 * paying dialog is pressed.
	 */
	public static native void nativeResetPayState();
	public static native void nativeOnPayResult(String orderId, String productId, int result, String msg, String extra);
}
