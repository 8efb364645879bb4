/*
 * SOURCE stays null until something assigns it, and while null, RequestParams drops the qudao
 * parameter.
 */
package com.ixlero.sdk.services;

/**
 * The channel the app was published through, sent with orders and statistics.
 */
public class PPSMobileStatus {

	public static String SOURCE;
}
