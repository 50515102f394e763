/*
 * Static-only factory that builds a DefaultDataSocket with its boolean flag set to true.
 */
package com.dynatrace.diagnostics.sdk.io;

import java.net.Socket;

public class DataSocketFactory {

	private DataSocketFactory() {
		
	}
	
	public static DataSocket createDataSocket(final Socket socket, final CompressionMode compressionMode) {
		return new DefaultDataSocket(socket, true, compressionMode);
	}

}
