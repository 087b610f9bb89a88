/*
 * Unchecked exception carrying a numeric error code and, when built from a parsed ApiError, that
 * error, whose code it copies.
 */
package com.welvevik.coins.api;

public class ApiException extends RuntimeException {
	
	private int errorCode;
	private ApiError error;
	
	public ApiException(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public ApiException(ApiError error) {
		this.error = error;
		this.errorCode = error.getErrorCode();
	}
	
	public ApiError getError() {
		return error;
	}

	public int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Adds the code to the default exception text, and the error message only when an ApiError was
	 * given.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append(" errorCode=").append(errorCode);
		
		if (error != null) {
			sb.append(" errorDescr=").append(error.getErrorMsg());
		}
		
		return sb.toString();
	}
}
