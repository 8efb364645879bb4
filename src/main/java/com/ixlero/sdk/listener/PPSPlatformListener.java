/*
 * Base class the game subclasses to hear login, logout, payment and leave events from the SDK.
 */
package com.ixlero.sdk.listener;

import com.ixlero.sdk.services.PPSUser;

/**
 * The game's callbacks from the SDK; each does nothing unless the game overrides it.
 */
public class PPSPlatformListener {

	/** The SDK's screen was left. */
	public void leavePlatform() {
	}

	/** 1: logged in as user; any other code: the login failed. */
	public void loginResult(int nativeCode, PPSUser user) {
	}

	/**
	 * Called after the SDK clears the logged-in user, both on logout and on account change.
	 */
	public void logout() {
	}

	/** 2: paid; any other code: not paid. */
	public void paymentResult(int nativeCode) {
	}
}
