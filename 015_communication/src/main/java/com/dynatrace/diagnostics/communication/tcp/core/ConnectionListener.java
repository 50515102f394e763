/*
 * Callbacks fired around a request on a connection, one before and one after; both may throw
 * IOException.
 */
package com.dynatrace.diagnostics.communication.tcp.core;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;

import java.io.IOException;

public interface ConnectionListener {
	
	public void notifyPreRequest(Connection connection) throws IOException;
	
	public void notifyPostRequest(Connection connection) throws IOException;
	
}
