package com.dynatrace.diagnostics.communication.http;

/**
 * collection of parameters for HTTP requests
 * 
 * 
 */
public class Parameters {

	/**
	 * indicates an open request
	 */
	public static final String OPEN = "open";

	/**
	 * indicates a close request
	 */
	public static final String CLOSE = "close";

	/**
	 * identifies the client
	 */
	public static final String CLIENTID = "clientid";
	
	
	/**
	 * port on which to connect 
	 */
	public static final String CONNECTPORT = "connectPort";

	/**
	 * no instance of this class is necessary => private constructor
	 */
	private Parameters() {
	}
}
