/*
 * LoginService fills these fields across both login requests and publishes the object only once
 * sign and timestamp are set.
 */
package com.ixlero.sdk.services;

/**
 * The logged-in user.
 */
public class PPSUser {

	public String uid;
	public String name;
	public String nickName;
	public String phone;
	public String email;
	/** The avatar's URL. */
	public String face;
	/** The session token the game checks. */
	public String sign;
	public String timestamp;
}
