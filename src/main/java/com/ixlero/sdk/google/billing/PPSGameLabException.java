package com.ixlero.sdk.google.billing;

public class PPSGameLabException extends Exception {

	private static final long serialVersionUID = 1L;

	PPSGameLabResult mResult;
	
	public PPSGameLabException(PPSGameLabResult r) {
		this(r, null);
	}
	
	public PPSGameLabException(int response, String message) {
		this(new PPSGameLabResult(response, message));
	}
	
	public PPSGameLabException(PPSGameLabResult r, Exception cause) {
		super(r.getMessage(), cause);
		mResult = r;
	}
	
	public PPSGameLabException(int response, String message, Exception cause) {
		this(new PPSGameLabResult(response, message), cause);
	}
	
	public PPSGameLabResult getResult() { 
		return mResult;
	}
}
