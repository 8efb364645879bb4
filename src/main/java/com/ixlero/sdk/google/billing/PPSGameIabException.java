/*
 * A checked exception that carries a PPSGameIabResult. Every constructor ends in the one that uses
 * the result's message as the exception message and keeps the result for getResult.
 */
package com.ixlero.sdk.google.billing;

public class PPSGameIabException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-visible, so the billing classes can read it without the getter.
	 */
	PPSGameIabResult mResult;
	
	public PPSGameIabException(PPSGameIabResult r) {
		this(r, null);
	}
	
	public PPSGameIabException(int response, String message) {
		this(new PPSGameIabResult(response, message));
	}
	
	public PPSGameIabException(PPSGameIabResult r, Exception cause) {
		super(r.getMessage(), cause);
		mResult = r;
	}
	
	public PPSGameIabException(int response, String message, Exception cause) {
		this(new PPSGameIabResult(response, message), cause);
	}
	
	public PPSGameIabResult getResult() { 
		return mResult;
	}
}
