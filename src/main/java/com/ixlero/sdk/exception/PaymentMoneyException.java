/*
 * A checked exception with no message, thrown by DataVerification.verifyPayment.
 */
package com.ixlero.sdk.exception;

/**
 * An invalid amount.
 */
public class PaymentMoneyException extends Exception {

	private static final long serialVersionUID = 1L;
}
