package com.dynatrace.diagnostics.communication.http;

/**
 * collection of contenttypes for HTTP
 * 
 * 
 */
public class ContentTypes {
	/**
	 * contenttype for text/plain, UTF-8
	 */
	public static final String TEXT_PLAIN = "text/plain; charset=UTF-8";
	/**
	 * contenttype for binary stream
	 */
	public static final String APPLICATION_OCTETTSTREAM = "application/octet-stream";

	/**
	 * for gzip compressed data
	 */
	public static final String GZIP_COMPRESSED = "gzip";

	/**
	 * no instance of this class is necessary => private constructor
	 */
	private ContentTypes() {
	}
}
