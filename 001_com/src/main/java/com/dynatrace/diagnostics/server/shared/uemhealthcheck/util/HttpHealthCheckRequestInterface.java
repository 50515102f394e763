package com.dynatrace.diagnostics.server.shared.uemhealthcheck.util;

import java.io.IOException;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.URI;

/**
 * Read-only view of a completed request. Implementations have already executed the call before any
 * of these methods are used.
 */
public interface HttpHealthCheckRequestInterface {

	public int getHttpStatus();

	/**
	 * Returns the decoded body text. Throws IOException if decoding the body fails.
	 */
	public String getResponseBodyAsString(String...additionalInfos) throws IOException;
	
	/**
	 * Gets the value of a response header with the given name.
	 */
	public Header getResponseHeader(String name);

	/**
	 * Get response headers. 
	 */
	public Header[] getResponseHeaders();

	/**
	 * Gets the value of a request header with the given name.
	 */
	public Header getRequestHeader(String name);

	/**
	 * Get request headers. 
	 */
	public Header[] getRequestHeaders();

	/**
	 * Get the effective URI of this method.
	 * @return the URI
	 */
	public URI getURI();
	
	/**
	 * Returns an array containing all of the <code>Cookie</code>s the HttpClient currently knows about.
	 * @return an array containing all the <code>Cookie</code>s the HttpClient currently knows about.
	 */
	public Cookie[] getCookies();
}
