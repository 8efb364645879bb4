/*
 * A checked exception with no message, thrown by DataVerification.verifyRoleId.
 */
package com.ixlero.sdk.exception;

/**
 * An invalid role id.
 */
public class RoleIdException extends Exception {

	private static final long serialVersionUID = 1L;
}
