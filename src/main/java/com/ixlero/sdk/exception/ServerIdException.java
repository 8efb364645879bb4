/*
 * A checked exception with no message, thrown by DataVerification.verifyServerId.
 */
package com.ixlero.sdk.exception;

/**
 * An invalid server id.
 */
public class ServerIdException extends Exception {

	private static final long serialVersionUID = 1L;
}
