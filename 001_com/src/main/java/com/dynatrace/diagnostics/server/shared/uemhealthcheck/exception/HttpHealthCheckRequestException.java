package com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception;

/**
 * Exception that is thrown when a HTTP request is not successful 
 * 
 */
public class HttpHealthCheckRequestException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private String url;

	/**
	 * Here the message is the cause's toString, or null when the cause is null.
	 */
	public HttpHealthCheckRequestException(String url, Throwable thr) {
		super(thr);
		this.url = url;
	}
	
	public HttpHealthCheckRequestException(String url, String message, Throwable thr) {
		super(message, thr);
		this.url = url;
	}
	
	public String getUrl() {
		return url;
	}
}
