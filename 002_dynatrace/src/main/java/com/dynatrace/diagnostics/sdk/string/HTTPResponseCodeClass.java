package com.dynatrace.diagnostics.sdk.string;

/**
 * The classes of HTTP status codes, named by their first digit.
 */
public enum HTTPResponseCodeClass {

	HTTP1xx("1"),
	HTTP2xx("2"),
	HTTP3xx("3"),
	HTTP4xx("4"),
	HTTP5xx("5");

	private final String responseCodeClassString;

	private HTTPResponseCodeClass(String responseCodeClassString) {
		this.responseCodeClassString = responseCodeClassString;
	}

	/**
	 * @return the first digit that all codes of this class share
	 */
	public String getResponseCodeClassString() {
		return responseCodeClassString;
	}

	public boolean containsResponseCode(HTTPResponseCode responseCode) {
		return responseCode.getCodeString().startsWith(responseCodeClassString);
	}

	/**
	 * @return the class of the given first digit, or null if there is none
	 */
	public static HTTPResponseCodeClass getResponseCodeClassFromString(String responseCodeClassString) {
		for (HTTPResponseCodeClass responseCodeClass : values()) {
			if (responseCodeClass.responseCodeClassString.equals(responseCodeClassString)) {
				return responseCodeClass;
			}
		}
		return null;
	}
}
