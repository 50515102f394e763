/*
 * Holds the GET and POST method names as shared string constants.
 */
package com.dynatrace.diagnostics.communication.http.server;

class Methods {

	private Methods() {

	}

	static String GET = "GET";

	static final String POST = "POST";

}
