package com.dynatrace.diagnostics.server.shared.uemhealthcheck.util;

import com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception.ConfigInvalidException;

import java.util.Map;

import org.apache.commons.httpclient.Cookie;

/**
 * All requests it creates share one config. Every create call executes its request immediately,
 * inside the request's constructor.
 */
public class HttpHealthCheckRequestFactory {

	protected final HttpHealthCheckConfig  config;
	
	/**
	 * Uses a default-constructed config.
	 */
	public HttpHealthCheckRequestFactory() {
		this(new HttpHealthCheckConfig());
	}
	
	public HttpHealthCheckRequestFactory(HttpHealthCheckConfig config) {
		if (config == null) {
			throw new IllegalArgumentException(new ConfigInvalidException("HTTP config must not be null."));
		}
		this.config = config;
	}

	/**
	 * create a POST request
	 * @return
	 */
	public HttpHealthCheckRequest create(String url, boolean post, Cookie...cookies) {
		// Delegates to the four-argument overload, which always builds a POST.
		return create(url, null, post, cookies);
	}

	/**
	 * create a GET-Request
	 * @return
	 */
	public HttpHealthCheckRequest create(String url, Cookie...cookies) {
		// null headers means only the default headers are sent.
		return create(url, null, cookies);
	}

	/**
	 * create a GET-Request with additional request headers
	 * @param url
	 * @param headerParams
	 * @param cookies
	 * @return
	 */
	public HttpHealthCheckRequest create(String url, Map<String, String> headerParams, Cookie...cookies) {
		return new HttpHealthCheckRequest(url, headerParams, config, cookies);
	}
	
	/**
	 * create a POST or GET request with additional request headers
	 * @param url
	 * @param headerParams
	 * @param post - true sends a POST, false a GET
	 * @param cookies
	 * @return
	 */
	public HttpHealthCheckRequest create(String url, Map<String, String> headerParams, boolean post, Cookie...cookies) {
		return new HttpHealthCheckRequest(url, headerParams, config, post, cookies);
	}

	
	
}
