package com.dynatrace.diagnostics.server.shared;

/**
 * Additional status codes besides the standard HTTP status codes
 */
public enum GomezCustomHttpStatusCode {
	
	/**
	 * Codes above 999 lie outside the three-digit standard HTTP range, so they cannot clash with
	 * real HTTP codes.
	 */
	AUTH_REQUIRED(1001),
	AUTH_FAILED(1003),	
	EMPTY_REQUEST_BODY(1004);
	
	final private int code;
	
	private GomezCustomHttpStatusCode(int code){
		this.code = code;
	}
	
	public int getStatusCode(){
		return this.code;
	}
	
	/**
	 * @return <code>true</code> if the given <code>statusCode</code> indicates that some authorization error occurred
	 */
	public static boolean isAuthorizationError(int statusCode) {
		// Covers the standard 401 and 403 and the custom 1001 and 1003.
		// isDefaultAuthorizationError checks only the standard two.
		return statusCode == 401
			|| statusCode == 403
			|| statusCode == GomezCustomHttpStatusCode.AUTH_REQUIRED.getStatusCode()
			|| statusCode == GomezCustomHttpStatusCode.AUTH_FAILED.getStatusCode();
	}
	
	/**
	 * @return <code>true</code> if the given <code>statusCode</code> indicates successful response
	 */
	public static boolean isAccepted(int statusCode) {
		return statusCode == 200 //OK
			|| statusCode == 202;//accepted 
	}
	
	/**
	 * @param accepteNoPayload flag that indicates if an empty request body is ok
	 * @return <code>true</code> if the given <code>statusCode</code> indicates a successful response, or a response without payload if that is accepted
	 */
	public static boolean isAccepted(int statusCode, boolean accepteNoPayload){
		// With the flag, 1004 also counts as accepted besides 200 and 202.
		if(accepteNoPayload) {
			return isAccepted(statusCode) || isNoPayload(statusCode); 
		}
		return isAccepted(statusCode);
		
	}	
	/**
	 * @return <code>true</code> if the given <code>statusCode</code> indicates a response without payload
	 */
	public static boolean isNoPayload(int statusCode){
		return statusCode == GomezCustomHttpStatusCode.EMPTY_REQUEST_BODY.getStatusCode();
	}
	
	/**
	 * @return <code>true</code> if the given <code>statusCode</code> is a standard HTTP authorization error
	 */
	public static boolean isDefaultAuthorizationError(int statusCode) {
		return statusCode == 401
			|| statusCode == 403;
	}

}
