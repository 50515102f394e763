package com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception;

import org.apache.commons.httpclient.Header;

/**
 * Exception that is thrown when 'Set-Cookie' dtCookie is corrupted in the HTTP
 * response header
 * 
 */
public class DtCookieHeaderException extends Exception {

	private static final long serialVersionUID = 1L;

	private Header header;

	public DtCookieHeaderException(Header header) {
		this(header, null);
	}

	/**
	 * The message is an empty string, not the cause's text, so callers must read the cause for
	 * details.
	 */
	public DtCookieHeaderException(Header cookieHeader, Throwable thr) {
		this("", cookieHeader, thr);
	}

	public DtCookieHeaderException(String message, Header cookieHeader,
			Throwable thr) {
		super(message, thr);
		this.header = cookieHeader;
	}

	/**
	 * May return null, because a missing Set-Cookie header is reported through this exception.
	 */
	public Header getCookie() {
		return this.header;
	}
}
