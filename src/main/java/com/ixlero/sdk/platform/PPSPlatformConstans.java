/*
 * A static, mutable region switch. LoginService reads it on every login to pick the user-check
 * URL.
 */
package com.ixlero.sdk.platform;

/**
 * The region whose login and payment flows the SDK runs.
 */
public class PPSPlatformConstans {

	public static Country defaultCountry = Country.China;

	public enum Country {
		China, Taiwan
	}
}
