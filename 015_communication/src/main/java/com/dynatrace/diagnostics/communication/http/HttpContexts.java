package com.dynatrace.diagnostics.communication.http;

/**
 * collection of contexts for Jetty
 * 
 * 
 */
public class HttpContexts {

	/**
	 * base context
	 */
	private static final String BASE = "/tunnel";

	/**
	 * context for opening a socket
	 */
	public static final String OPEN = BASE + "/open";

	/**
	 * context for sending data
	 */
	public static final String DATA = BASE + "/data";

	/**
	 * context for closing a socket
	 */
	public static final String CLOSE = BASE + "/close";

	/**
	 * root context
	 */
	public static final String ROOT = "/";

	/**
	 * no instance of this class is necessary => private constructor
	 */
	private HttpContexts() {
	}
}
